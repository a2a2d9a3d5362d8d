/*
 * Lists a term's continuous-assessment entries and labels each one Ready or Not Ready from its
 * result status. It also highlights one row as selected. A tap on a ready row reports the item and
 * its position to the registered listener. It then records that position and redraws every row, so
 * only that row stays highlighted.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;

import java.util.ArrayList;

public class SelectCaReportAdapter extends RecyclerView.Adapter<SelectCaReportAdapter.CaViewHolder> {


    private Context context;
    private ArrayList<GetStudentReportNewResponse.CasItem> caList;
    private OnCaReportSelectListener listener;
    /**
     * Row drawn as selected. It starts at 0, so the first row is highlighted until
     * setSelectedPostion changes it; a value such as -1 matches no row.
     */
    private int enabledPosition;
    private GetStudentReportNewResponse.SessionsItem sessionData;
    private String sub_type;

    private GetStudentReportNewResponse.TermsItem termsItem;
    private boolean isSubscriptionActive;


    public SelectCaReportAdapter(Context context, ArrayList<GetStudentReportNewResponse.CasItem> list, GetStudentReportNewResponse.SessionsItem sessionData, String sub_type,GetStudentReportNewResponse.TermsItem termsItem,boolean isSubscriptionActive) {
        this.context = context;
        this.caList = list;
        this.sub_type = sub_type;
        this.sessionData = sessionData;
        this.termsItem = termsItem;
        this.isSubscriptionActive = isSubscriptionActive;

    }

    @NonNull
    @Override
    public CaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CaViewHolder(LayoutInflater.from(context).inflate(R.layout.ca_items, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CaViewHolder holder, int position) {
        GetStudentReportNewResponse.CasItem casItem = caList.get(position);
        // The status is compared ignoring case, so "NOT_READY" also gives "Not Ready"; any other
        // value is shown as Ready.
        if (casItem.getResultStatus().equalsIgnoreCase("not_ready")) {

            holder.assessment.setText(casItem.getCa() + " - Not Ready");


        } else {
            holder.assessment.setText(casItem.getCa() + " - Ready");

        }

        holder.assessment.setSelected(position == enabledPosition);


    }



    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return caList != null ? caList.size() : 0;
    }

    public class CaViewHolder extends RecyclerView.ViewHolder {
        private TextView assessment;

        public CaViewHolder(@NonNull View itemView) {
            super(itemView);
            assessment = itemView.findViewById(R.id.suggestion_txt);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Taps are ignored while the listener is unset or the row label contains
                        // "Not", which onBindViewHolder writes for not-ready entries.
                        if (assessment.getText().toString().contains("Not")) {

                            return;

                        }


                        // The listener is told before the selection moves; notifyDataSetChanged
                        // then rebinds all rows so the old highlight clears.
                        listener.onReportSelected(caList.get(getAdapterPosition()), getAdapterPosition());
                        enabledPosition = getAdapterPosition();
                        notifyDataSetChanged();
                    }


                }
            });

        }
    }


    public void setListener(OnCaReportSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect at the next bind; the fragment calls it on a fresh adapter before attaching it.
     */
    public void setSelectedPostion(int pos) {
        enabledPosition = pos;
    }

    public interface OnCaReportSelectListener {
        void onReportSelected(GetStudentReportNewResponse.CasItem casItem, int position);


    }
}
