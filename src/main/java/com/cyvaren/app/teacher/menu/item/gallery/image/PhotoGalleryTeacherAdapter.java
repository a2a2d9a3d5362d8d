/*
 * Binds album records to cells showing the title, a plural photo count and a cover loaded by
 * Picasso. The screen passes in a list and may replace it with setData, which rebinds every cell.
 */
package com.cyvaren.app.teacher.menu.item.gallery.image;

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
import com.cyvaren.app.server.model.response.GetImageGalleriesResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/** The album cells of the teacher's photo gallery: cover picture, title and number of photos. */
class PhotoGalleryTeacherAdapter extends RecyclerView.Adapter<PhotoGalleryTeacherAdapter.ViewHolder> {
    /**
     * Kept for its resources, which supply the plural count text.
     */
    private final Context context;
    private List<GetImageGalleriesResponse> mData;

    PhotoGalleryTeacherAdapter(Context context, ArrayList<GetImageGalleriesResponse> mData) {
        this.context = context;
        this.mData = mData;
    }

    public void setData(List<GetImageGalleriesResponse> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_gallery_teacher_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GetImageGalleriesResponse gallery = mData.get(position);
        holder.title.setText(gallery.title);
        // The count is passed twice: once to choose the plural form and once to fill the number
        // in, so 1 gets the one-photo form and 5 the other form.
        holder.count.setText(context.getResources().getQuantityString(R.plurals.gallery_photo_count, gallery.count, gallery.count));
        // Picasso rejects an empty path, so a null or empty cover is sent as null, which shows the
        // placeholder and cancels any load left on the recycled view.
        Picasso.get().load(TextUtils.isEmpty(gallery.cover) ? null : gallery.cover).placeholder(R.drawable.gallery_placeholder).into(holder.cover);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the albums; they take effect only with stable ids turned on.
        return mData.get(position).id;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title, count;

        ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.gallery_cover);
            title = itemView.findViewById(R.id.gallery_title);
            count = itemView.findViewById(R.id.gallery_count);
        }
    }
}
