/* Stand-in for the Remita inline payment SDK's completed-payment details (see core.RemitaInlinePaymentSDK). */
package com.cyvaren.app.paymentsdk.data;

public class PaymentResponseData {
    private String paymentReference;
    private String amount;

    public String getPaymentReference() {
        return paymentReference;
    }

    public String getAmount() {
        return amount;
    }
}
