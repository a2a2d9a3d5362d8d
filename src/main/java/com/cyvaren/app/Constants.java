package com.cyvaren.app;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

public class Constants {

    public static final String BASE_URL = "https://backend.example/api/";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final String push_receiver = "com.cyvaren.app.PUSH_RECEIVER";

    public static Map<String, String> getHeaders() {
        Map<String, String> headers = getHeadersWithoutToken();
        headers.put("authorization", "Bearer " + new SharedPreferenceManager(CyvaRenApp.get()).getAccessToken());
        return headers;
    }

    public static Map<String, String> getHeadersWithoutToken() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }
}
