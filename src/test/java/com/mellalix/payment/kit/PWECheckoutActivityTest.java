package com.mellalix.payment.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PWECheckoutActivityTest {

    static PWECheckoutActivity start(String accessKey, String payMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PWECheckoutActivity.class)
                .putExtra("access_key", accessKey).putExtra("pay_mode", payMode);
        return Robolectric.buildActivity(PWECheckoutActivity.class, intent).setup().get();
    }

    @Test
    public void opensPayPageWithBridgeOnSecureWindow() {
        String[][] modes = {{"production", "https://pay.mellalix.in"}, {"test", "https://testpay.mellalix.in"}};
        for (String[] mode : modes) {
            PWECheckoutActivity activity = start("abc", mode[0]);
            WebView webView = activity.findViewById(R.id.webview_pwe_payment);
            ShadowWebView shadow = shadowOf(webView);
            assertEquals(mode[1] + "/v2/pay/abc?platform_identifier=android&os_version=Android-"
                    + Build.VERSION.RELEASE + "&sdk_version=v2_12_24", shadow.getLastLoadedUrl());
            assertTrue(webView.getSettings().getJavaScriptEnabled());
            assertTrue(shadow.getJavascriptInterface("PwePayStatus") instanceof PWECheckoutActivity.PWEPaymentStatus);
            assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        }
    }
}
