/*
 * Builds a SharedPreferencesCache bound to the application context returned by CyvaRenApp.get().
 */
package com.cyvaren.app.paymentsdk.factory;

import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.paymentsdk.util.SharedPreferencesCache;

public class SharedPreferenceFactory {
    public static SharedPreferencesCache createCache(){

        return new SharedPreferencesCache(CyvaRenApp.get());
    }
}
