/*
 * Binds a list of school fee responses to rows that show session, term, school type and class,
 * toggle an outstanding marker, and label a fee button "Paid" or "Pay". A click on that button
 * goes through a static listener field shared by every instance of the adapter, so whichever
 * instance set it last receives clicks from all holders. Callers register the listener through
 * setOnsubmitReciptclicklistener; until then clicks are dropped. The two setData overloads swap
 * the backing list: one redraws a single row and the other redraws the whole list.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;

import java.util.ArrayList;
import java.util.List;

class FeesInfoAdapter extends RecyclerView.Adapter<FeesInfoAdapter.MyViewHolder> {

    private static final String TAG = "ImageRecyclerAdapter";
    private final SharedPreferenceManager spm;
    private int position;
    TextView textView;

    private Activity context;
    private int lastType = 1;
    private List<GetSchoolFeeResponse> mData;
    boolean flag = false;

    public FeesInfoAdapter(Activity context, List<GetSchoolFeeResponse> data) {
        this.context = context;
        this.mData = data;
        // A null list becomes an empty one, so getItemCount and binding never read null.
        if (this.mData == null)
            this.mData = new ArrayList<>();

        spm = new SharedPreferenceManager(context);
    }

    /**
     * Only the given row is redrawn. Unlike the one-argument overload, a null list is stored as it
     * is.
     */
    public void setData(List<GetSchoolFeeResponse> data, int position) {
        this.mData = data;
        notifyItemChanged(position);
    }

    public List<GetSchoolFeeResponse> getData() {
        return this.mData;
    }

    public void setData(List<GetSchoolFeeResponse> data) {
        this.mData = data == null ? new ArrayList<GetSchoolFeeResponse>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so onCreateViewHolder always receives viewType 0.
        return 0;
    }

    public interface OnReciptItemlistener {
        void onItemClicked(int position);
        void onsubmitRcptClicked(int position);
    }

    public static OnReciptItemlistener onReciptItemlistener;
    public void setOnsubmitReciptclicklistener(OnReciptItemlistener onsubmitreciptItemlistener) {
        this.onReciptItemlistener = onsubmitreciptItemlistener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_fee_info_item_update, parent, false);
        lastType = 1;
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final GetSchoolFeeResponse currentItem = mData.get(position);

        holder.sessionId.setText(currentItem.getSessionId());
        holder.termId.setText(currentItem.getTermId());
        holder.school_type.setText(currentItem.schoolType);
        holder.class_name.setText(currentItem.classField);

        if (currentItem.outstanding) {
            holder.Outstanding.setVisibility(View.VISIBLE);
        } else {
            holder.Outstanding.setVisibility(View.GONE);
        }

        // Each pass writes to the same tv_fee view, so the last fee entry decides the label. If
        // its online status is "paid" or its offline key is "fully_paid" (both compared ignoring
        // case), it reads "Paid"; otherwise it reads "Pay". With an empty fee list the view keeps
        // whatever text it already had.
        for (int k = 0; k < currentItem.studentFee.size(); k++) {

            GetSchoolFeeResponse.StudentFee studentFee = currentItem.studentFee.get(k);
            if (studentFee.online_status.equalsIgnoreCase("paid") || studentFee.offline_paystatus_key.equalsIgnoreCase("fully_paid")) {
                ((TextView) holder.itemView.findViewById(R.id.tv_fee)).setText("Paid");
            } else {
                ((TextView) holder.itemView.findViewById(R.id.tv_fee)).setText("Pay");
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so an item's id changes when rows shift.
        return position;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView sessionId;
        TextView termId;
        TextView class_name;
        TextView school_type;
        public static TextView tv_fee;
        TextView Outstanding;

        public MyViewHolder(View itemView) {
            super(itemView);
            sessionId = itemView.findViewById(R.id.sesion_id);
            termId = itemView.findViewById(R.id.term_id);
            class_name = itemView.findViewById(R.id.class_name);
            school_type = itemView.findViewById(R.id.school_type);
            tv_fee = itemView.findViewById(R.id.tv_fee);
            Outstanding = itemView.findViewById(R.id.outstanding_amount);

            // getAdapterPosition is read at click time, so the listener gets the row's current
            // position rather than the one it had when the holder was built.
            tv_fee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onReciptItemlistener != null) {
                        onReciptItemlistener.onItemClicked(getAdapterPosition());
                    }
                }
            });
        }
    }
}
