/*
 * Binds a list of chat room summaries to rows of the medical messages list, using one layout for
 * every row. The constructor and the one-argument setData replace a null list with an empty one,
 * so getItemCount and onBindViewHolder can always read mData. Each bind loads the avatar as a
 * circle, fills in the text fields and shows the unread badge only when the count is above zero. A
 * tap on a row's delete icon sends the holder's current adapter position to the OnClickListner
 * given at construction.
 */
package com.cyvaren.app.parent.menu.items.medical.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.communication.OnClickListner;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class MessagesMedicalAdapter extends RecyclerView.Adapter<MessagesMedicalAdapter.ViewHolder> {
    private Context context;

    private int position;

    private OnClickListner onClickListner;
    /**
     * Both setData overloads store the caller's list itself rather than a copy, so a caller that
     * later changes that list must notify the adapter.
     */
    private List<GetMessagesRoomResponse> mData;
    private int  lastType = 1;

    public MessagesMedicalAdapter(Context context, ArrayList<GetMessagesRoomResponse> mData, OnClickListner onClickListner) {
        this.context = context;
        this.mData = mData == null ? new ArrayList<>() : mData;
        this.onClickListner = onClickListner;
    }

    /**
     * No null check here, and only the row at position is refreshed, so this suits a change to one
     * item while the list size stays the same.
     */
    public void setData(List<GetMessagesRoomResponse> mData, int position) {
        this.mData = mData;
        notifyItemChanged(position);
    }

    public List<GetMessagesRoomResponse> getData() {
        return mData;
    }

    public void setData(List<GetMessagesRoomResponse> mData) {
        this.mData = mData == null ? new ArrayList<>() : mData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_medical_item, parent, false);
        lastType = 1;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        GetMessagesRoomResponse response = mData.get(position);
        // The placeholder is shown while the avatar loads, and CircleTransform crops the image
        // before it is set.
        Picasso.get().load(response.avatar)
                .placeholder(R.drawable.man)
                .transform(new CircleTransform()).into(holder.userIcon);
        holder.messageTitle.setText(response.name);
        holder.counterText.setVisibility(View.GONE);
        holder.lastMessage.setText(response.lastMessage);
        holder.lastTime.setText(response.sentAt);
        holder.designation.setText(response.designation);
        // Only the last visibility call takes effect, so the delete icon ends up hidden after
        // every bind.
        holder.delete.setVisibility(View.VISIBLE);
        holder.delete.setVisibility(View.GONE);
        holder.delete.setImageResource(R.drawable.ic_baseline_delete_24);

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time instead of using the bound position, so
                // the index stays current if rows shift after binding.
                onClickListner.onItemClick(holder.getAdapterPosition());
            }
        });

        // The else branch matters because holders are recycled: a row that showed 3 unread and is
        // reused for a room with 0 would otherwise keep showing 3.
        if (response.unRead > 0) {
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(String.valueOf(response.unRead));
        } else holder.unreadCount.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView userIcon,delete;
        TextView messageTitle, lastTime,lastMessage,designation;
        TextView unreadCount;
        private TextView counterText;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.document_icon);
            messageTitle = itemView.findViewById(R.id.route_name);
            lastTime=itemView.findViewById(R.id.textView27);
            lastMessage= itemView.findViewById(R.id.route_city);
            unreadCount = itemView.findViewById(R.id.unread_count);
            counterText = itemView.findViewById(R.id.count_text);
            designation =itemView.findViewById(R.id.textView28);
            delete=itemView.findViewById(R.id.delete_chat);
        }
    }

    /**
     * Each id is the row index, so an item's id changes when a row above it is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
