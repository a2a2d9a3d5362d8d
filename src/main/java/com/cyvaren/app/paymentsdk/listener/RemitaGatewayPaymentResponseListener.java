/*
 * Callback through which a payment flow hands back its PaymentResponse once payment finishes.
 */
package com.cyvaren.app.paymentsdk.listener;

import com.cyvaren.app.paymentsdk.data.PaymentResponse;

public interface RemitaGatewayPaymentResponseListener {

    void onPaymentCompleted(PaymentResponse data);
}
