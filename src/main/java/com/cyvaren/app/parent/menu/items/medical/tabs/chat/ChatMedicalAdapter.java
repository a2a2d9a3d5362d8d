/*
 * Binds chat messages to a RecyclerView, choosing between an own-message row and a partner row by
 * comparing each message's senderId with the user id stored by SharedPreferenceManager.
 * getItemViewType and onBindViewHolder make the same comparison, so the holder created in
 * onCreateViewHolder matches the cast made at bind time. Partner rows also load the room's avatar
 * through Picasso, drawn as a circle. A long press on any message text goes back through
 * RvClickListener with the adapter position, the text and a type flag, and the fragment uses these
 * to copy or delete the message.
 */
package com.cyvaren.app.parent.menu.items.medical.tabs.chat;

import android.content.Context;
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

/**
 * Renders chat messages in two layouts. View type 0 is for messages whose senderId equals the
 * logged-in user's id; type 1 is for all others. The list passed in is kept as is, not copied, so
 * a caller holding the same list sees what this adapter adds.
 */
class ChatMedicalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean firstTime = true;
    private Context context;
    private final SharedPreferenceManager spm;
    /**
     * Never null after the constructor or the one-argument setData; the two-argument setData
     * stores its argument without that check.
     */
    private List<GetMessagesResponse> mData;
    private int position;


    /**
     * Gives the avatar for every partner row and is dereferenced at bind time, so it must be
     * non-null before a partner message is bound.
     */
    private final GetMessagesRoomResponse room;

    private RvClickListener rvClickListener;



    public ChatMedicalAdapter(Context context, ArrayList<GetMessagesResponse> messagesResponses, GetMessagesRoomResponse room, RvClickListener rvClickListener) {
        this.context = context;
        mData = messagesResponses == null ? new ArrayList<>() : messagesResponses;
        spm = new SharedPreferenceManager(context);
        this.room = room;
        this.rvClickListener = rvClickListener;
    }

    /**
     * Swaps the list but notifies only the row at position, so other rows keep their old content
     * until they are rebound.
     */
    public void setData(List<GetMessagesResponse> mData, int position) {
        this.mData = mData;
        notifyItemChanged(position);
    }

    public List<GetMessagesResponse> getData() {
        return mData;
    }

    /**
     * A null list becomes an empty one so getItemCount never dereferences null; every row is
     * redrawn.
     */
    public void setData(List<GetMessagesResponse> mData) {
        this.mData = mData == null ? new ArrayList<>() : mData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A message with no match, including one with a null senderId, gets the partner layout
        // (1), because equals with null returns false.
        if (spm.getUserInfo().getData().getId().equals(mData.get(position).senderId)) {
            return 0;

        } else return 1;
    }

    public void addItem(GetMessagesResponse item) {
        // Puts the newest message first (the list runs newest to oldest, shown bottom-up) in
        // whatever list was last passed in, so the caller's list grows too.
        if (mData != null) {
            mData.add(0, item);
            notifyDataSetChanged();
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 inflates the own-message layout with ViewHolder; any other value gets the
        // partner layout and PartnerViewHolder.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_message_item, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.partner_message_item, parent, false);
            return new PartnerViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final GetMessagesResponse message = mData.get(position);
        // Repeats the getItemViewType test instead of reading the holder's type, so the two tests
        // must stay in step or the casts below throw ClassCastException.
        if (spm.getUserInfo().getData().getId().equals(message.senderId)) {
            ViewHolder myViewHolder = (ViewHolder) holder;
            myViewHolder.dateMessage.setText(message.sentAt);
            myViewHolder.textMessages.setText(message.message);

            myViewHolder.textMessages.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // getAdapterPosition is read when the press happens, not at bind, so it counts
                    // inserts made since; the trailing 0 marks an own message. Returning false
                    // leaves the press unconsumed.
                    rvClickListener.onItemLongClick(holder.getAdapterPosition(), message.message, 0);
                    return false;
                }
            });

        } else {
            PartnerViewHolder myViewHolder = (PartnerViewHolder) holder;
            myViewHolder.dateMessage.setText(message.sentAt);

            myViewHolder.textMessages.setText(message.message);

            myViewHolder.textMessages.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Type 1 marks a partner message, for which the fragment's popup hides the
                    // delete button.
                    rvClickListener.onItemLongClick(holder.getAdapterPosition(), message.message, 1);
                    return false;
                }
            });

            // Every partner row shows the same room avatar, with R.drawable.man while it loads.
            Picasso.get().load(room.avatar)
                    .placeholder(R.drawable.man)
                    .transform(new CircleTransform())
                    .into(myViewHolder.partnerIcon);


        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    @Override
    public long getItemId(int position) {
        // The adapter position itself is returned as the item id.
        return position;
    }

    /**
     * Partner row: avatar, message text and time.
     */
    public static class PartnerViewHolder extends RecyclerView.ViewHolder {

        ImageView partnerIcon;
        TextView textMessages, dateMessage;


        public PartnerViewHolder(View itemView) {
            super(itemView);
            partnerIcon = itemView.findViewById(R.id.sender_icon);
            textMessages = itemView.findViewById(R.id.text_message);
            dateMessage = itemView.findViewById(R.id.textView38);


        }
    }

    /**
     * Own-message row: text and time only, with no avatar.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textMessages, dateMessage;


        public ViewHolder(View itemView) {
            super(itemView);
            textMessages = itemView.findViewById(R.id.textView34);
            dateMessage = itemView.findViewById(R.id.textView35);
        }
    }
}
