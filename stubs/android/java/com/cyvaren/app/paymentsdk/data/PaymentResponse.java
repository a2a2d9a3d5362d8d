/* Stand-in for the Remita inline payment SDK's gateway answer (see core.RemitaInlinePaymentSDK). */
package com.cyvaren.app.paymentsdk.data;

public class PaymentResponse {
    private String responseCode;
    private String responseMessage;
    private PaymentResponseData paymentResponseData;

    PaymentResponse() {
    }

    public PaymentResponse(String responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    /** The completed payment's details; null when the payment was not completed. */
    public PaymentResponseData getPaymentResponseData() {
        return paymentResponseData;
    }
}
