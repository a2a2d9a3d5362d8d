package com.cyvaren.app;

import com.cyvaren.app.parent.menu.items.fee.Addfee;

import java.util.ArrayList;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

public class Constants {

    public static final String BASE_URL = "https://backend.example/api/";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final String push_receiver = "com.cyvaren.app.PUSH_RECEIVER";
    /** The merchant's public key handed to the payment gateway and stored with each transaction. */
    public static final String PUBLIC_KEY_REMITA = "TEST_PUBLIC_KEY";
    /** The fee items chosen for the online payment in progress (sent with POST fee/{id}). */
    public static ArrayList<Addfee.Item> staticArrayList = new ArrayList<>();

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
