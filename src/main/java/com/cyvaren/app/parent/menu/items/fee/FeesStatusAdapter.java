/*
 * Lists fee records, one row per term, showing term, session, the outstanding amount and a colored
 * payment status, plus a download control for the fee receipt PDF. Tapping the download icon
 * checks connectivity, shows the row's progress bar and hands the link to DownloadManager. On
 * completion the row switches to a downloaded label, a static refresh flag on FeesStatusFragment
 * is set, and the file is opened through a FileProvider content URI. Tapping the downloaded label
 * reopens the file from the same path if it exists. Receipts are stored under SCCA/FeeReceipt in
 * external storage and named after the last segment of the link.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.tools.DownloadManager;
import com.cyvaren.app.tools.NetworkConnectionsUtil;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

class FeesStatusAdapter extends RecyclerView.Adapter<FeesStatusAdapter.MainViewHolder> {

    private static final String TAG = "ImageRecyclerAdapter";

    private Activity context;
    private int lastType = 1;
    private List<FeesStatusFragment.TempFee> mData;
    /**
     * These fields hold the views of the row whose download icon was tapped most recently; each
     * tap overwrites them.
     */
    ImageView downloadIcon;
    TextView downloadedText;
    ProgressBar progressBar;
    ProgressDialog pDialog;

    /**
     * Holds the item bound last. The click listeners do not read it and look up mData by position
     * instead.
     */
    FeesStatusFragment.TempFee fee;
    TextView statusIcon;
    TextView value;
    TextView term, session;
    View view;

    public FeesStatusAdapter(Activity context, ArrayList<FeesStatusFragment.TempFee> data) {
        this.context = context;
        this.mData = data;
        if (this.mData == null)
            this.mData = new ArrayList<>();
    }

    public void setData(List<FeesStatusFragment.TempFee> data, int position) {
        this.mData = data;
        notifyItemChanged(position);
    }

    public List<FeesStatusFragment.TempFee> getData() {
        return this.mData;
    }

    public void setData(List<FeesStatusFragment.TempFee> data) {
        this.mData = data == null ? new ArrayList<FeesStatusFragment.TempFee>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public MainViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fees_status_item, parent, false);
        lastType = 1;
        return new MainViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, final int position) {
        fee = mData.get(position);
        holder.term.setText(fee.feeResponse.getTermId());
        // A non-zero outstanding amount is shown with the currency prefix and locale grouping; for
        // example, 1500.5 becomes "1,500.5" in an English locale. A zero amount shows " - ".
        if (fee.studentFee.getOutstandingAmount().floatValue() != 0.0F) {
            holder.value.setText(PayActivity.currency + " " + NumberFormat.getNumberInstance().format(fee.studentFee.getOutstandingAmount()));
        } else {
            holder.value.setText(" - ");
        }
        holder.session.setText(fee.feeResponse.getSessionId());

        // The offline payment state takes precedence over the online one when present
        if (!fee.studentFee.offline_paystatus_key.isEmpty()) {
            // In the offline branch, "full_payment_awaiting" and "half_payment_awaiting" both show
            // a blue "Processing" badge with white text. An unmatched offline key still shows
            // "Paid" when the online status is exactly "paid", and "Not Paid" otherwise.
            if (fee.studentFee.offline_paystatus_key.equals("full_payment_awaiting")) {
                holder.statusIcon.setBackgroundResource(R.drawable.bg_blue);
                holder.statusIcon.setTextColor(Color.WHITE);
                holder.statusIcon.setText("Processing");
            } else if (fee.studentFee.offline_paystatus_key.equals("partly_paid")) {
                holder.statusIcon.setBackgroundResource(R.drawable.yellow_background);
                holder.statusIcon.setText("Partly Paid");
            } else if (fee.studentFee.offline_paystatus_key.equals("half_payment_awaiting")) {
                holder.statusIcon.setBackgroundResource(R.drawable.bg_blue);
                holder.statusIcon.setTextColor(Color.WHITE);
                holder.statusIcon.setText("Processing");
            } else if (fee.studentFee.offline_paystatus_key.equals("fully_paid") || fee.studentFee.online_status.equals("paid")) {
                holder.statusIcon.setBackgroundResource(R.drawable.green_background);
                holder.statusIcon.setText("Paid");
            } else {
                holder.statusIcon.setBackgroundResource(R.drawable.red_background);
                holder.statusIcon.setText("Not Paid");
            }
        } else {
            // Without an offline key, online status is compared ignoring case. Any value other
            // than "partly_paid" or "not_paid", including an empty one, shows "Paid".
            if (fee.studentFee.online_status.equalsIgnoreCase("partly_paid")) {
                holder.statusIcon.setBackgroundResource(R.drawable.yellow_background);
                holder.statusIcon.setText("Partly Paid");
            } else if (fee.studentFee.online_status.equalsIgnoreCase("not_paid")) {
                holder.statusIcon.setBackgroundResource(R.drawable.red_background);
                holder.statusIcon.setText("Not Paid");
            } else {
                holder.statusIcon.setBackgroundResource(R.drawable.green_background);
                holder.statusIcon.setText("Paid");
            }
        }

        // Both listeners use the position passed to this bind, fixed at the moment the row is
        // bound.
        holder.downloadedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is rebuilt from the link exactly as downloadFile builds it, so the file
                // is found only after a download to that same name has completed.
                File file = getFile(mData.get(position).studentFee.pdfLink, "FeeReceipt");
                if (file.exists()) {
                    openDownloadFile(file);
                }
            }
        });
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkConnectionsUtil.isConnected(context)) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // Deletes any earlier file at a path built from the term id and createdAt. The
                    // download itself is written to the name that getFile derives from the link.
                    File file = new File(Environment.getExternalStorageDirectory() + "/SCCA/FeeReceipt/" + mData.get(position).feeResponse.getTermId() + " " + mData.get(position).feeResponse.createdAt + ".pdf");
                    if (file.exists()) {
                        file.delete();
                    }
                    downloadedText = holder.downloadedText;
                    progressBar = holder.progressBar;
                    downloadIcon = holder.downloadIcon;
                    downloadFile(mData.get(position).studentFee.pdfLink, holder.downloadedText, holder.progressBar, holder.downloadIcon, position);
                } else {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Every bind resets the row to show only the download icon. A row rebound after a download
        // therefore shows the icon again instead of the downloaded label.
        holder.downloadedText.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
    }

    /**
     * Creates SCCA and its dirName subfolder under external storage as needed and names the file
     * after the URL's last path segment. Example: a link whose path ends in "/fees/r12.pdf", with
     * dirName "FeeReceipt", gives SCCA/FeeReceipt/r12.pdf.
     */
    private File getFile(String url, String dirName) {
        Uri uri = Uri.parse(url);
        File folder = new File(Environment.getExternalStorageDirectory() + "/SCCA");
        if (!folder.exists())
            folder.mkdirs();
        File subFolder = new File(folder, dirName);
        if (!subFolder.exists())
            subFolder.mkdirs();

        return new File(subFolder, uri.getLastPathSegment());
    }

    private void downloadFile(String url, TextView downloadText, ProgressBar progressBar, ImageView downloadIcon, int position) {
        File folder = new File(Environment.getExternalStorageDirectory() + "/SCCA");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = getFile(url, "FeeReceipt");
        // The progress bar is also passed to DownloadManager. The callbacks update the views
        // captured for this row, not the adapter-level fields.
        new DownloadManager().downloadFile(url, file, "FeeReceipt", context, new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadCompleted(File downloadedFile) {
                // On success the row swaps the icon for the downloaded label, the static flag on
                // FeesStatusFragment is raised, and the file opens right away, with a toast
                // showing its path.
                progressBar.setVisibility(View.GONE);
                downloadText.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
                FeesStatusFragment.flagRefreshStatus = true;
                openDownloadFile(downloadedFile);
                Toast.makeText(context.getApplicationContext(), "Path to file - " + downloadedFile.getPath(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Exception ex) {
                Toast.makeText(context.getApplicationContext(), "Fail to download File", Toast.LENGTH_LONG).show();
                // On failure any partial file at the target path is removed, so the downloaded
                // label's existence check will not open it. The icon stays visible for another
                // try.
                if (file.exists()) {
                    file.delete();
                }
                progressBar.setVisibility(View.GONE);
            }
        }, progressBar);
    }

    private void openDownloadFile(File mFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileProvider turns the file into a content URI under the given authority, which must
        // match a provider the app declares. The flags grant the receiving viewer access to that
        // URI.
        intent.setData(FileProvider.getUriForFile(context, "com.cyvaren.scca.provider", mFile));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The holder's fields mirror the adapter-level view fields of the same names, but binding
     * always reads the holder's.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView value;
        TextView statusIcon;
        TextView term, session;
        ImageView downloadIcon;
        TextView downloadedText;
        ProgressBar progressBar;

        public MainViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            statusIcon = itemView.findViewById(R.id.status_icon);
            term = itemView.findViewById(R.id.textView44);
            value = itemView.findViewById(R.id.textView42);
            session = itemView.findViewById(R.id.textView7);
            downloadIcon = itemView.findViewById(R.id.imageView25);
            downloadedText = itemView.findViewById(R.id.textView106);
            progressBar = itemView.findViewById(R.id.progressBar2);
        }
    }
}
