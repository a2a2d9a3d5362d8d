/*
 * Shows a fee's items in a popup list. Row 0 is a fixed header layout, and each later row shows an
 * item's number, name, paid amount, an edit icon and a checkbox. Check state lives in
 * checkedItems, keyed by list index; initArray seeds it whenever the full list is replaced, and
 * checkbox clicks update it and notify the listener. The flag field decides whether binding
 * touches the checkboxes at all, and setFlags or the three-argument setData change it. Listener
 * callbacks receive the adapter position minus one, so the header row is not counted.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

class FeesInfoPopupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ImageRecyclerAdapter";
    /**
     * Maps a list index to whether its checkbox is checked. Because the header takes position 0,
     * the key is both the adapter position and the mData index of the row.
     */
    SparseBooleanArray checkedItems = new SparseBooleanArray();

    private Context context;
    private List<GetSchoolFeeResponse.Item> mData;
    public OnFeeItemChangeListner listener;
    boolean flag = true;

    public FeesInfoPopupAdapter(Context context, List<GetSchoolFeeResponse.Item> data) {
        this.context = context;
        this.mData = data == null ? new ArrayList<GetSchoolFeeResponse.Item>() : data;
        initArray();
    }

    /**
     * Stores the flag and the list but redraws only the given row; checkedItems is not reseeded
     * here.
     */
    public void setData(List<GetSchoolFeeResponse.Item> data, int position, boolean flags) {
        flag = flags;
        this.mData = data;
        notifyItemChanged(position);
    }

    public List<GetSchoolFeeResponse.Item> getData() {
        return this.mData;
    }

    public void setData(List<GetSchoolFeeResponse.Item> data) {
        this.mData = data == null ? new ArrayList<GetSchoolFeeResponse.Item>() : data;
        initArray();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets the header type 0; every other position gets type 1 and the checkbox
        // layout.
        if (position == 0) return 0;
        else return 1;
    }

    public interface OnFeeItemChangeListner {
        void onCheckedChanged(int position, boolean isChecked);

        void onEditFeeClicked(int position, GetSchoolFeeResponse.Item item);
    }

    public void setonItemClickListener(OnFeeItemChangeListner listener) {
        this.listener = listener;
    }

    /**
     * Marks an index checked only when its status is non-empty, equals "not_paid" ignoring case,
     * and its type is exactly "others". Example: statuses and types [(fully_paid, fee), (not_paid,
     * others), (not_paid, fee)] give the map {0:false, 1:true, 2:false}.
     */
    private void initArray() {
        checkedItems.clear();
        if (mData != null && !mData.isEmpty()) {
            int index = 0;
            for (GetSchoolFeeResponse.Item item : mData) {
                boolean checked = false;
                if (!TextUtils.isEmpty(item.item_status) && item.item_status.equalsIgnoreCase("not_paid") && item.type.equals("others"))
                    checked = true;
                checkedItems.put(index, checked);
                index++;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fees_info_popup_first_item, parent, false);
            return new ViewHolder(itemView);
        }
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fees_info_popup_item_with_checkbox, parent, false);
        return new MainViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The header at position 0 has no bound data, so mData.get(0) is never displayed.
        if (position > 0) {
            final MainViewHolder itemHolder = (MainViewHolder) holder;
            final GetSchoolFeeResponse.Item currentItem = mData.get(position);

            // The counter shows the adapter position, so the first item row after the header shows
            // "1".
            itemHolder.number.setText("" + position);
            itemHolder.name.setText(currentItem.getItemName());

            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            // Fully paid rows hide the edit icon and disable the row. Ignored rows do the same and
            // are also faded to 30% opacity.
            if (currentItem.item_status.equalsIgnoreCase("fully_paid")) {
                itemHolder.imgEdit.setVisibility(View.INVISIBLE);
                itemHolder.itemView.setEnabled(false);
            } else if (currentItem.item_status.equalsIgnoreCase("ignore")) {
                itemHolder.imgEdit.setVisibility(View.INVISIBLE);
                itemHolder.itemView.setEnabled(false);
                itemHolder.itemView.setAlpha(0.3f);
            } else {
                itemHolder.imgEdit.setVisibility(View.VISIBLE);
            }

            // The paid amount is shown with the currency prefix and locale digit grouping; for
            // example, 2500 becomes "2,500" in an English locale.
            itemHolder.value.setText(PayActivity.currency + " " + numberFormat.format(currentItem.paid_amount));
            // When flag is false, binding leaves the checkbox in whatever state the reused view
            // already had.
            if (flag) {

                // A row marked in checkedItems stays checked and editable. Otherwise, fully paid
                // or ignored rows are shown unchecked and locked, and any other status is shown
                // checked but locked. Example: an unmarked "partly_paid" row appears checked with
                // the box disabled.
                if (checkedItems.get(position)) {
                    itemHolder.checkbox_item.setChecked(true);
                    itemHolder.checkbox_item.setEnabled(true);
                } else {
                    if (currentItem.item_status.equalsIgnoreCase("fully_paid") || currentItem.item_status.equalsIgnoreCase("ignore")) {
                        itemHolder.checkbox_item.setChecked(false);
                        itemHolder.checkbox_item.setEnabled(false);
                    } else {
                        itemHolder.checkbox_item.setChecked(true);
                        itemHolder.checkbox_item.setEnabled(false);
                    }
                }
            }
        }
    }

    public void setFlags(boolean flags) {
        flag = flags;
        notifyDataSetChanged();
    }

    public void setItemFlag(int position) {

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkbox_item;
        TextView txt_error;
        TextView value;
        TextView name;
        TextView number;
        ImageView imgEdit;

        public MainViewHolder(View itemView) {
            super(itemView);
            checkbox_item = itemView.findViewById(R.id.checkbox_item);
            name = itemView.findViewById(R.id.textView42);
            txt_error = itemView.findViewById(R.id.txt_error);
            number = itemView.findViewById(R.id.txt_counter);
            imgEdit = itemView.findViewById(R.id.imgEdit);
            value = itemView.findViewById(R.id.textView41);

            checkbox_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map is keyed by the raw adapter position, while the listener receives
                    // that position minus one.
                    checkedItems.put(getAdapterPosition(), checkbox_item.isChecked());
                    if (listener != null)
                        listener.onCheckedChanged(getAdapterPosition() - 1, checkbox_item.isChecked());
                }
            });

            imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onEditFeeClicked(getAdapterPosition() - 1, mData.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * The header holder has no views of its own; it only wraps the inflated header layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
