/*
 * Hosts a web login page in a WebView and picks up the signed-in user. When the profile page
 * finishes loading, a page script is run through evaluateJavascript. Its JSON result supplies
 * mobile and uuid, which go into UserPrefs before the fragment is replaced by
 * FragBaiduDirectXiPuSuccess. SSL errors, and load errors on any page other than login, send the
 * view back to the login page. Cookies are cleared each time the fragment stops, so the next visit
 * starts without a stored session.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.xiapu;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pure.discovr.R;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.prefs.UserPrefs;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLinkBase;

import org.json.JSONException;
import org.json.JSONObject;

public class FragBaiduDirectXiaPuLogin extends FragBaiduLinkBase {
    private View rootView;
    private WebView webView;
    private WebSettings webSettings;
    // Receives the profile JSON returned by the page script and stores the user's mobile and uuid
    private ValueCallback jsResultCallback = new ValueCallback() {
        @Override
        public void onReceiveValue(Object o) {
            // evaluateJavascript delivers the script's return value as JSON text. A result that is
            // not an object, or lacks either key, throws JSONException, so nothing is stored and
            // the page stays open.
            String jsonStr = (String) o;
            if (jsonStr != null) {
                AppLogger.log("XIAODUZHIJIA_LINK", " FragBaiduDirectXiaPuLogin evaluateJavascript callback received");
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String mobile = jsonObject.getString("mobile");
                    String uuid = jsonObject.getString("uuid");
                    // Both values are stored before navigating, so the success screen and later
                    // steps can read them from UserPrefs.
                    UserPrefs.setMobile(mobile);
                    UserPrefs.setUuid(uuid);
                    FragBaiduDirectXiaPuLogin.this.showSuccessPage();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_baidu_direct_xiapu_login, null);
        }
        initWebView();
        initListeners();
        initStyle();
        setupNavButtons(this.rootView);
        return this.rootView;
    }

    public void initWebView() {
        this.webView = (WebView) this.rootView.findViewById(R.id.webview);
        this.webSettings = this.webView.getSettings();
        // JavaScript must be on for the getProfileByAndroid call, and DOM storage is enabled for
        // the page's own scripts.
        this.webSettings.setJavaScriptEnabled(true);
        this.webSettings.setDomStorageEnabled(true);
        this.webSettings.setLoadWithOverviewMode(true);
        this.webSettings.setSupportZoom(true);
        this.webSettings.setBuiltInZoomControls(true);
        this.webSettings.setCacheMode(2);
        this.webView.requestFocus();
        // The client is installed before the first load, so the login page's callbacks already go
        // through it.
        this.webView.setWebViewClient(new XiaPuWebViewClient());
        this.webView.loadUrl("https://account.flnet.com/hybrid-login?client_uuid=CLIENT_UUID_PLACEHOLDER");
    }

    public void initListeners() {
    }

    public void initStyle() {
    }

    public void showSuccessPage() {
        FragmentNavigator.replaceFragment(getActivity(), R.id.activity_container, new FragBaiduDirectXiPuSuccess(), true);
    }

    private class XiaPuWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            AppLogger.log("XIAODUZHIJIA_LINK", " FragBaiduDirectXiaPuLogin WebViewXiaPuClient onPageStarted");
            // The loading indicator shows at every page start and hides in onPageFinished, so
            // redirects show and hide it once per page.
            WAApplication.instance.showLoading(FragBaiduDirectXiaPuLogin.this.getActivity(), true, null);
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            AppLogger.log("XIAODUZHIJIA_LINK", " FragBaiduDirectXiaPuLogin WebViewXiaPuClient onPageFinished url:" + url);
            WAApplication.instance.showLoading(FragBaiduDirectXiaPuLogin.this.getActivity(), false, null);
            // After login the profile page is shown; ask it for the user's profile
            if ("https://account.flnet.com/hybrid-profile".equals(url)) {
                // Posting puts the script call on the WebView's queue, so it runs after this
                // callback has returned.
                FragBaiduDirectXiaPuLogin.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        FragBaiduDirectXiaPuLogin.this.webView.evaluateJavascript("javascript:getProfileByAndroid()", FragBaiduDirectXiaPuLogin.this.jsResultCallback);
                    }
                });
            }
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            AppLogger.log("XIAODUZHIJIA_LINK", " FragBaiduDirectXiaPuLogin WebViewXiaPuClient onReceivedSslError:" + sslError.toString());
            // After logging and the default SSL handling, the login page is loaded again.
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            FragBaiduDirectXiaPuLogin.this.webView.loadUrl("https://account.flnet.com/hybrid-login?client_uuid=CLIENT_UUID_PLACEHOLDER");
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            AppLogger.log("XIAODUZHIJIA_LINK", " FragBaiduDirectXiaPuLogin WebViewXiaPuClient onReceivedError description:" + s + ", errorcode:" + i + ", failingUrl:" + s1);
            super.onReceivedError(webView, i, s, s1);
            // A load error on any other page reloads the login page; a failing login page is not
            // reloaded again.
            if (!"https://account.flnet.com/hybrid-login?client_uuid=CLIENT_UUID_PLACEHOLDER".equals(s1)) {
                FragBaiduDirectXiaPuLogin.this.webView.loadUrl("https://account.flnet.com/hybrid-login?client_uuid=CLIENT_UUID_PLACEHOLDER");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            AppLogger.log("XIAODUZHIJIA_LINK", " FragBaiduDirectXiaPuLogin WebViewXiaPuClient shouldOverrideUrlLoading url:" + url);
            // Returning false lets the WebView load every URL itself instead of handing it
            // elsewhere.
            super.shouldOverrideUrlLoading(webView, url);
            return false;
        }
    }

    public static void clearCookies(Context context) {
        // Clears every cookie in the app's WebView cookie store, not only the login site's; the
        // context argument is not used.
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public void onStop() {
        // Cookies are cleared before the base onStop, so the next login starts without a session.
        clearCookies(getActivity());
        super.onStop();
    }
}
