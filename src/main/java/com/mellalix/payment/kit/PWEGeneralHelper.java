package com.mellalix.payment.kit;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import datamodels.PWEStaticDataModel;

/**
 * Connectivity, host platform and base URL look-ups for PWECheckoutActivity.
 */
public class PWEGeneralHelper {
    static final String TEST_BASE_URL = "https://testpay.mellalix.in";

    private final Activity activity;

    public PWEGeneralHelper(Activity activity) {
        this.activity = activity;
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Names the framework hosting the library, found by one of its classes being present.
     */
    public static String identifyPlatform() {
        if (hasClass("io.flutter.embedding.engine.FlutterEngine")) {
            return "flutter";
        } else if (hasClass("com.facebook.react.ReactActivity")) {
            return "react_native";
        }
        return "android";
    }

    private static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * dev points at the development server, whose address is the system property
     * "pwe.dev_base_url".
     */
    public String getPweAPIBaseURL(String pay_mode) {
        if ("test".equals(pay_mode)) {
            return TEST_BASE_URL;
        } else if ("dev".equals(pay_mode)) {
            return System.getProperty("pwe.dev_base_url", "http://localhost:8080");
        }
        return PWEStaticDataModel.REST_BASE_URL;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
