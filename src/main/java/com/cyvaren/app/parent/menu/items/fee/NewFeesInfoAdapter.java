/*
 * Lists the ICT subscriptions in one of two modes, chosen when the adapter is built. By term, each
 * unpaid row shows a checkbox, and the choices are collected in chosen; the host reads them in
 * list order through getChosen. By session, there is no checkbox, and tapping an unpaid amount
 * sends that single row to the listener's onPay. On every row, a paid row shows a download icon
 * that calls onDownload. setData replaces the list and clears every choice, so a reload never
 * keeps checks from old data.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.student.GetSubscriptionFeeBusiness.Subscription;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ICT subscription rows: by term, each unpaid term has a checkbox to choose it; by session, the
 * unpaid amount is tapped to pay. A paid row's download icon fetches its receipt. The static views
 * are the help tour's targets, set when a row is shown.
 */
class NewFeesInfoAdapter extends RecyclerView.Adapter<NewFeesInfoAdapter.MyViewHolder> {
    /**
     * Each of these three statics holds the view of the holder created most recently, since the
     * holder constructor overwrites them every time.
     */
    static CheckBox checkbox;
    static ImageView downloadIcon;
    static TextView text_fee;

    /**
     * Implemented by the host: onPay receives the rows to pay, and onDownload receives a paid row
     * whose receipt is wanted.
     */
    interface OnSubscriptionListener {
        void onPay(List<Subscription> rows);

        void onDownload(Subscription row);
    }

    private final boolean byTerm;
    private final OnSubscriptionListener listener;
    private List<Subscription> mData = new ArrayList<>();
    /**
     * Holds the rows the user has checked. It is matched against mData with equals, and it is
     * emptied on every setData.
     */
    private final List<Subscription> chosen = new ArrayList<>();

    NewFeesInfoAdapter(boolean byTerm, OnSubscriptionListener listener) {
        this.byTerm = byTerm;
        this.listener = listener;
    }

    void setData(List<Subscription> data) {
        // A null list becomes an empty one, so getItemCount and getChosen never see null.
        mData = data == null ? new ArrayList<>() : data;
        chosen.clear();
        notifyDataSetChanged();
    }

    /** The terms checked, in the list's order. */
    List<Subscription> getChosen() {
        // Working on a copy of mData keeps the list's order and leaves the adapter's list
        // untouched. For example, if rows [T1, T2, T3] are shown and T3 then T1 were checked, the
        // result is [T1, T3].
        List<Subscription> rows = new ArrayList<>(mData);
        rows.retainAll(chosen);
        return rows;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.subscription_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Subscription row = mData.get(position);
        holder.name.setText(row.name);
        // An unpaid row shows the currency and the grouped amount; for example, 15000 becomes
        // "15,000" in an English default locale.
        holder.fee.setText(row.paid ? "Paid" : PayActivity.currency + " " + NumberFormat.getNumberInstance().format(row.amount));
        // Clearing the listener on term rows and paid rows keeps a recycled view from paying for a
        // row it no longer shows.
        holder.fee.setOnClickListener(byTerm || row.paid ? null : v -> listener.onPay(Collections.singletonList(row)));
        // The old listener is removed before setChecked. Otherwise, restoring the check state of a
        // recycled view would fire it and add or remove a row from chosen wrongly.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(chosen.contains(row));
        // By session the checkbox takes no space at all. A paid term keeps its space (INVISIBLE)
        // so the columns stay lined up.
        holder.check.setVisibility(!byTerm ? View.GONE : row.paid ? View.INVISIBLE : View.VISIBLE);
        holder.check.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) chosen.add(row);
            else chosen.remove(row);
        });
        // The click listener is set on every row, but only paid rows show the icon, because hidden
        // views take no clicks.
        holder.download.setVisibility(row.paid ? View.VISIBLE : View.INVISIBLE);
        holder.download.setOnClickListener(v -> listener.onDownload(row));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, fee;
        CheckBox check;
        ImageView download;

        MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.subscription_name);
            fee = text_fee = itemView.findViewById(R.id.text_fee);
            check = checkbox = itemView.findViewById(R.id.checkbox);
            download = downloadIcon = itemView.findViewById(R.id.downloadIcon);
        }
    }
}
