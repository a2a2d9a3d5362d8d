/*
 * Binds chat rooms to rows showing a round avatar, name, designation, last message, its time and
 * an unread badge. The screen gives the list through the constructor or setData. It also sets a
 * listener that receives the room of the tapped row.
 */
package com.cyvaren.app.teacher.menu.item.medical.tabs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/** The teacher's medical contacts (the parent's message_medical_item row); a tap opens the chat. */
class MessagesMedicalTeacherAdapter extends RecyclerView.Adapter<MessagesMedicalTeacherAdapter.ViewHolder> {

    /**
     * Set through setListener; it receives the room record of the tapped row.
     */
    interface OnMedicalItemCliclListener {
        void onMedicalItemClicked(GetMessagesRoomResponse getMessagesRoomResponse);
    }

    private List<GetMessagesRoomResponse> mData;
    private OnMedicalItemCliclListener listener;

    /**
     * The list is stored as given, not copied.
     */
    MessagesMedicalTeacherAdapter(Context context, ArrayList<GetMessagesRoomResponse> mData) {
        this.mData = mData;
    }

    void setListener(OnMedicalItemCliclListener listener) {
        this.listener = listener;
    }

    /** Null (nothing loaded yet) shows no rows. */
    void setData(List<GetMessagesRoomResponse> data) {
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_medical_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GetMessagesRoomResponse room = mData.get(position);
        // An empty or null avatar is sent to Picasso as null, since Picasso rejects an empty path;
        // the man placeholder then shows instead.
        Picasso.get().load(TextUtils.isEmpty(room.avatar) ? null : room.avatar)
                .placeholder(R.drawable.man)
                .transform(new CircleTransform()).into(holder.userIcon);
        holder.name.setText(room.name);
        holder.designation.setText(room.designation);
        holder.lastMessage.setText(room.lastMessage);
        holder.lastTime.setText(room.sentAt);
        // The badge hides at zero and below; both branches are needed because the row may be
        // recycled from one that showed a count.
        if (room.unRead > 0) {
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(String.valueOf(room.unRead));
        } else {
            holder.unreadCount.setVisibility(View.GONE);
        }
        // The position is read at tap time, so a row that moved since binding still reports its
        // current room; setListener must have been called before any tap.
        holder.itemView.setOnClickListener(v -> listener.onMedicalItemClicked(mData.get(holder.getAdapterPosition())));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return mData.get(position).id;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView userIcon;
        final TextView name, designation, lastMessage, lastTime, unreadCount;

        ViewHolder(View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.document_icon);
            name = itemView.findViewById(R.id.route_name);
            designation = itemView.findViewById(R.id.textView28);
            lastMessage = itemView.findViewById(R.id.route_city);
            lastTime = itemView.findViewById(R.id.textView27);
            unreadCount = itemView.findViewById(R.id.unread_count);
        }
    }
}
