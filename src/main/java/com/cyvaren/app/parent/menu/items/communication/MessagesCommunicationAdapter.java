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

public class MessagesCommunicationAdapter extends RecyclerView.Adapter<MessagesCommunicationAdapter.ViewHolder> {

    private int position;
    private Context context;

    private int lastType = 1;
    private List<GetMessagesRoomResponse> mData = new ArrayList<>();
    private OnClickListner onClickListner;

    public MessagesCommunicationAdapter(Context context, ArrayList<GetMessagesRoomResponse> mData, OnClickListner onClickListner) {
        this.context = context;
        this.mData = mData == null ? new ArrayList<>() : mData;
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
                .inflate(R.layout.personal_chat_contact_layout, parent, false);
        lastType = 1;
        return new ViewHolder(view);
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


        holder.designation.setText(room.user_type);

        holder.delete.setVisibility(View.GONE);

        holder.delete.setImageResource(R.drawable.ic_baseline_delete_24);


        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onClickListner.onItemClick(holder.getAdapterPosition());

            }
        });

        holder.counterText.setText(String.valueOf((position + 1) + "."));

        if (room.unRead > 0) {
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(String.valueOf(room.unRead));
        } else {
            holder.unreadCount.setVisibility(View.GONE);
        }

        holder.userType.setText(room.designation);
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


    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView userIcon;
        private TextView counterText;
        TextView messageTitle;
        TextView lastMessage;
        TextView unreadCount;
        TextView lastTime;
        TextView userType;
        TextView designation;
        ImageView delete;

        public ViewHolder(View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.document_icon);
            messageTitle = itemView.findViewById(R.id.route_name);
            lastTime = itemView.findViewById(R.id.textView27);
            counterText = itemView.findViewById(R.id.count_text);
            lastMessage = itemView.findViewById(R.id.route_city);
            unreadCount = itemView.findViewById(R.id.unread_count);
            userType = itemView.findViewById(R.id.userType);
            designation = itemView.findViewById(R.id.textView28);
            delete = itemView.findViewById(R.id.delete_chat);
        }
    }
}
