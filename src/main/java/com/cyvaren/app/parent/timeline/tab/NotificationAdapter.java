/*
 * Binds a list of NotificationResponse items into notification_item rows: title, sender avatar
 * loaded through Picasso, HTML body, sent time, and an optional attachment shown as a thumbnail or
 * a file-type icon. Tapping a row opens an AlertDialog that renders the body as HTML again, this
 * time fetching inline images and making links tappable. Tapping the attachment hands its URL and
 * extension to the listener set through setAttachmentClickListner. setData replaces the list as a
 * whole, and both click handlers read mData at tap time, so they see the list that is current at
 * that moment.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.NotificationResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.LoadImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private static final String TAG = "ImageRecyclerAdapter";
    /**
     * Backing list. The constructor and the one-argument setData turn null into an empty list, so
     * getItemCount can call size().
     */
    private List<NotificationResponse> mData;
    private int position;
    private int lastType = 1;
    private Context context;
    AlertDialog.Builder alert;
    AlertDialog myDialog;
    /**
     * Optional; while it is unset, attachment taps do nothing.
     */
    private OnAttachmentClickListner attachmentClickListner;

    /**
     * When true, each bound row's divider gets the blue_light colour; when false, no colour is set
     * here. NotificationFragment passes false.
     */
    private boolean isStaff;

    public NotificationAdapter(Context _context, ArrayList<NotificationResponse> data, boolean isStaff) {
        this.context = _context;
        this.mData = data == null ? new ArrayList<>() : data;
        this.isStaff = isStaff;
    }

    /**
     * Swaps in the list but redraws only row pos, so it fits a change confined to that one item;
     * other rows keep their last bind until RecyclerView rebinds them.
     */
    public void setData(List<NotificationResponse> data,int pos) {
        mData = data;
        notifyItemChanged(pos);
    }

    public List<NotificationResponse> getData() {
        return mData;
    }

    /**
     * Full replacement with a redraw of every row; NotificationFragment takes this path after each
     * fetch.
     */
    public void setData(List<NotificationResponse> data) {
        this.mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);

        lastType = 1;

        return new NotificationAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NotificationResponse notification = mData.get(position);

        holder.title.setText(notification.title);

        Picasso.get().load(notification.senderAvatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(holder.teacherIcon);

        // The row parses the body without an image getter, so img tags are not fetched here; only
        // the dialog loads them.
        holder.details.setText(Html.fromHtml(notification.body));
        holder.agoTime.setText(notification.sentAt);
        if (isStaff) {
            holder.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_light));
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder and dialog are rebuilt on every tap and stored in fields, so the
                // fields hold the most recently opened dialog.
                alert = new AlertDialog.Builder(context);

                // Html calls this once per img tag. It returns at once a LevelListDrawable holding
                // the launcher foreground at level 0, with bounds set to that drawable's intrinsic
                // size. The same drawable is passed, together with the img source, to LoadImage.
                Html.ImageGetter imgGetter = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        LevelListDrawable d = new LevelListDrawable();
                        Drawable empty = context.getResources().getDrawable(R.drawable.ic_launcher_foreground);
                        d.addLevel(0, 0, empty);
                        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

                        new LoadImage().execute(source, d);

                        return d;
                    }
                };

                // Parse the data into a formatted html.


                Spanned sp = Html.fromHtml(notification.body, imgGetter, null);

                alert.setTitle(notification.title);
                alert.setMessage(sp);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });


                // The message TextView is looked up only after show(), because the dialog's
                // content views are built when it is first shown.
                myDialog = alert.create();
                myDialog.show();
                TextView msg = myDialog.findViewById(android.R.id.message);
                msg.setLinksClickable(true);
                // Linkify marks the URLs, dropping the body's own links, which are put back after
                // it. The movement method is what lets taps reach them.
                Linkify.addLinks(msg, Linkify.ALL);
                msg.setMovementMethod(LinkMovementMethod.getInstance());
                // Each span is given the start and end it had in sp, which line up only while the
                // message text has the same characters as sp.
                for (URLSpan link : sp.getSpans(0, sp.length(), URLSpan.class))
                    ((Spannable) msg.getText()).setSpan(link, sp.getSpanStart(link), sp.getSpanEnd(link), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        });


        // An empty or null attachment hides the thumbnail. Otherwise the type is the text after
        // the last dot, compared case-insensitively.
        if (!TextUtils.isEmpty(notification.attachment)) {
            holder.attachment.setVisibility(View.VISIBLE);

            String fileName = notification.attachment;

            String extension = "";

            // Example: report.final.PDF has its last dot before PDF, so the extension is PDF and
            // the pdf branch is taken. A name with no dot keeps the extension empty, and then no
            // branch below sets an image.
            if (fileName.contains(".")) {
                int i = fileName.lastIndexOf(".");
                extension = fileName.substring(i + 1);
            }

            // Only png, jpg and jpeg are loaded as the actual picture, with avatar_default shown
            // until Picasso finishes; the other branches set a bundled icon.
            if (extension.equalsIgnoreCase("png")  || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) {
                Picasso.get().load(notification.attachment).placeholder(R.drawable.avatar_default).into(holder.attachment);
            }else if(extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")){
                holder.attachment.setImageResource(R.drawable.doc_icon);
            }else if(extension.equalsIgnoreCase("pdf")){
                holder.attachment.setImageResource(R.drawable.pdf_icon);
            }else if(extension.equalsIgnoreCase("txt")){
                holder.attachment.setImageResource(R.drawable.text_icon);
            }else if(extension.equalsIgnoreCase("ppt")){
                holder.attachment.setImageResource(R.drawable.ppt_icon);
            }else if(extension.equalsIgnoreCase("xls")  || extension.equalsIgnoreCase("xlsx")){
                holder.attachment.setImageResource(R.drawable.xls_icon);
            }

        }else {
            holder.attachment.setVisibility(View.GONE);
        }


    }

    /**
     * Asks MimeTypeMap for the extension, which it reads from the URL's last path segment.
     * Attachment clicks use this rather than the parsing in onBindViewHolder.
     */
    public String getFileExtension(String imageUrl) {
        return MimeTypeMap.getFileExtensionFromUrl(imageUrl);
    }

    public void setAttachmentClickListner(OnAttachmentClickListner attachmentClickListner) {
        this.attachmentClickListner = attachmentClickListner;
    }

    /**
     * NotificationFragment supplies this as onAttachmentClicked, which chooses a viewer from ext.
     */
    public interface OnAttachmentClickListner {
        public void onAttachmentClicked(String attachmentUrl, String ext);
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView details, title, agoTime;
        View view, divider;
        ImageView teacherIcon;
        AppCompatImageView attachment;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            details = itemView.findViewById(R.id.textView6);
            agoTime = itemView.findViewById(R.id.textView113);
            title = itemView.findViewById(R.id.textView3);
            teacherIcon = itemView.findViewById(R.id.imageView9);
            divider = itemView.findViewById(R.id.divider);
            attachment = itemView.findViewById(R.id.notificationAttachment);
            // Looks up the item by the holder's current adapter position at tap time, so a
            // recycled holder reports the item it now shows.
            attachment.setOnClickListener(view -> {
                int pos = getAdapterPosition();
                NotificationResponse notification = mData.get(pos);
                String ext = getFileExtension(notification.attachment);
                if (attachmentClickListner != null) {
                    attachmentClickListner.onAttachmentClicked(notification.attachment, ext);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
