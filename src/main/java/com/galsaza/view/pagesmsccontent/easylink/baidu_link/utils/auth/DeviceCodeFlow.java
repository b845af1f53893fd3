/*
 * Runs the device-code pairing for one device. start registers this object as the device's
 * authentication observer and connects. Once the local connection is up, it asks the device for a
 * device code pair. The returned user code is shown in an OauthDialog web page, and the page's
 * outcome is passed to the caller's callback. A connection failure or any dialog result ends with
 * cancel, which only unregisters the observer.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.auth;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;
import com.baidu.duer.smartmate.proxy.controller.AuthenticationObserver;
import android.view.Window;

public class DeviceCodeFlow implements IConnectionListener, AuthenticationObserver, OauthFlow {
    private Activity activity = null;
    private DuerDevice device = null;
    private IResponseCallback callback = null;

    /**
     * Casts data to AuthenticationMessage without a check, so any other type throws
     * ClassCastException.
     */
    @Override
    public void onDataChanaged(String state, Object data) {
        handleAuthMessage(state, (AuthenticationMessage) data);
    }

    /**
     * Null arguments make start return without calling the callback. The observer is registered
     * before connect is called, so it is already in place when the connection callbacks start the
     * pairing.
     */
    @Override
    public void start(Activity activity, DuerDevice device, IResponseCallback callback) {
        if (activity == null || device == null || callback == null) {
            return;
        }

        this.activity = activity;
        this.device = device;
        this.callback = callback;
        this.device.getControllerManager().registerAuthenticationObserver(this);
        this.device.connect(this.activity, this);
    }

    @Override
    public void cancel() {
        if (device != null) {
            device.getControllerManager().unregisterAuthenticationObserver(this);
        }
    }

    @Override
    public void onConnected() {

    }

    /**
     * The device-code request is sent only on the local connection. Its answer arrives through
     * onDeviceCodePairReturn.
     */
    @Override
    public void onLocalConnected() {
        device.getControllerManager().deviceCodePair();
    }

    /**
     * Reports DLP_CONNECT_FAIL as ordinal and name, then cancel drops the observer so no later
     * pair result reaches this flow.
     */
    @Override
    public void onConnectionFailed() {
        callback.onError(
                DuerlinkError.DLP_CONNECT_FAIL.ordinal(),
                DuerlinkError.DLP_CONNECT_FAIL.toString()
        );
        cancel();
    }

    @Override
    public void onDisconnected() {

    }

    public void handleAuthMessage(String state, AuthenticationMessage data) {

    }

    /**
     * The inner callback translates the dialog's outcome. Success is forwarded as is. Any dialog
     * error reaches the outer callback as OAUTH_FAIL, whatever its code, for example 1002 from the
     * back key or 0 from a failure URL. Both paths end with cancel.
     */
    @Override
    public void onDeviceCodePairReturn(DeviceCodePairReturnPayload payload) {
        OauthDialog dialog = new OauthDialog(activity, payload.getUserCode(), new IResponseCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                cancel();
            }

            @Override
            public void onError(long errorCode, String errorMsg) {
                callback.onError(
                        DuerlinkError.OAUTH_FAIL.ordinal(),
                        DuerlinkError.OAUTH_FAIL.toString()
                );
                cancel();
            }
        });
        dialog.show();
    }

    /**
     * Full-screen translucent dialog whose web view loads the device authorization page for one
     * user code and reports the page's result through its callback.
     */
    public static class OauthDialog extends Dialog {
        /**
         * Match-parent parameters shared by the web view and by the container added as content.
         */
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        private WebView webView;
        private FrameLayout container;
        /**
         * %s is filled with the user code by String.format in setupWebView.
         */
        private String urlTemplate = "https://openapi.baidu.com/device?code=%s&display=mobile&redirect_uri=oob";
        private IResponseCallback callback;
        private String userCode;
        private ProgressDialog progressDialog;

        public OauthDialog(@NonNull Context context,
                           String userCode, IResponseCallback callback) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
            this.userCode = userCode;
            this.callback = callback;
        }

        /**
         * A back key press reports error 1002 to the callback, then the default dialog key
         * handling still runs.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && this.callback != null) {
                callback.onError(1002, "oauth cancel");
            }
            return super.onKeyDown(keyCode, event);
        }

        /**
         * requestWindowFeature has to run before addContentView, because Android rejects window
         * feature requests once content is added. The web view is built into the container before
         * the container becomes content.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.progressDialog = new ProgressDialog(this.getContext());
            this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.progressDialog.setMessage("Loading...");
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.container = new FrameLayout(this.getContext());
            this.setupWebView();
            this.addContentView(this.container, this.layoutParams);
        }

        /**
         * The client is set before loadUrl, so the first navigations already go through
         * OauthWebViewClient. For example, a user code ABC123 puts code=ABC123 into the query.
         */
        private void setupWebView() {
            RelativeLayout webViewContainer = new RelativeLayout(this.getContext());
            this.webView = new WebView(this.getContext());
            this.webView.setVerticalScrollBarEnabled(false);
            this.webView.setHorizontalScrollBarEnabled(false);
            this.webView.getSettings().setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 1 is MIXED_CONTENT_NEVER_ALLOW, so http resources do not load inside the https page.
                this.webView.getSettings().setMixedContentMode(1);
            }
            this.webView.setWebViewClient(new OauthWebViewClient());
            this.webView.loadUrl(String.format(urlTemplate, userCode));
            this.webView.setLayoutParams(this.layoutParams);
            this.webView.getSettings().setSavePassword(false);
            webViewContainer.addView(this.webView);
            this.container.addView(webViewContainer, this.layoutParams);
        }

        private class OauthWebViewClient extends WebViewClient {

            /**
             * The success check comes first, so a URL containing both markers counts as success.
             * For either marker the method returns true, so the WebView does not load that URL,
             * and the dialog is dismissed. Other URLs get the default handling, which lets the
             * WebView load them.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = true;

                if (url.contains("result=success")) {
                    if (OauthDialog.this.callback != null) {
                        OauthDialog.this.callback.onSuccess();
                    }
                    OauthDialog.this.dismiss();
                } else if (url.contains("result=failure")) {
                    if (OauthDialog.this.callback != null) {
                        OauthDialog.this.callback.onError(0,"oauth failure");
                    }
                    OauthDialog.this.dismiss();
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }
}
