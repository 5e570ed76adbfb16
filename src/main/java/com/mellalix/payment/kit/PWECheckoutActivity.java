/*
 * Runs a hosted payment page in a WebView and hands its outcome back to the calling activity as a
 * result Intent with "result" and "payment_response" extras. onCreate reads access_key and
 * pay_mode from the launching Intent and validates them. It then registers the PwePayStatus
 * JavaScript bridge and loads a checkout URL built from the base URL for pay_mode. The page
 * reports outcomes through the bridge, which maps them to a result code and finishes. Error
 * dialogs, back-press cancellation through a form POST, and UPI or external-browser hand-offs from
 * the WebViewClient are the other ways out, all sharing the access_key, pay_mode and base_url
 * fields set during onCreate.
 */
package com.mellalix.payment.kit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import datamodels.PWEStaticDataModel;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PWECheckoutActivity extends AppCompatActivity {

    WebView webview_pwe_payment;
    /**
     * access_key stays empty and pay_mode stays "production" only when the Intent has no extras;
     * otherwise getParameters overwrites both, possibly with null. base_url holds
     * PWEStaticDataModel.REST_BASE_URL until loadPaymentPage replaces it.
     */
    String access_key = "", pay_mode = "production", base_url = PWEStaticDataModel.REST_BASE_URL;
    /**
     * While false, onBackPressed ignores WebView history and always asks the user to confirm
     * cancelling.
     */
    boolean isBackRedirection = false;
    private PWEGeneralHelper generalHelper;
    /**
     * The most recently shown error dialog; showErrorDialog dismisses it before storing a new one.
     */
    private AlertDialog errorAlertDialog;
    /**
     * client_error and client_error_description hold the title and text for the validation dialog.
     * upiPackageName is written as a side effect of extractBajajUpiUrl and read right after that
     * call. error_json_response keeps the last raw payload given to onErrorResponse.
     */
    private String client_error = "", client_error_description = "", upiPackageName = "", error_json_response="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwecoupons);
        // Sets FLAG_SECURE on the window before any content loads, so the payment page cannot
        // appear in screenshots or screen recordings.
        disableScreenRecording();

        generalHelper = new PWEGeneralHelper(this);

        // Without a connection no views are set up, and the only way out is the error dialog,
        // whose button finishes with error_server_error.
        if (PWEGeneralHelper.isInternetAvailable(this)) {
            initViews();
            // Must run before validatePaymentParameters and loadPaymentPage, which both read the
            // fields it sets.
            getParameters();

            // Returning true marks every console message from the page as handled, so the WebView
            // does not log them itself.
            webview_pwe_payment.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return true;
                }
            });

            PWEWebViewClient pweWebViewClient = new PWEWebViewClient();
            webview_pwe_payment.setWebViewClient(pweWebViewClient);

            // The bridge is added only for valid parameters, and before loadUrl, so the first page
            // loaded can already reach PwePayStatus.
            if (validatePaymentParameters()) {
                initializeJavaScriptInterfaces();
                loadPaymentPage(webview_pwe_payment, access_key);
            } else {
                showErrorDialog(client_error, client_error_description, "retry_fail_error");
            }
        } else
            showErrorDialog(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.NO_INTERNET_CONNECTION_TEXT, "error_server_error");
    }

    private void initializeJavaScriptInterfaces() {
        addJavaScriptInterface(new PWEPaymentStatus(), "PwePayStatus");
    }

    /**
     * Returns false if access_key is empty or pay_mode is not one of prod, production, test or
     * dev. client_error_description keeps only the last failing field, so with both invalid it
     * reads " pay_mode ". A null access_key throws inside the first check, and the catch marks it
     * invalid in the same way.
     */
    private boolean validatePaymentParameters() {
        boolean isValid = true;
        client_error = "Invalid Parameter";
        try {
            if (access_key.equals("") || access_key.isEmpty() || access_key == null) {
                isValid = false;
                client_error_description = " access_key ,";
            }
        } catch (Exception | Error ex) {
            isValid = false;
            client_error_description = " access_key ,";
        }

        try {
            if (pay_mode == null || (!pay_mode.equals("prod") && !pay_mode.equals("production") && !pay_mode.equals("test") && !pay_mode.equals("dev"))) {
                isValid = false;
                client_error_description = " pay_mode ";
            }
        } catch (Exception | Error ex) {
            isValid = false;
            client_error_description = " pay_mode ";
        }

        return isValid;
    }

    /**
     * Errors here raise a dialog, but onCreate still goes on to validatePaymentParameters, whose
     * dialog for the same fault then takes the place of this one.
     */
    private void getParameters() {
        Bundle extras = getIntent().getExtras();
        // With no extras the field defaults remain, and the empty access_key is then rejected by
        // validatePaymentParameters.
        if (extras != null) {
            try {
                // getString returns null for a missing key. A null pay_mode then throws
                // NullPointerException at the equals check and lands in the generic catch below.
                access_key = extras.getString("access_key");
                pay_mode = extras.getString("pay_mode");

                if (access_key == null || access_key.isEmpty()) {
                    throw new IllegalArgumentException("access_key is null or empty");
                }

                if (!pay_mode.equals("prod") && !pay_mode.equals("production") && !pay_mode.equals("test") && !pay_mode.equals("dev")) {
                    throw new IllegalArgumentException("Invalid pay_mode");
                }
            } catch (IllegalArgumentException e) {
                client_error_description = e.getMessage();
                showErrorDialog(client_error, client_error_description, "retry_fail_error");
            } catch (Exception | Error e) {
                client_error_description = "Unable to parse parameters: " + e.getMessage();
                showErrorDialog(client_error, client_error_description, "retry_fail_error");
            }
        }
    }

    private void initViews() {
        webview_pwe_payment = findViewById(R.id.webview_pwe_payment);
        WebSettings webSettings = webview_pwe_payment.getSettings();
        // JavaScript must be on for the page to call the PwePayStatus bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        webview_pwe_payment.setHapticFeedbackEnabled(false);
        // Lets page script open new windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //Removes text selection (copy, paste, select all etc) on webview
        webview_pwe_payment.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //Disable long press on webview
                return true;
            }
        });

    }

    private void addJavaScriptInterface(Object javascriptInterface, String interfaceName) {
        webview_pwe_payment.addJavascriptInterface(javascriptInterface, interfaceName);
    }

    /**
     * Example: base + "/v2/pay/" + access_key +
     * "?platform_identifier=…&os_version=Android-14&sdk_version=v2_12_24". appendQueryParameter
     * encodes each value; the access_key is joined into the path as given.
     */
    private void loadPaymentPage(WebView webView, String access_key) {
        String platform_identifier = PWEGeneralHelper.identifyPlatform();
        // The resolved base URL is stored in the field, because isGatewayPage and
        // sendUserCancelRequest read it later.
        base_url = generalHelper.getPweAPIBaseURL(pay_mode);

        final String androidVersion = Build.VERSION.RELEASE;

        Uri uri = Uri.parse(base_url + "/v2/pay/" + access_key);
        Uri.Builder builder = uri.buildUpon();

        builder.appendQueryParameter("platform_identifier", platform_identifier)
                .appendQueryParameter("os_version", "Android-" + androidVersion)
                .appendQueryParameter("sdk_version", "v2_12_24");

        String url = builder.build().toString();

        webView.loadUrl(url);

    }

    /**
     * A null or missing key gives the fallback. JSONObject.optString on its own would turn a JSON
     * null into the string "null".
     */
    public static String optString(JSONObject json, String key, String fallback) {
        if (json.isNull(key)) {
            return fallback;
        } else {
            return json.optString(key, fallback);
        }
    }

    /**
     * "success" wins over "status" whenever it is present. If neither key exists, or getString
     * fails, the result is empty and handleTransactionStatus falls to its default. Example:
     * {"success":"false","status":"x"} gives "false".
     */
    private String getTransactionStatus(JSONObject jsonObject) {
        String transactionStatus = "";
        try {

            if (jsonObject.has("success")) {
                transactionStatus = jsonObject.getString("success");
            } else {
                transactionStatus = jsonObject.getString("status");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return transactionStatus;
    }

    /**
     * Only success and pending give RESULT_OK; every other status gives RESULT_CANCELED. The raw
     * JSON string is passed through unchanged as payment_response. Example: {"status":"dropped"}
     * yields user_cancelled with RESULT_CANCELED.
     */
    private void handleTransactionStatus(JSONObject jsonObject, String json) {
        String transactionStatus = getTransactionStatus(jsonObject);
        String result = "";

        int resultCode = Activity.RESULT_CANCELED;

        switch (transactionStatus) {
            case "success":
                result = "payment_successfull";
                resultCode = Activity.RESULT_OK;
                break;

            case "pending":
                result = "payment_pending";
                resultCode = Activity.RESULT_OK;
                break;

            case "userCancelled":
            case "dropped":
                result = "user_cancelled";
                break;

            case "bounced":
                result = "trxn_not_allowed";
                break;

            // Matches, for example, a payload whose "success" field is false.
            case "false":
                result = "txn_session_timeout";
                break;
            case "failed":
                result = "payment_failed";
                break;
            case "failure":
                result = "payment_failed";
                break;

            default:
                // Unknown statuses are reported as failed
                result = "payment_failed";
                break;
        }

        sendResponseToMerchant(result, json, resultCode);
    }

    /**
     * Wraps the title and message as {"error":…,"error_msg":…} and always finishes with
     * RESULT_CANCELED. The caller picks the result string, such as trxn_not_allowed or
     * error_server_error.
     */
    protected void sendFailedResponseMerchant(String error, String error_msg, String result) {
        int resultCode = Activity.RESULT_CANCELED;
        JSONObject errorResponse = new JSONObject();
        try {
            errorResponse.put("error", error);
            errorResponse.put("error_msg", error_msg);
        } catch (JSONException e) {
        }

        String errorJson = errorResponse.toString();

        sendResponseToMerchant(result, errorJson, resultCode);
    }

    /**
     * Every outcome path ends here, so the caller always receives the same two extras whatever the
     * cause.
     */
    private void sendResponseToMerchant(String result, String json, int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("payment_response", json);
        setResult(resultCode, intent);
        finish();
    }

    public class PWEPaymentStatus {

        /**
         * Called by page JavaScript on a background thread; handling is posted to the UI thread
         * because it calls setResult and finish. Input that is not valid JSON, or a call made while
         * the view shows a page off the gateway's host, is ignored and the activity stays open.
         */
        @JavascriptInterface
        public void onResponse(String value) {

            try {

                JSONObject jsonObject = new JSONObject(value);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The host is read when the posted task runs on the UI thread, because
                        // WebView.getUrl must be called there.
                        if (isGatewayPage())
                            handleTransactionStatus(jsonObject,value);

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Only a payload whose "success" equals "false" ends the checkout, after a 3000 ms delay and
         * if the view then shows a gateway page; any other payload is stored and otherwise ignored.
         */
        @JavascriptInterface
        public void onErrorResponse(String value) {

            // Stored before parsing, so a payload that is not valid JSON is kept as well.
            error_json_response = value;

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(value);

                String success = jsonObject.optString("success");
                if (success.equals("false")) {
                    // The title comes from "description" and the text from "message", and each
                    // falls back when absent or null.
                    String error_title = optString(jsonObject, "description", "Transaction failed");
                    String error_desc = optString(jsonObject, "message", PWEStaticDataModel.ERROR_DESC_STR);

                    // This method is called from a JavaScript bridge thread, which has no Looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isGatewayPage())
                                sendFailedResponseMerchant(error_title, error_desc, "trxn_not_allowed");

                        }
                    }, 3000);


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    //Redirection webviewClient
    private class PWEWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                String url = request.getUrl().toString();

                if (PWEGeneralHelper.isNullOrEmpty(url)) {
                    Log.e("Exception", "URL is null or empty.");
                    return false;
                }

                // Links to the host mellalix.in exactly (subdomains excluded) open in the external
                // browser instead of the WebView.
                if (isMellalixUrl(url)) {
                    try {
                        openInExternalBrowser(url);
                        return true;
                    } catch (Exception e) {
                        Log.e("Exception", e.getMessage());
                        return false;
                    }
                }

                // A null package name is passed as empty, which makes handleUPIRedirection show a
                // chooser instead of targeting one app.
                if (url.startsWith("upi://")) {
                    String packageName = extractPackageName(url);
                    if (PWEGeneralHelper.isNullOrEmpty(packageName)) {
                        handleUPIRedirection(url, "");
                    } else {
                        handleUPIRedirection(url, packageName);
                    }
                    return true;
                } else if (url.contains("&package_name=")) {
                    String packageName = extractPackageName(url);

                    if (!PWEGeneralHelper.isNullOrEmpty(packageName)) {

                        handleUPIRedirection(url, packageName);
                        return true;

                    }

                } else if (url.startsWith("intent")) {
                    // Returns the rewritten upi link and sets upiPackageName as a side effect, and
                    // that field is read immediately after.
                    String upiUrl = extractBajajUpiUrl(url);

                    if (upiUrl != null) {
                        handleUPIRedirection(upiUrl, upiPackageName);
                        return true;
                    } else {
                        Log.e("Exception", "Failed to extract UPI URL");
                    }
                }
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            }
            return false;
        }
    }

    private boolean isMellalixUrl(String url) {
        try {
            String host = Uri.parse(url).getHost();
            // A URL without a host gives a null host, and equalsIgnoreCase(null) returns false.
            return "mellalix.in".equalsIgnoreCase(host);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            return false;
        }
    }

    // The bridge is registered on the view, so pages on other hosts that it navigates to can call
    // it too; only the host of base_url may report a result. Call on the UI thread.
    private boolean isGatewayPage() {
        // String.valueOf turns a null current URL into "null", which parses to no host, so the
        // comparison returns false instead of throwing.
        String host = Uri.parse(String.valueOf(webview_pwe_payment.getUrl())).getHost();
        return Uri.parse(base_url).getHost().equalsIgnoreCase(host);
    }

    /**
     * Any failure, such as no app handling the URL, is rethrown as RuntimeException.
     * shouldOverrideUrlLoading then returns false and the WebView loads the link itself.
     */
    private void openInExternalBrowser(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
            throw new RuntimeException("Error: " + e.getMessage());
        }
    }

    private String extractBajajUpiUrl(String intentUrl) {
        String upiUrl = "";
        try {
            if (intentUrl.startsWith("intent")) {
                int packageIndex = intentUrl.lastIndexOf(";package=");
                int browserFallbackIndex = intentUrl.lastIndexOf(";S.browser_fallback_url=");
                upiPackageName = intentUrl.substring(packageIndex + ";package=".length(), browserFallbackIndex);
                String intentUrlSubstring = intentUrl.split("#Intent")[0];
                upiUrl = intentUrlSubstring.replace("intent", "upi");
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            upiUrl = null;
        }
        return upiUrl;
    }

    /**
     * Returns null when the parameter is absent or the URI cannot be queried; getQueryParameter
     * also decodes the value.
     */
    private String extractPackageName(String url) {
        try {
            Uri uri = Uri.parse(url);
            return uri.getQueryParameter("package_name");
        } catch (Exception e) {
            Log.e("Exception", "Error extracting package name: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * An empty package name opens a system chooser titled "Pay with…". A named package is launched
     * directly, and if it is not installed the exception is only logged, so the user stays on the
     * page.
     */
    private void handleUPIRedirection(String url, String packageName) {
        try {
            Intent upiIntent = new Intent();
            upiIntent.setAction(Intent.ACTION_VIEW);
            upiIntent.setData(Uri.parse(url));

            if (!TextUtils.isEmpty(packageName)) {
                upiIntent.setPackage(packageName);
                startActivity(upiIntent);
            } else {
                Intent chooserIntent = Intent.createChooser(upiIntent, "Pay with...");
                startActivity(chooserIntent);
            }
        } catch (Exception e) {
            Log.e("Exception :", e.toString());
        }
    }

    /**
     * Posts access_key, status 1 and an empty cancellation_reason to base_url +
     * "/webservice/retryCancelled". The trailing "/" is needed because Retrofit rejects base URLs
     * without it. On Android, Retrofit delivers callbacks on the main thread, so they can show UI.
     * A body ends the checkout, an HTTP error only shows a toast, and a network failure reopens
     * the confirmation dialog so the user can retry.
     */
    private void sendUserCancelRequest() {
        Retrofit retrofit = PWERetrofitclient.getClient(base_url + "/webservice/");
        PWERetrofitApiService service = retrofit.create(PWERetrofitApiService.class);

        Call<String> call = service.userCancelRequest(access_key, 1, "");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {
                    handleUserCancelResponse(response.body());
                } else {
                    Toast.makeText(PWECheckoutActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("Exception", t.getMessage());
                showUserConfirmationDialog("Failed", "Please check your internet connection.");
            }
        });
    }

    /**
     * If final_response is missing or cannot be parsed, payment_response is empty; the activity
     * still finishes as user_cancelled with RESULT_CANCELED.
     */
    private void handleUserCancelResponse(String responseString) {
        String final_response = "";
        try {
            JSONObject resultObject = new JSONObject(responseString);
            final_response = resultObject.optString("final_response", "");
        } catch (JSONException e) {
            Log.e("Exception", e.getMessage());
        }

        sendResponseToMerchant("user_cancelled", final_response, Activity.RESULT_CANCELED);

    }

    /**
     * Used both to confirm cancelling and to report a failed cancel request. "OK" only closes the
     * dialog, while the underlined cancel link sends the cancel request. Back presses and outside
     * taps cannot dismiss it.
     */
    protected void showUserConfirmationDialog(String errorTitle, String errorDesc) {

        AlertDialog.Builder builder = new AlertDialog.Builder(PWECheckoutActivity.this, R.style.CustomAlertDialog);

        View mainView = LayoutInflater.from(PWECheckoutActivity.this).inflate(R.layout.pwe_error_dialog, null);

        builder.setView(mainView);

        builder.setCancelable(false);

        TextView text_error_title = mainView.findViewById(R.id.text_error_title);
        TextView text_error_desc = mainView.findViewById(R.id.text_error_desc);

        final Button btn_alert_ok = mainView.findViewById(R.id.btn_alert_ok);
        TextView btn_alert_cancel = mainView.findViewById(R.id.btn_alert_cancel);

        btn_alert_cancel.setPaintFlags(btn_alert_cancel.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);

        final AlertDialog userCancelAlertDialog;
        try {
            // If the dialog cannot be shown, for example because the activity window is gone, the
            // checkout ends with error_server_error instead.
            userCancelAlertDialog = builder.create();
            userCancelAlertDialog.show();
        } catch (Exception ex) {
            sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
            return;
        }

        text_error_title.setText(errorTitle);
        text_error_desc.setText(errorDesc);

        btn_alert_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userCancelAlertDialog.dismiss();
            }
        });

        btn_alert_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes at once while the request runs; its outcome arrives later in
                // the callbacks of sendUserCancelRequest.
                sendUserCancelRequest();
                userCancelAlertDialog.dismiss();
            }
        });

    }

    /**
     * The only button, relabelled "Try Again", finishes the checkout. It returns the given title
     * and description as the error payload, together with the given result string.
     */
    protected void showErrorDialog(String errorTitle, String errorDesc, String result) {

        AlertDialog.Builder builder = new AlertDialog.Builder(PWECheckoutActivity.this, R.style.CustomAlertDialog);

        View mainView = LayoutInflater.from(PWECheckoutActivity.this).inflate(R.layout.pwe_error_dialog, null);

        builder.setView(mainView);

        builder.setCancelable(false);

        TextView text_error_title = mainView.findViewById(R.id.text_error_title);
        TextView text_error_desc = mainView.findViewById(R.id.text_error_desc);

        final Button btn_alert_ok = mainView.findViewById(R.id.btn_alert_ok);
        TextView btn_alert_cancel = mainView.findViewById(R.id.btn_alert_cancel);

        btn_alert_ok.setText("Try Again");
        // INVISIBLE rather than GONE keeps the cancel link's space in the layout.
        btn_alert_cancel.setVisibility(View.INVISIBLE);

        final AlertDialog alertDialog;
        try {
            alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception ex) {
            sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
            return;
        }
        // Only the latest error dialog stays, so none is left open when "Try Again" finishes.
        if (errorAlertDialog != null)
            errorAlertDialog.dismiss();
        errorAlertDialog = alertDialog;

        text_error_title.setText(errorTitle);
        text_error_desc.setText(errorDesc);

        btn_alert_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFailedResponseMerchant(errorTitle, errorDesc, result);
                alertDialog.dismiss();
            }
        });

    }


    private void disableScreenRecording() {
        try {
            // Any failure is swallowed so that onCreate carries on without the secure flag.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception | Error ex) {

        }
    }

    /**
     * Back never finishes the activity directly. Unless isBackRedirection is set and history
     * exists, it asks for confirmation, and only the cancel link in that dialog ends the checkout,
     * through the server request.
     */
    @Override
    public void onBackPressed() {
        if (isBackRedirection && webview_pwe_payment.canGoBack()) {
            webview_pwe_payment.goBack(); // go back to previous webpages
        } else
            showUserConfirmationDialog("Cancel Transaction", "Are you sure you want to cancel this transaction?");

    }

}
