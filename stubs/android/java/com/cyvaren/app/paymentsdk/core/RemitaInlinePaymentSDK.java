/*
 * Stand-in for the Remita inline payment gateway SDK (a billing service that cannot be had here).
 * It checks the payment request it is given and then answers the listener on the main thread.
 * It never takes money and never reports a payment as completed: every answer is unpaid.
 */
package com.cyvaren.app.paymentsdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cyvaren.app.paymentsdk.data.PaymentResponse;
import com.cyvaren.app.paymentsdk.listener.RemitaGatewayPaymentResponseListener;

public class RemitaInlinePaymentSDK {

    private static RemitaInlinePaymentSDK instance;
    private RemitaGatewayPaymentResponseListener listener;
    /** The amount the last payment asked for. */
    public String amount;

    public static synchronized RemitaInlinePaymentSDK getInstance() {
        if (instance == null) {
            instance = new RemitaInlinePaymentSDK();
        }
        return instance;
    }

    public void setRemitaGatewayPaymentResponseListener(RemitaGatewayPaymentResponseListener listener) {
        this.listener = listener;
    }

    public void initiatePayment(Activity activity, String url, String publicKey, String email, String amount,
                                String currency, String firstName, String lastName, String customerId,
                                String phone, String transactionId, String narration) {
        this.amount = amount;
        String problem = null;
        if (publicKey == null || publicKey.trim().isEmpty()) {
            problem = "Missing merchant public key";
        } else if (email == null || !email.contains("@")) {
            problem = "Invalid customer email";
        } else if (transactionId == null || transactionId.isEmpty()) {
            problem = "Missing transaction id";
        } else {
            try {
                if (Double.parseDouble(amount) <= 0) {
                    problem = "Invalid amount";
                }
            } catch (NumberFormatException | NullPointerException e) {
                problem = "Invalid amount";
            }
        }
        PaymentResponse response = new PaymentResponse(problem == null ? "02" : "01",
                problem == null ? "Payment not completed" : problem);
        RemitaGatewayPaymentResponseListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onPaymentCompleted(response));
        }
    }
}
