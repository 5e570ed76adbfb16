package com.mellalix.payment.kit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the checkout as a merchant app does, with the extras from -Daccess_key and -Dpay_mode,
 * then plays the page (-Dpage_response) or a user cancelling, and prints what comes back. Not a
 * test: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutExample {

    @Test
    public void checkout() throws Exception {
        PWECheckoutActivity activity = PWECheckoutActivityTest.start(
                System.getProperty("access_key", ""), System.getProperty("pay_mode", "dev"));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        if (shown == null) {
            WebView webView = activity.findViewById(R.id.webview_pwe_payment);
            System.out.println("Page: " + shadowOf(webView).getLastLoadedUrl());
            String pageResponse = System.getProperty("page_response");
            if (pageResponse != null) {
                PWECheckoutActivityTest.fromPage(activity, false, pageResponse);
            } else {
                activity.onBackPressed();
                AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
                PWECheckoutActivityTest.click(R.id.btn_alert_cancel);
                PWECheckoutActivityTest.await(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null
                        || ShadowAlertDialog.getLatestAlertDialog() != confirmation);
            }
        }
        if (activity.isFinishing()) {
            Intent data = shadowOf(activity).getResultIntent();
            System.out.println((shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED")
                    + " result=" + data.getStringExtra("result") + " payment_response=" + data.getStringExtra("payment_response"));
        } else if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        } else {
            System.out.println("Dialog: " + PWECheckoutActivityTest.dialogText(R.id.text_error_title)
                    + " / " + PWECheckoutActivityTest.dialogText(R.id.text_error_desc));
        }
    }
}
