package com.cyvaren.app.auth.student;

import com.cyvaren.app.paymentsdk.module.RemitaPaymentFragment;

/**
 * The registration fee for a school whose gateway is neither "both" nor Remita's test label: the
 * app names no other gateway, so the fee is shown and paid as RemitaPaymentFragment does.
 */
public class RegistrationFeePay extends RemitaPaymentFragment {
}
