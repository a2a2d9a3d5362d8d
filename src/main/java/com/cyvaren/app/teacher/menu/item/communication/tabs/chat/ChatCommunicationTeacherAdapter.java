/*
 * Displays a chat room's messages in a RecyclerView, choosing one of two row layouts per message
 * by comparing its sender id with the logged-in user's id read from shared preferences.
 * getItemViewType and onBindViewHolder repeat that same comparison, so the holder cast during
 * binding matches the layout built in onCreateViewHolder. Partner rows also show a sender name and
 * a round avatar, falling back to the room's avatar and then a bundled drawable. Long presses on a
 * message's text go to the supplied listener with the row position, the text and the row kind.
 */
package com.cyvaren.app.teacher.menu.item.communication.tabs.chat;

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
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.RvClickListener;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChatCommunicationTeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<GetMessagesResponse> mData;
    private int position;
    private boolean firstTime = true;
    private final SharedPreferenceManager spm;
    private RvClickListener rvClickListener;
    private Context context;

    private final GetMessagesRoomResponse room;

    public ChatCommunicationTeacherAdapter(Context context, ArrayList<GetMessagesResponse> arrayList, GetMessagesRoomResponse room, RvClickListener rvClickListener) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        this.mData = arrayList == null ? new ArrayList<>() : arrayList;
        spm = new SharedPreferenceManager(context);
        this.room = room;
        this.rvClickListener = rvClickListener;
    }

    /**
     * Swaps in the new list but signals a change for only the given row; unlike the one-argument
     * overload, a null list is stored as is.
     */
    public void setData(List<GetMessagesResponse> data, int position) {
        this.mData = data;
        notifyItemChanged(position);
    }

    public List<GetMessagesResponse> getData() {
        return mData;
    }

    public void setData(List<GetMessagesResponse> getMessagesResponses) {
        // Null becomes an empty list, and every visible row is rebound against the new contents.
        mData = getMessagesResponses == null ? new ArrayList<>() : getMessagesResponses;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_message_teacher_item, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.partner_message_teacher_item, parent, false);
            return new PartnerViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GetMessagesResponse message = mData.get(position);
        // The logged-in user's id is on the left of equals, so a message whose sender id is null
        // is bound as a partner row.
        if (spm.getUserInfo().getData().getId().equals(message.senderId)) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.dateMessage.setText(message.sentAt);
            viewHolder.textMessages.setText(message.message);
            viewHolder.textMessages.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The position is read when the press happens rather than captured at bind
                    // time, so it follows later inserts; returning false leaves the long press
                    // unconsumed, so other long-click handling on the view can still run.
                    rvClickListener.onItemLongClick(holder.getAdapterPosition(), message.message, 0);
                    return false;
                }
            });
        } else {
            PartnerViewHolder partnerViewHolder = (PartnerViewHolder) holder;
            partnerViewHolder.dateMessage.setText(message.sentAt);
            partnerViewHolder.textMessages.setText(message.message);
            partnerViewHolder.textMessages.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The last argument is 1 for partner messages and 0 for the user's own,
                    // matching the view type codes.
                    rvClickListener.onItemLongClick(holder.getAdapterPosition(), message.message, 1);
                    return false;
                }
            });
            if (!TextUtils.isEmpty(message.senderName)) {
                partnerViewHolder.senderName.setText(message.senderName);
            } else {
                // Rows are recycled, so an empty name must clear text left over from the previous
                // message bound to this holder.
                partnerViewHolder.senderName.setText("");
            }
            // Avatar order: the message's avatar, else the room's, else the default drawable; for
            // example, an empty message avatar with a set room avatar loads the room's image,
            // showing the default while it loads.
            if (!TextUtils.isEmpty(message.avatar)) {
                Picasso.get()
                        .load(message.avatar)
                        .placeholder(R.drawable.man)
                        .transform(new CircleTransform())
                        .into(partnerViewHolder.partnerIcon);
            } else if (!TextUtils.isEmpty(room.avatar)) {
                Picasso.get()
                        .load(room.avatar)
                        .placeholder(R.drawable.man)
                        .transform(new CircleTransform())
                        .into(partnerViewHolder.partnerIcon);
            } else {
                partnerViewHolder.partnerIcon.setImageResource(R.drawable.man);
            }
        }
    }

    // 0 = message sent by the logged-in user, 1 = message from a partner
    @Override
    public int getItemViewType(int position) {
        if (spm.getUserInfo().getData().getId().equals(mData.get(position).senderId)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Appends at the end and rebinds all rows; nothing is added while the list is null.
     */
    public void addItem(GetMessagesResponse getMessagesResponse) {
        if (mData != null) {
            mData.add(getMessagesResponse);
            notifyDataSetChanged();
        }
    }

    /**
     * Holder for the user's own messages: text and sent time only.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textMessages, dateMessage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textMessages = itemView.findViewById(R.id.textView34);
            dateMessage = itemView.findViewById(R.id.textView35);
        }
    }

    /**
     * Holder for partner messages, adding the avatar image and sender name.
     */
    public static class PartnerViewHolder extends RecyclerView.ViewHolder {
        ImageView partnerIcon;
        TextView textMessages, dateMessage, senderName;

        public PartnerViewHolder(@NonNull View itemView) {
            super(itemView);
            partnerIcon = itemView.findViewById(R.id.sender_icon);
            textMessages = itemView.findViewById(R.id.text_message);
            dateMessage = itemView.findViewById(R.id.textView38);
            senderName = itemView.findViewById(R.id.sender_name);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id equals the row index, so an item's id changes whenever rows shift.
        return position;
    }
}
