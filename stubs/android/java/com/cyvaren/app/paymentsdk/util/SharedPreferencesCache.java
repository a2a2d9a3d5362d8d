/* Stand-in for the Remita inline payment SDK's preference cache (see core.RemitaInlinePaymentSDK). */
package com.cyvaren.app.paymentsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesCache {
    private final SharedPreferences preferences;

    public SharedPreferencesCache(Context context) {
        preferences = context.getSharedPreferences("remita_inline_payment", Context.MODE_PRIVATE);
    }
}
