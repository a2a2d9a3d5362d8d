/*
 * Shows one chat's messages in a RecyclerView, drawing each one as an own-message row or a partner
 * row by comparing its senderId with the id of the user stored through SharedPreferenceManager.
 * getItemViewType chooses the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder repeats the same comparison to pick which holder to cast to, so both must agree
 * for each position. Partner rows use the teacher variant of the partner layout and each message's
 * own avatar rather than the room's. The message list is shared: getData returns it, and addItem
 * appends to it in place before redrawing all rows. Long presses on a message's text are passed to
 * the RvClickListener with the row position, the text and the row type.
 */
package com.cyvaren.app.parent.menu.items.communication.tab.chat;

import android.annotation.SuppressLint;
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
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChatCommunicationParentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source of the current user's id, read again on every type lookup and every bind.
     */
    private final SharedPreferenceManager spm;
    /**
     * The constructor and the one-argument setData store an empty list in place of null.
     */
    private List<GetMessagesResponse> mData;
    private boolean firstTime = true;
    private Context context;
    private RvClickListener rvClickListener;
    private int position;
    /**
     * Kept from construction; binding here takes avatars from the messages, not from this room.
     */
    private final GetMessagesRoomResponse room;

    public ChatCommunicationParentAdapter(@NonNull Context context, ArrayList<GetMessagesResponse> mData, GetMessagesRoomResponse room, RvClickListener rvClickListener) {
        this.context = context;
        this.mData = mData == null ? new ArrayList<>() : mData;
        spm = new SharedPreferenceManager(context);
        this.room = room;
        this.rvClickListener = rvClickListener;
    }

    /**
     * Stores the new list but re-binds only the row at position, which fits when only that index
     * has changed.
     */
    public void setData(List<GetMessagesResponse> items, int position) {
        mData = items;
        notifyItemChanged(position);
    }

    public List<GetMessagesResponse> getData() {
        return mData;
    }

    /**
     * Replaces the list and redraws every row; null becomes an empty list, giving zero rows.
     */
    public void setData(List<GetMessagesResponse> items) {
        mData = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates the own-message layout; any other type inflates the teacher partner
        // layout.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_message_item, parent, false);

            return new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.partner_message_teacher_item, parent, false);
            return new PartnerViewHolder(v);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final GetMessagesResponse message = mData.get(position);

        // Must match getItemViewType for this position, because the cast below relies on the
        // holder created for that type.
        if (spm.getUserInfo().getData().getId().equals(message.senderId)) {

            final ViewHolder simpleHolder = (ViewHolder) holder;
            simpleHolder.dateMessage.setText(message.sentAt);
            simpleHolder.textMessages.setText(message.message);
            // Each bind replaces the listener on a recycled view; the position is read at press
            // time, and false leaves the event unconsumed.
            simpleHolder.textMessages.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    rvClickListener.onItemLongClick(holder.getAdapterPosition(), message.message, 0);
                    return false;
                }
            });

        } else {

            final PartnerViewHolder simpleHolder = (PartnerViewHolder) holder;
            simpleHolder.dateMessage.setText(message.sentAt);
            simpleHolder.textMessages.setText(message.message);

            // Reports type 1 so the listener can tell a partner message from the user's own.
            simpleHolder.textMessages.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    rvClickListener.onItemLongClick(holder.getAdapterPosition(), message.message, 1);
                    return false;
                }
            });

            // An empty name clears the text, so a recycled row does not keep an earlier sender.
            if (!TextUtils.isEmpty(message.senderName))
                simpleHolder.senderName.setText(message.senderName);
            else simpleHolder.senderName.setText("");

            // Each message's own avatar is loaded, so rows from different senders can show
            // different pictures; an empty or null URL sets the default drawable, which also
            // resets a recycled row.
            if (!TextUtils.isEmpty(message.avatar))
                Picasso.get().load(message.avatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(simpleHolder.partnerIcon);
            else simpleHolder.partnerIcon.setImageResource(R.drawable.man);

        }
    }

    // 0 for messages sent by the current user, 1 for the partner's
    @Override
    public int getItemViewType(int position) {
        // A null senderId never equals the stored id, so that message is typed 1 and drawn as a
        // partner row.
        if (spm.getUserInfo().getData().getId().equals(mData.get(position).senderId)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the current list.
        return mData.size();
    }

    /**
     * Appends to the same list object the caller passed in, then redraws every row.
     */
    public void addItem(GetMessagesResponse message) {
        if (mData != null) {
            mData.add(message);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it moves with the row rather than staying with the message.
        return position;
    }

    /**
     * Holder for own messages, holding only the text and the date.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateMessage;
        TextView textMessages;

        public ViewHolder(View itemView) {
            super(itemView);

            textMessages = itemView.findViewById(R.id.textView34);
            dateMessage = itemView.findViewById(R.id.textView35);
        }
    }

    /**
     * Holder for partner messages, adding the sender's name and avatar to the text and date.
     */
    public static class PartnerViewHolder extends RecyclerView.ViewHolder {
        TextView textMessages;
        TextView dateMessage;
        TextView senderName;
        ImageView partnerIcon;

        public PartnerViewHolder(View itemView) {
            super(itemView);

            partnerIcon = itemView.findViewById(R.id.sender_icon);
            textMessages = itemView.findViewById(R.id.text_message);
            dateMessage = itemView.findViewById(R.id.textView38);
            senderName = itemView.findViewById(R.id.sender_name);
        }
    }
}
