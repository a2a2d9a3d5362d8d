/*
 * Screen for picking one report within a term: the mid-term report, the term report, or one
 * continuous assessment from a list. onCreate pulls the term, its assessment list, the session id
 * and subscription values from the host activity's intent. onCreateView shows the user header, the
 * list and two Ready/Not Ready labels. Any ready choice opens ViewReportActivity with a type of
 * "full", "term" or "ca", plus the session id and term. It then stores an empty download value in
 * shared preferences. Only one choice is highlighted at a time: picking a label rebuilds the list
 * with no row selected, and picking a row clears both labels.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectCaReportFragment extends Fragment implements View.OnClickListener, SelectCaReportAdapter.OnCaReportSelectListener {

    private RecyclerView recyclerView;
    private ImageView userIcon;
    private TextView userName, classField, divisionField;
    private SelectCaReportAdapter adapter;
    private ArrayList<GetStudentReportNewResponse.CasItem> caList;
    private GetStudentReportNewResponse.TermsItem term;
    private GetStudentReportNewResponse.SessionsItem sesionData;
    private TextView sessionReport, termField;
    /**
     * sessionId is the "session" string extra, forwarded unchanged to every report launch.
     */
    private String sub_type,sessionId;
    private boolean isSubscriptionActive;

    public SelectCaReportFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The casts assume the extras were put as these serializable types. "term" must be present
        // because onCreateView reads its statuses unconditionally.
        caList = (ArrayList<GetStudentReportNewResponse.CasItem>) getActivity().getIntent().getSerializableExtra("ca");
        term = (GetStudentReportNewResponse.TermsItem) getActivity().getIntent().getSerializableExtra("term");
        sesionData = (GetStudentReportNewResponse.SessionsItem) getActivity().getIntent().getSerializableExtra("sessiondata");
        sessionId = getActivity().getIntent().getStringExtra("session");
        sub_type = getActivity().getIntent().getStringExtra("sub_type");
        isSubscriptionActive = getActivity().getIntent().getBooleanExtra("isSubscriptionActive", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_ca_report_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        recyclerView = view.findViewById(R.id.recycler_view);
        userIcon = view.findViewById(R.id.user_image);
        userName = view.findViewById(R.id.user_name_field);
        classField = view.findViewById(R.id.class_field);
        divisionField = view.findViewById(R.id.division_field);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must follow the RecyclerView lookup above; position 0 highlights the first assessment
        // row on entry.
        resetAdapter(0);

        LoginResponse loginResponse = new SharedPreferenceManager(getActivity().getApplicationContext()).getUserInfo().getData();
        userName.setText(String.format("%s", loginResponse.getFullName()));
        Picasso.get().load(loginResponse.getAvatar()).placeholder(R.drawable.man).transform(new CircleTransform()).into(userIcon);
        classField.setText(String.format("Class: %s", loginResponse.getClassField()));
        divisionField.setText(String.format("Division/Arm: %s", loginResponse.getDivisionArm()));

        sessionReport = view.findViewById(R.id.session_report);
        termField = view.findViewById(R.id.term_field);
        sessionReport.setOnClickListener(this);
        termField.setOnClickListener(this);

        // Labels are chosen by a case-insensitive match on "not_ready". onClick later relies on
        // the word "Not" in this text to block opening the report.
        if (term.getResultStatus().equalsIgnoreCase("not_ready")) {
            termField.setText(term.getTerm() + "- Not Ready");


        } else {
            termField.setText(term.getTerm() + "- Ready");

        }

        // The mid-term label reads a separate status field of the same term, so the two labels can
        // differ.
        if (term.getMid_term_result_status().equalsIgnoreCase("not_ready")) {
            sessionReport.setText("Mid Term Report- Not Ready");

        } else {
            sessionReport.setText("Mid Term Report - Ready");

        }

        return view;
    }


    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {

            case R.id.session_report:
                // Ignores the tap while the label says Not Ready.
                if (sessionReport.getText().toString().contains("Not")) {

                    return;

                }

                // Passing -1 attaches a new adapter with no assessment row highlighted, so only
                // this label looks selected.
                resetAdapter(-1);
                sessionReport.setSelected(true);
                termField.setSelected(false);

                intent = new Intent(getActivity(), ViewReportActivity.class);

                // Sent as type "full" with the mid-term status and the whole assessment list; the
                // term launch below sends no list.
                intent.putExtra("status", term.getMid_term_result_status());
                intent.putExtra("type", "full");
                intent.putExtra("caList", caList);


                intent.putExtra("session",sessionId);
                intent.putExtra("term", term);
                startActivity(intent);
                // Runs after startActivity; each launch path stores an empty download value the
                // same way.
                new SharedPreferenceManager(getActivity().getApplicationContext()).setDownload("");


                break;

            case R.id.term_field:
                if (termField.getText().toString().contains("Not")) {

                    return;

                }

                resetAdapter(-1);
                termField.setSelected(true);
                sessionReport.setSelected(false);

                intent = new Intent(getActivity(), ViewReportActivity.class);
                // The term report carries the term's own result status rather than the mid-term
                // one.
                intent.putExtra("status", term.getResultStatus());
                intent.putExtra("type", "term");
                intent.putExtra("session",sessionId);
                intent.putExtra("term", term);
                startActivity(intent);
                new SharedPreferenceManager(getActivity().getApplicationContext()).setDownload("");



                break;

        }
    }

    /**
     * Builds a fresh adapter over the same list each time, so pos is the only row highlighted: 0
     * marks the first row, -1 marks none.
     */
    public void resetAdapter(int pos) {
        adapter = new SelectCaReportAdapter(getActivity(), caList, sesionData, sub_type, term, isSubscriptionActive);
        adapter.setListener(this);
        adapter.setSelectedPostion(pos);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Called by the adapter only for rows whose label lacks "Not". It clears both label
     * highlights, while the adapter itself highlights the tapped row. caList.get(position) is the
     * same item as casItem because the adapter was built on this caList.
     */
    @Override
    public void onReportSelected(GetStudentReportNewResponse.CasItem casItem, int position) {
        termField.setSelected(false);
        sessionReport.setSelected(false);
        Intent intent = new Intent(getActivity(), ViewReportActivity.class);
        intent.putExtra("status", casItem.getResultStatus());
        intent.putExtra("type", "ca");
        intent.putExtra("ca", caList.get(position));
        intent.putExtra("session",sessionId);
        intent.putExtra("term", term);
        startActivity(intent);
        // As in onClick, the empty download value is stored once the report activity has been
        // started.
        new SharedPreferenceManager(getActivity().getApplicationContext()).setDownload("");

    }
}
