/*
 * Shows a gateway choice titled with what is being paid. Either button asks the host activity to
 * show the matching payment step, which the activity adds to the back stack.
 */
package com.cyvaren.app.auth.student;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;
import com.cyvaren.app.paymentsdk.module.RemitaPaymentFragment;

/** Lets the payer pick the gateway when the school has both active. */
public class PaymentGateWaySelectionFragment extends Fragment {

    private final String from;

    /** @param from what is being paid ("registration") */
    public PaymentGateWaySelectionFragment(String from) {
        this.from = from;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_gateway_selection, container, false);
        ((TextView) view.findViewById(R.id.gateway_title)).setText(getString(R.string.gateway_title, from));
        // The cast ties this fragment to RegistrationStudentActivity and runs when the view is
        // built, before any tap.
        RegistrationStudentActivity host = (RegistrationStudentActivity) getActivity();
        view.findViewById(R.id.gateway_remita).setOnClickListener(v -> host.getFragment(new RemitaPaymentFragment()));
        // The other gateway opens RegistrationFeePay, which shows and takes the fee exactly as
        // RemitaPaymentFragment does.
        view.findViewById(R.id.gateway_other).setOnClickListener(v -> host.getFragment(new RegistrationFeePay()));
        return view;
    }
}
