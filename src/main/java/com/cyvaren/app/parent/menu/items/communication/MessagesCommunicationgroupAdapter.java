package com.cyvaren.app.parent.menu.items.communication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesCommunicationgroupAdapter extends RecyclerView.Adapter<MessagesCommunicationgroupAdapter.ViewHolder> {

    private int position;
    private boolean shouldShowView;
    private Context context;
    private int lastType = 1;
    private List<GetMessagesRoomResponse> mData = new ArrayList<>();
    private OnClickListner onClickListner;

    public MessagesCommunicationgroupAdapter(Context context, ArrayList<GetMessagesRoomResponse> mData, boolean shouldShowView, OnClickListner onClickListner) {
        this.context = context;
        this.mData = mData == null ? new ArrayList<>() : mData;
        this.shouldShowView = shouldShowView;
        this.onClickListner = onClickListner;
    }

    public void setData(List<GetMessagesRoomResponse> mData, int position) {
        this.mData = mData;
        notifyItemChanged(position);
    }
    public List<GetMessagesRoomResponse> getData(){
        return mData;
    }

    public void setData(List<GetMessagesRoomResponse> mData) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        this.mData = mData;
        Collections.sort(mData);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_medical_item, parent, false);
        lastType = 1;
        return new ViewHolder(view);
    }

    private OnGroupClickListener listener;

    public interface OnGroupClickListener {
        void onItemClicked(int position, GetMessagesRoomResponse response);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final GetMessagesRoomResponse room = mData.get(position);

        Picasso.get().load(room.avatar)
                .placeholder(R.drawable.man)
                .transform(new CircleTransform())
                .into(holder.userIcon);
        holder.messageTitle.setText(room.name);

        holder.lastMessage.setText(room.lastMessage);

        holder.lastTime.setText(room.sentAt);

        holder.delete.setVisibility(View.GONE);

        holder.counterText.setText(String.valueOf((position + 1) + "."));

        if (room.unRead > 0) {
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(String.valueOf(room.unRead));
        } else {
            holder.unreadCount.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView userIcon;
        TextView messageTitle;
        TextView lastMessage;
        TextView lastTime;
        ImageView edit;
        ImageView delete;
        View groupEditContainer;
        TextView unreadCount;
        private TextView counterText;

        public ViewHolder(View itemView) {
            super(itemView);

            userIcon = itemView.findViewById(R.id.document_icon);
            messageTitle = itemView.findViewById(R.id.route_name);
            lastTime = itemView.findViewById(R.id.textView27);
            lastMessage = itemView.findViewById(R.id.route_city);
            edit = itemView.findViewById(R.id.edit_group);
            delete = itemView.findViewById(R.id.delete_chat);
            unreadCount = itemView.findViewById(R.id.unread_count);
            counterText = itemView.findViewById(R.id.count_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION)
                            listener.onItemClicked(getAdapterPosition(), mData.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    public void setListener(OnGroupClickListener listener){
        this.listener = listener;
    }
}
