/* Stand-in for the Remita inline payment SDK's JSON helper (see core.RemitaInlinePaymentSDK). */
package com.cyvaren.app.paymentsdk.util;

import com.google.gson.Gson;

public class JsonUtil {
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
