/*
 * Shows the primary and secondary report terms of one session by their plain names. A tapped term
 * opens SelectCaReportActivity with the term, its assessments and the session details as extras.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.Intent;

import com.cyvaren.app.server.model.GetStudentReportNewResponse;

import java.util.ArrayList;

/** The primary and secondary report of a session: a term opens its report picker. */
public class SelectReportFragment extends ReportTermsFragment {

    /**
     * Fills the arguments that ReportTermsFragment's onCreate reads.
     */
    public static SelectReportFragment newInstance(GetStudentReportNewResponse.SessionsItem session, String subscriptionType, boolean isSubscriptionActive) {
        return withArguments(new SelectReportFragment(), session, subscriptionType, isSubscriptionActive);
    }

    @Override
    protected String label(GetStudentReportNewResponse.TermsItem term) {
        return term.getTerm();
    }

    @Override
    protected void onTermChosen(GetStudentReportNewResponse.TermsItem term) {
        Intent intent = new Intent(getActivity(), SelectCaReportActivity.class);
        // A null assessment list becomes an empty one, and the list is copied into an ArrayList so
        // it can be stored as a Serializable extra.
        intent.putExtra("ca", term.getCas() == null ? new ArrayList<>() : new ArrayList<>(term.getCas()));
        intent.putExtra("term", term);
        intent.putExtra("sessiondata", session);
        // The session goes twice: as the full object under "sessiondata" and as its id string
        // under "session".
        intent.putExtra("session", String.valueOf(session.getId()));
        intent.putExtra("sub_type", subscriptionType);
        intent.putExtra("isSubscriptionActive", isSubscriptionActive);
        startActivity(intent);
    }
}
