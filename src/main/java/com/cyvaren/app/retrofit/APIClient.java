/*
 * Builds one Retrofit instance on the first call and hands back that same instance afterwards. It
 * combines the app's shared HTTP client, Gson parsing of JSON bodies and RxJava 2 call adapters,
 * all against the base URL from Constants.
 */
package com.cyvaren.app.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.cyvaren.app.Constants;
import com.cyvaren.app.CyvaRenApp;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            // The executor posts to the main looper, so callbacks of enqueued calls run on the
            // main thread.
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .client(CyvaRenApp.get().getHttpClient())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
