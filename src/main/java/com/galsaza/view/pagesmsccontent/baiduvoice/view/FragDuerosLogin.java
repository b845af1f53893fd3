/*
 * Shows the DuerOS OAuth sign-in page in a WebView and passes the returned authorization code to
 * the next step of the setup flow. Device data and config must be set before the fragment first
 * resumes. On that first resume, startLogin shows the loading overlay and posts message 1. The
 * handler for that message either builds and loads the authorize URL or, when there is no config,
 * goes to the failure page. LoginWebViewClient watches redirects for a code query parameter and
 * hands it to handleAuthCode, which opens the token request page. The loadStarted and
 * loadFinishPending flags, shared by startLogin and the client, decide when the overlay is hidden.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.AlexaConfig;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;

public class FragDuerosLogin extends FragDuerosBase {
    /** The DuerOS sign-in page's address; a setting (system property "dueros.authorize.url"). */
    public static String authorizeUrl = System.getProperty("dueros.authorize.url", "https://openapi.baidu.com/oauth/2.0/authorize");



    TextView titleView;
    Button backButton;
    private WebView webView;
    private RelativeLayout loadingLayout = null;
    private ImageView loadingImage = null;
    private TextView loadingText = null;
    WebSettings webSettings = null;

    /**
     * Device data for the flow, set through setDataInfo. Its fromAddr chooses how the next page
     * appears: 1 replaces the fragment inside LinkDeviceAddActivity, 0 and 2 go through
     * FragmentNavigator into frameId, and any other value shows nothing.
     */
    private DuerosDataInfo dataInfo2 = null;
    /**
     * Its region and alexaUrl build the sign-in URL; when it is null, the flow goes to the failure
     * page instead.
     */
    AlexaConfig authInfo = null;
    /**
     * Created on first use in handleAuthCode to carry the authorization code forward.
     */
    DuerosLoginInfo loginInfo2 = null;

    /**
     * Message 1, sent only by startLogin, begins the sign-in. Because it is posted rather than
     * called directly, the work runs after the current onResume call has returned.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Without config no URL can be built. The app-wide loading indicator is hidden and
                // the failure page gets null config and login info.
                if (authInfo == null) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    FragDuerosLoginFailed pageLoginFailed = new FragDuerosLoginFailed();
                    pageLoginFailed.setDataInfo(dataInfo2);
                    pageLoginFailed.setAlexaConfig((AlexaConfig) null);
                    pageLoginFailed.setLoginInfo((DuerosLoginInfo) null);
                    if (dataInfo2.fromAddr == 1) {
                        ((LinkDeviceAddActivity) getActivity()).replaceFragment(pageLoginFailed,true);
                    } else if (dataInfo2.fromAddr == 2) {
                        FragmentNavigator.show(getActivity(), dataInfo2.frameId, pageLoginFailed, false);
                    } else if (dataInfo2.fromAddr == 0) {
                        FragmentNavigator.show(getActivity(), dataInfo2.frameId, pageLoginFailed, false);
                    }
                } else {
                    // With region R, the built URL reads
                    // authorizeUrl?client_id=R&display=mobile&scope=basic&response_type=code&redirect_uri=,
                    // followed by alexaUrl decoded from its percent-encoded form.
                    StringBuffer sb = new StringBuffer();
                    sb.append(authorizeUrl).append("?client_id=").append(authInfo.region).append("&display=mobile&scope=basic&response_type=code" +
                            "&redirect_uri=");
                    try {
                        // If decoding throws, the exception is only printed and the URL is loaded
                        // with an empty redirect_uri.
                        sb.append(URLDecoder.decode(authInfo.alexaUrl, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    AppLog.logger.log("MUZO-UI", "Dueros Login url:  " + sb.toString());
                    webView.loadUrl(sb.toString());
                }
            } else if (msg.what == 2) {

            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login, container, false);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void setDataInfo(DuerosDataInfo dataInfo) {
        this.dataInfo2 = dataInfo;
    }

    @Override
    public void setAlexaConfig(AlexaConfig authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * Makes sign-in start only on this instance's first resume, so returning to the page does not
     * reload it.
     */
    private boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            startLogin();
            firstResume = false;
        }
    }

    /**
     * Returns without loading anything when the device data or its device item is missing. Setting
     * loadStarted here makes the first onPageStarted count as the pending load that onPageFinished
     * will close.
     */
    private synchronized void startLogin() {
        if (dataInfo2 == null || dataInfo2.deviceItem == null) return;
        loadStarted = true;
        setLoadingVisible(true);

        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void initView() {
        webView = (WebView) rootView.findViewById(R.id.id_webView);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        loadingText = (TextView) rootView.findViewById(R.id.txt_loading);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);

        loadingText.setText(SkinHelper.lookupString("adddevice_Please_wait"));
        // The cast requires the loading image's background to be an AnimationDrawable;
        // setOneShot(false) makes it loop.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        // Both flags start out false for every new view, before startLogin can set them.
        loadStarted = false;
        loadFinishPending = false;

        initPageView(rootView);
        backButton.setVisibility(View.VISIBLE);

        if (titleView != null) {
            FontManager.setTextWithStyle(titleView,
                    SkinHelper.lookupString("dueros_login"),
                    Typeface.NORMAL);
        }

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //开启 Dom storage API 功能
        webSettings.setDomStorageEnabled(true);
        //移除session 保证每次进入都是新session
        CookieSyncManager.createInstance(getContext());
        CookieManager.getInstance().removeAllCookie();

        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Without this client, the redirect carrying the code would load normally instead of being
        // caught.
        webView.setWebViewClient(new LoginWebViewClient());
    }

    /**
     * Intercepts the redirect that carries the authorization code and shows or hides the loading
     * overlay as pages load.
     */
    final class LoginWebViewClient extends WebViewClient {
        String paramName = "code";
        boolean flag = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // If startLogin already set loadStarted, this start only marks that a finish may hide
            // the overlay. Otherwise the overlay is shown, and because loadFinishPending is still
            // false, it stays up until a later page start.
            if (!loadStarted) {
                loadStarted = true;
                setLoadingVisible(true);
            } else {
                loadFinishPending = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // loadFinishPending is never reset in this class once it is true, so every later
            // finish also hides the overlay.
            if (loadFinishPending) {
                setLoadingVisible(false);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            AppLog.logger.log("MUZO-UI", "Dueros onReceivedError:");

            // A load error only hides the overlay; the page is neither retried nor replaced.
            setLoadingVisible(false);


        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLog.logger.log("DUEROS_TAG", "shouldOverrideUrlLoading url: " + url);
            // The text check only lets through URLs with "?code=" somewhere in them. A code that
            // follows another parameter, as in cb?state=1&code=x, is not caught.
            if (!url.contains("?" + paramName + "=")) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            Uri uri = Uri.parse(url);
            Set<String> set = uri.getQueryParameterNames();
            // For cb?code=abc&state=1, the names are code and state. The code value abc goes to
            // handleAuthCode, and returning true keeps the WebView from loading the redirect
            // target.
            for (String name : set) {
                if (name.equals(paramName)) {
                    String value = uri.getQueryParameter(paramName);
                    handleAuthCode(value);
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private void setLoadingVisible(boolean isVisible) {
        int visible = isVisible ? View.VISIBLE : View.GONE;

        loadingLayout.setVisibility(visible);
    }

    /**
     * Shared with LoginWebViewClient. loadStarted records that a load has begun; loadFinishPending
     * records that onPageFinished may hide the overlay.
     */
    public boolean loadStarted = false;
    public boolean loadFinishPending = false;

    @Override
    public void bindSlots() {
        // Back pops the back stack when the flow came from LinkDeviceAddActivity (fromAddr 1).
        // Otherwise it shows the ready-info page in frameId. With no activity or no device data,
        // the tap does nothing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                if (dataInfo2 == null) return;
                if (dataInfo2.fromAddr == 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    FragDuerosReadyInfo readyInfo = new FragDuerosReadyInfo();
                    readyInfo.setDataInfo(dataInfo2);
                    FragmentNavigator.show(getActivity(), dataInfo2.frameId, readyInfo, false);
                }
            }
        });
    }

    @Override
    public void initUtils() {

    }

    /**
     * Stores the code in loginInfo2 and gives device data, config and login info to
     * FragDuerosLoginRequest. That page is shown with the same fromAddr rules as the failure path
     * in the handler.
     */
    private void handleAuthCode(String code) {
        AppLog.logger.log("DUEROS_TAG", "FragDuerosLogin setCode code: " + code);

        if (loginInfo2 == null) loginInfo2 = new DuerosLoginInfo();
        loginInfo2.code = code;

        FragDuerosLoginRequest requestPage = new FragDuerosLoginRequest();
        requestPage.setDataInfo(dataInfo2);
        requestPage.setAlexaConfig(authInfo);
        requestPage.setLoginInfo(loginInfo2);

        if (dataInfo2.fromAddr == 1) {
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(requestPage,true);
        } else if (dataInfo2.fromAddr == 2) {
            FragmentNavigator.show(getActivity(), dataInfo2.frameId, requestPage, false);
        } else if (dataInfo2.fromAddr == 0) {
            FragmentNavigator.show(getActivity(), dataInfo2.frameId, requestPage, false);
        }
    }
}
