/*
 * Shows one chat's messages, drawing each one either as the current user's own message or as the
 * partner's. getItemViewType and onBindViewHolder both compare the logged-in user id from
 * SharedPreferenceManager with the message's senderId. onCreateViewHolder picks the layout from
 * that type, so the holder cast during binding matches. Partner rows also load the room's avatar
 * with Picasso. A long press on any message text reports its current position, its text and its
 * side to the RvClickListener.
 */
package com.cyvaren.app.teacher.menu.item.medical.tabs.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * Chat adapter for medical messages
 */
class ChatMedicalTeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean firstTime = true;
    private Context context;
    private List<GetMessagesResponse> mData;
    private final SharedPreferenceManager spm;
    private final GetMessagesRoomResponse room;
    private RvClickListener rvClickListener;


    public ChatMedicalTeacherAdapter(Context context, ArrayList<GetMessagesResponse> mData, GetMessagesRoomResponse room, RvClickListener rvClickListener) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and addItem work before any data
        // arrives.
        this.mData = mData == null ? new ArrayList<GetMessagesResponse>() : mData;
        this.spm = new SharedPreferenceManager(context);
        this.room = room;
        this.rvClickListener = rvClickListener;
    }

    /**
     * Swaps the whole list but tells RecyclerView only that row pos changed. Any other differences
     * between the old and new lists stay undrawn until a later notify.
     */
    public void setData(List<GetMessagesResponse> data, int pos) {
        mData = data;
        notifyItemChanged(pos);
    }

    public List<GetMessagesResponse> getData() {
        return mData;
    }

    public void setData(List<GetMessagesResponse> data) {
        // Unlike the two-argument overload, null becomes an empty list here and every row is
        // redrawn.
        mData = data == null ? new ArrayList<GetMessagesResponse>() : data;
        notifyDataSetChanged();
    }

    private int position;

    @Override
    public int getItemViewType(int position) {
        // 0 for messages sent by the current user, 1 for the partner's
        if (spm.getUserInfo().getData().getId().equals(mData.get(position).senderId)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * The list is stored without copying, so this also adds to the caller's list. The newest
     * message goes first (the list runs newest to oldest, shown bottom-up). The null check matters
     * only after setData(null, pos).
     */
    public void addItem(GetMessagesResponse msg) {
        if (mData != null) {
            mData.add(0, msg);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_message_teacher_item, parent, false);
            return new ViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.partner_message_item, parent, false);
            return new PartnerViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final GetMessagesResponse msg = mData.get(position);
        if (spm.getUserInfo().getData().getId().equals(msg.senderId)) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.dateMessage.setText(msg.sentAt);
            viewHolder.textMessages.setText(msg.message);
            viewHolder.textMessages.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // getAdapterPosition is read at press time, not at bind time, because addItem
                    // shifts every row down by one. The last argument repeats the view type.
                    rvClickListener.onItemLongClick(holder.getAdapterPosition(), msg.message, 0);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

        } else {
            PartnerViewHolder partnerViewHolder = (PartnerViewHolder) holder;
            partnerViewHolder.dateMessage.setText(msg.sentAt);
            partnerViewHolder.textMessages.setText(msg.message);
            partnerViewHolder.textMessages.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    rvClickListener.onItemLongClick(holder.getAdapterPosition(), msg.message, 1);
                    return false;
                }
            });
            // Every partner row shows the room's avatar rather than a per-message sender image,
            // with R.drawable.man until the load completes.
            Picasso.get().load(room.avatar).
                    placeholder(R.drawable.man).
                    transform(new CircleTransform())
                    .into(partnerViewHolder.partnerIcon);

        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are row indexes, so inserting at the front in addItem gives each existing message a
        // new id.
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textMessages;
        TextView dateMessage;

        public ViewHolder(View itemView) {
            super(itemView);
            textMessages = itemView.findViewById(R.id.textView34);
            dateMessage = itemView.findViewById(R.id.textView35);
        }
    }

    public static class PartnerViewHolder extends RecyclerView.ViewHolder {

        TextView textMessages;
        TextView dateMessage;
        ImageView partnerIcon;

        public PartnerViewHolder(View itemView) {
            super(itemView);
            partnerIcon = itemView.findViewById(R.id.sender_icon);
            textMessages = itemView.findViewById(R.id.text_message);
            dateMessage = itemView.findViewById(R.id.textView38);
        }


    }
}
