/*
 * Base of the report pages that list the terms of one session. Subclasses are made through
 * withArguments, which stores the session, subscription type and active flag; onCreate reads them
 * back into fields. onCreateView lists the terms in a simple adapter, shows an empty label when
 * there are none, and takes each row's text from the subclass's label. A tap while the
 * subscription is inactive shows a toast and opens the report page in Fees; only taps while it is
 * active reach the subclass's onTermChosen.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.fee.FeeActivity;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A report page of one session: lists its terms. A term opens only while the report subscription
 * is active; otherwise the parent is told to pay it and taken to its page in Fees.
 */
public abstract class ReportTermsFragment extends Fragment {

    /**
     * Read from the arguments and may be null, which onCreateView treats as a session with no
     * terms.
     */
    protected GetStudentReportNewResponse.SessionsItem session;
    protected String subscriptionType;
    protected boolean isSubscriptionActive;

    /**
     * The generic type returns the same subclass it was given, so a newInstance can return this
     * result directly.
     */
    protected static <F extends ReportTermsFragment> F withArguments(F fragment, GetStudentReportNewResponse.SessionsItem session, String subscriptionType, boolean isSubscriptionActive) {
        Bundle args = new Bundle();
        args.putSerializable("session", session);
        args.putString("subscription_type", subscriptionType);
        args.putBoolean("isSubscriptionActive", isSubscriptionActive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no arguments were set, so these fragments must be built
        // through withArguments.
        session = (GetStudentReportNewResponse.SessionsItem) requireArguments().getSerializable("session");
        subscriptionType = requireArguments().getString("subscription_type");
        isSubscriptionActive = requireArguments().getBoolean("isSubscriptionActive");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reportcard_terms_fragment, container, false);
        // The terms are captured once when the view is built; later changes to the session do not
        // reach the list until the view is rebuilt.
        List<GetStudentReportNewResponse.TermsItem> terms = session == null || session.getTerms() == null ? new ArrayList<>() : session.getTerms();
        // The empty label shows only when there are no terms or no session.
        view.findViewById(R.id.reportcard_terms_empty).setVisibility(terms.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = view.findViewById(R.id.reportcard_terms);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The row layout's root is used directly as the row's TextView in
                // onBindViewHolder.
                return new RecyclerView.ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.reportcard_row_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                GetStudentReportNewResponse.TermsItem term = terms.get(position);
                ((TextView) holder.itemView).setText(label(term));
                holder.itemView.setOnClickListener(v -> {
                    // When inactive, the term never reaches the subclass; the user is told to pay
                    // and sent to the report subscription in Fees.
                    if (!isSubscriptionActive) {
                        Toast.makeText(getActivity(), R.string.reportcard_subscription_inactive, Toast.LENGTH_LONG).show();
                        FeeActivity.openForReport(getActivity());
                        return;
                    }
                    onTermChosen(term);
                });
            }

            @Override
            public int getItemCount() {
                return terms.size();
            }
        });
        return view;
    }

    /** The row text of a term on this page. */
    protected abstract String label(GetStudentReportNewResponse.TermsItem term);

    /** A term was tapped while the subscription is active. */
    protected abstract void onTermChosen(GetStudentReportNewResponse.TermsItem term);
}
