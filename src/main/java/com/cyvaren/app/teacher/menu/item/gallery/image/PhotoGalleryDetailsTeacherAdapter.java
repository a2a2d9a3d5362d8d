/*
 * Shows each gallery file as an image cell, loading its file address with Picasso and showing a
 * placeholder until it arrives.
 */
package com.cyvaren.app.teacher.menu.item.gallery.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetGalleryFilesResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo cells of one album. It keeps the list it is given, not a copy: the screen appends
 * later pages to that list and only notifies.
 */
class PhotoGalleryDetailsTeacherAdapter extends RecyclerView.Adapter<PhotoGalleryDetailsTeacherAdapter.ViewHolder> {
    private List<GetGalleryFilesResponse> mData;

    PhotoGalleryDetailsTeacherAdapter(Context context, ArrayList<GetGalleryFilesResponse> mData) {
        this.mData = mData;
    }

    /**
     * Swaps in a different list object; to add rows to the current one, append to it and notify
     * instead.
     */
    public void setData(List<GetGalleryFilesResponse> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_gallery_details_teacher_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Picasso cancels the earlier request on a recycled ImageView, so a slow old photo cannot
        // land in this cell.
        Picasso.get().load(mData.get(position).file).placeholder(R.drawable.gallery_placeholder).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the file ids; RecyclerView uses them only when stable ids are turned on.
        return mData.get(position).id;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.gallery_image);
        }
    }
}
