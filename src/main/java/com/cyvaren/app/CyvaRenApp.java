package com.cyvaren.app;

import android.app.Application;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class CyvaRenApp extends Application {

    private static CyvaRenApp instance;
    private OkHttpClient httpClient;

    public static CyvaRenApp get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Pictures come through the same client, so they too reach the stored server. Where no
        // system installs PicassoProvider (Robolectric), this also gives Picasso.get() its context.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new OkHttp3Downloader(getHttpClient())).build());
        } catch (IllegalStateException alreadySet) {
            // A Picasso of an earlier start of the app in this process stays in use.
        }
    }

    /**
     * The one client every request goes through. When a server address is stored, each request
     * is sent to that server's scheme, host and port, whatever fixed host its URL names.
     */
    public synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
                HttpUrl server = HttpUrl.parse(new SharedPreferenceManager(get()).getServerAddress());
                HttpUrl url = chain.request().url();
                if (server != null && !url.host().equals(server.host())) {
                    url = url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
                }
                return chain.proceed(chain.request().newBuilder().url(url).build());
            }).build();
        }
        return httpClient;
    }
}
