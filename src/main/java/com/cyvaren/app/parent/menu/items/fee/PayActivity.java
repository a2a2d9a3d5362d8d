package com.cyvaren.app.parent.menu.items.fee;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.R;
import com.cyvaren.app.paymentsdk.module.RemitaFeePaymentFragment;

/** Host of the online fee payment (RemitaFeePaymentFragment) for the fee chosen on Make Payments. */
public class PayActivity extends AppCompatActivity {
    /** The school's currency symbol (post/currency). */
    public static String currency;
    /** What the parent pays now, and what the fee still owes. */
    public static double payableFee;
    public static Double outstandingAmount;
    /** Whether the last online payment was recorded. */
    public static boolean onlinepayFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fee_container, new RemitaFeePaymentFragment()).commitNow();
        }
    }
}
