/*
 * Hosts the account login: it either loads the authorization page from UrlConfig in a WebView or,
 * when showCenter is set, replaces itself with FragTuneInCenter in the current tab.
 * LoginWebViewClient checks every navigation. A URL with a code query parameter hands that code to
 * the LoginPresenter, and one with error=access_denied closes the screen. The presenter answers
 * through the LoginView methods. A profile goes on to the LoginCallback. A refresh request retries
 * once with the stored refresh token, and any later failure reaches the callback as onLoginFailed.
 * setCallback, setShowCenter and setPageIndex need to be called before initListener runs, and
 * setCallback before any result arrives.
 */
package com.zentalia.tuneIn.view.account;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentalia.library.R;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.model.ProfileResponse;
import com.zentalia.tuneIn.presenter.LoginPresenter;
import com.zentalia.tuneIn.utils.LocationHelper;
import com.zentalia.tuneIn.utils.StringUtils;
import com.zentalia.tuneIn.utils.TuneInUtils;
import com.zentalia.tuneIn.utils.FragmentUtils;
import com.zentalia.tuneIn.utils.UrlConfig;
import com.zentalia.tuneIn.view.account.contract.LoginView;
import com.zentalia.tuneIn.view.login.LoginCallback;
import com.zentalia.tuneIn.view.page.FragTuneInCenter;

public class FragmentTuneInLogin extends BaseFragment implements LoginView {
    private LoginCallback callback;
    private WebView webView;
    private LoginPresenter tokenStore;
    private static String TAG = "FragmentTuneInLogin";
    /**
     * Counts refresh attempts: onTokenRefresh allows one, and nothing in this class sets it back
     * to zero.
     */
    private int refreshRetries = 0;
    private boolean showCenter;
    private int tabIndex;

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public void setShowCenter(boolean showCenter) {
        this.showCenter = showCenter;
    }

    @Override
    public void setPageIndex(int page){
        this.tabIndex = page;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_tunein_login;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        // The last known location is saved before the presenter exists, so it is stored before any
        // token request can start.
        Location lastLocation = LocationHelper.getInstance(getActivity()).getLastLocation();
        TuneInUtils.saveLocation(getActivity(), lastLocation);
        tokenStore = new LoginPresenter(getActivity(), this);
        webView = rootView.findViewById(R.id.tunein_login_wv);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are turned on for the login page; the SuppressLint above
        // covers the JavaScript lint warning.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        // Every navigation passes through LoginWebViewClient, which is where the login code or a
        // denial is caught.
        webView.setWebViewClient(new LoginWebViewClient());
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // With showCenter set, the web login is skipped entirely, and tabIndex picks the tab
        // container that receives the center page.
        if (!showCenter){
            Log.i(TAG, "initData url=" + UrlConfig.getAlexaAuthUrl());
            webView.loadUrl(UrlConfig.getAlexaAuthUrl());
        }else {
            FragTuneInCenter logined = new FragTuneInCenter();
            logined.setPageIndex(tabIndex);
            FragmentUtils.replaceFragment(getActivity(), tabIndex, logined,true);
        }

    }

    final class LoginWebViewClient extends WebViewClient {
        String accessDeniedParam = "error=access_denied";
        String codeParam = "code";

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "onPageStarted");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i(TAG, "onPageFinished");
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.i(TAG, "onReceivedError：" + errorCode + ", description: " + description + ", failingUrl : " + failingUrl);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading:" + url);
            if (url.contains("tunein://")) {
                return true;
            }
            // This is only a substring test, so the loop still needs a parameter named exactly
            // code. For ...?state=x&code=abc it passes abc on, while ...?auth_code=abc finds no
            // match and loads normally. access_denied is checked only when no code= appears.
            if (url.contains(codeParam + "=")) {
                Uri uri = Uri.parse(url);
                for (String key : uri.getQueryParameterNames()) {
                    if (key.equals(codeParam)) {
                        String code = uri.getQueryParameter(codeParam);
                        handleLoginCode(code);
                        return true;
                    }
                }
            } else if (url.contains(accessDeniedParam)) {
                Log.i(TAG, "用户取消");
                cancelLogin();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private void handleLoginCode(String code) {
        // An empty code shows an error toast and sends no token request.
        if (!StringUtils.isEmpty(code)) {
            tokenStore.requestToken(code);
        } else {
            showToast("登录出现异常");
        }
    }

    @Override
    public void onLoginResult(ProfileResponse response) {
        callback.onLoginSucceeded(response);
    }

    @Override
    public void onTokenRefresh() {
        // Only the first call tries the stored refresh token. If no token is stored, or on any
        // later call, the login is reported as failed and a toast is shown.
        if (refreshRetries == 0) {
            ProfileResponse login = TuneInUtils.getToken(getActivity());
            if (login != null && login.getData() != null) {
                Log.i(TAG, "refreshTokenCallBack");
                tokenStore.requestToken(login.getData().getRefreshToken());
                refreshRetries++;
                return;
            }
        }
        callback.onLoginFailed();
        showToast("登录失败");
    }

    @Override
    public void onRequestStart() {
        showLoading("请稍后");
    }


    private void cancelLogin() {
        FragmentUtils.popOrFinish(getActivity());
    }

    @Override
    public void onFailure() {
        hideLoading();
    }
}
