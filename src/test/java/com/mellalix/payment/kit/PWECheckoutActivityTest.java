package com.mellalix.payment.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import datamodels.PWEStaticDataModel;

@RunWith(RobolectricTestRunner.class)
public class PWECheckoutActivityTest {

    static PWECheckoutActivity start(String accessKey, String payMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PWECheckoutActivity.class)
                .putExtra("access_key", accessKey).putExtra("pay_mode", payMode);
        return Robolectric.buildActivity(PWECheckoutActivity.class, intent).setup().get();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
    }

    static void click(int id) {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
    }

    static void assertResult(Activity activity, int code, String result, String response) {
        assertTrue(activity.isFinishing());
        assertEquals(code, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(result, data.getStringExtra("result"));
        assertEquals(response, data.getStringExtra("payment_response"));
    }

    /** Calls the registered PwePayStatus from another thread, as the page's script does. */
    static void fromPage(PWECheckoutActivity activity, boolean error, String json) throws InterruptedException {
        WebView webView = activity.findViewById(R.id.webview_pwe_payment);
        PWECheckoutActivity.PWEPaymentStatus status =
                (PWECheckoutActivity.PWEPaymentStatus) shadowOf(webView).getJavascriptInterface("PwePayStatus");
        Thread bridge = new Thread(() -> {
            if (error) status.onErrorResponse(json);
            else status.onResponse(json);
        });
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as a device would while a reply comes. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Back, then the confirmation's cancel link, as a user cancels. */
    static void cancel(PWECheckoutActivity activity) {
        activity.onBackPressed();
        click(R.id.btn_alert_cancel);
    }

    static PWECheckoutActivity startDev(MockWebServer server) {
        System.setProperty("pwe.dev_base_url", server.url("/").toString().replaceAll("/$", ""));
        return start("abc", "dev");
    }

    static boolean openLink(PWECheckoutActivity activity, String url) {
        WebView webView = activity.findViewById(R.id.webview_pwe_payment);
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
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

    @Test
    public void invalidParametersEndAsRetryFailError() {
        String[][] cases = {{"", "production", " access_key ,"}, {"abc", "live", " pay_mode "}};
        for (String[] c : cases) {
            PWECheckoutActivity activity = start(c[0], c[1]);
            assertEquals("Invalid Parameter", dialogText(R.id.text_error_title));
            click(R.id.btn_alert_ok);
            assertResult(activity, Activity.RESULT_CANCELED, "retry_fail_error",
                    "{\"error\":\"Invalid Parameter\",\"error_msg\":\"" + c[2] + "\"}");
        }
    }

    @Test
    public void noNetworkEndsAsServerError() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        PWECheckoutActivity activity = start("abc", "production");
        assertEquals(PWEStaticDataModel.NO_INTERNET_CONNECTION_TEXT, dialogText(R.id.text_error_desc));
        click(R.id.btn_alert_ok);
        assertEquals("error_server_error", shadowOf(activity).getResultIntent().getStringExtra("result"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void pageStatusReachesMerchant() throws Exception {
        PWECheckoutActivity activity = start("abc", "production");
        fromPage(activity, false, "{\"status\":\"success\",\"txnid\":\"T1\"}");
        assertResult(activity, Activity.RESULT_OK, "payment_successfull", "{\"status\":\"success\",\"txnid\":\"T1\"}");

        activity = start("abc", "production");
        ((WebView) activity.findViewById(R.id.webview_pwe_payment)).loadUrl("https://shop.example/offer");
        fromPage(activity, false, "{\"status\":\"success\"}");
        fromPage(activity, true, "{\"success\":\"false\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachPageStatusMapsToItsResult() throws Exception {
        String[][] cases = {
                {"{\"status\":\"pending\"}", "payment_pending"},
                {"{\"status\":\"userCancelled\"}", "user_cancelled"},
                {"{\"status\":\"bounced\"}", "trxn_not_allowed"},
                {"{\"success\":\"false\",\"status\":\"success\"}", "txn_session_timeout"},
                {"{\"status\":\"failure\"}", "payment_failed"},
                {"{\"status\":\"unheard\"}", "payment_failed"},
                {"{}", "payment_failed"}};
        for (String[] c : cases) {
            PWECheckoutActivity activity = start("abc", "production");
            fromPage(activity, false, c[0]);
            int code = c[1].equals("payment_pending") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            assertResult(activity, code, c[1], c[0]);
        }
        PWECheckoutActivity activity = start("abc", "production");
        fromPage(activity, false, "not json");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageErrorEndsCheckoutThreeSecondsLater() throws Exception {
        PWECheckoutActivity activity = start("abc", "production");
        fromPage(activity, true, "{\"success\":\"false\",\"description\":null,\"message\":\"Card declined\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        JSONObject expected = new JSONObject().put("error", "Transaction failed").put("error_msg", "Card declined");
        assertResult(activity, Activity.RESULT_CANCELED, "trxn_not_allowed", expected.toString());

        activity = start("abc", "production");
        fromPage(activity, true, "{\"success\":\"true\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mellalixLinkOpensBrowserButSubdomainsStay() {
        PWECheckoutActivity activity = start("abc", "production");
        assertTrue(openLink(activity, "https://mellalix.in/terms"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://mellalix.in/terms", browser.getDataString());
        assertFalse(openLink(activity, "https://pay.mellalix.in/v2/pay/abc"));
        assertFalse(openLink(activity, "https://bank.example/3ds?txn=1"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void upiLinksStartThePaymentApp() {
        PWECheckoutActivity activity = start("abc", "production");
        String[][] cases = {
                {"upi://pay?pa=shop@bank&am=10&package_name=com.upi.app", "upi://pay?pa=shop@bank&am=10&package_name=com.upi.app"},
                {"https://bank.example/collect?pa=shop@bank&package_name=com.upi.app", "https://bank.example/collect?pa=shop@bank&package_name=com.upi.app"},
                {"intent://pay?pa=shop@bank&am=10#Intent;scheme=upi;package=com.upi.app;S.browser_fallback_url=https%3A%2F%2Fbank.example;end", "upi://pay?pa=shop@bank&am=10"}};
        for (String[] c : cases) {
            assertTrue(openLink(activity, c[0]));
            Intent upi = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, upi.getAction());
            assertEquals(c[1], upi.getDataString());
            assertEquals("com.upi.app", upi.getPackage());
        }

        assertTrue(openLink(activity, "upi://pay?pa=shop@bank&am=10"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Pay with...", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));

        assertFalse(openLink(activity, "intent://pay?pa=shop@bank#Intent;scheme=upi;end"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(openLink(activity, "upi://pay?pa=shop@bank&package_name=com.not.installed"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void userCancelReachesServerAndMerchant() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"status\":1,\"final_response\":{\"status\":\"userCancelled\"}}"));
            PWECheckoutActivity activity = startDev(server);
            activity.onBackPressed();
            assertEquals("Cancel Transaction", dialogText(R.id.text_error_title));
            click(R.id.btn_alert_ok);
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertFalse(activity.isFinishing());

            cancel(activity);
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("/webservice/retryCancelled", request.getPath());
            assertEquals("access_key=abc&status=1&cancellation_reason=", request.getBody().readUtf8());
            await(activity::isFinishing);
            assertResult(activity, Activity.RESULT_CANCELED, "user_cancelled", "{\"status\":\"userCancelled\"}");
        }
    }

    @Test
    public void cancelRefusedUnreadableOrUnreachable() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(400));
            server.enqueue(new MockResponse().setBody("<html>"));
            PWECheckoutActivity activity = startDev(server);
            cancel(activity);
            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());

            cancel(activity);
            await(activity::isFinishing);
            assertResult(activity, Activity.RESULT_CANCELED, "user_cancelled", "");

            server.shutdown();
            activity = startDev(server);
            cancel(activity);
            await(() -> "Failed".equals(dialogText(R.id.text_error_title)));
            assertEquals("Please check your internet connection.", dialogText(R.id.text_error_desc));
            assertFalse(activity.isFinishing());
        }
    }
}
