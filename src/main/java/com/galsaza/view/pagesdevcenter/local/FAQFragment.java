/*
 * Shows an FAQ web page inside a page with a header and a back button. The layout is inflated
 * once, but a reused root is not detached from an old parent. Every onCreateView binds the views
 * again, which reconfigures the WebView and reloads faqUrl. setupWebView sets cache and storage
 * options, installs a WebViewClient that keeps link navigation in the same WebView and a
 * WebChromeClient, then loads the page. Back goes through FragmentNavigator.goBack, and the theme
 * step does nothing.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

public class FAQFragment extends Fragment {
    private View rootView;
    private TextView titleText;

    private WebView webView;
    /**
     * Read only when setupWebView calls loadUrl.
     */
    private String faqUrl = "https://faq.example:5679/";
    /**
     * Appended to the app's cache directory to form the path used for both the web database and
     * the app cache.
     */
    private final String cachePath = "/webcache";

    private Resources resources = null;

    public FAQFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_faq, null);
        }

        // These run on every onCreateView, not only on first inflate, so a reused view is set up
        // again and the FAQ page loads again.
        bindViews();
        initListeners();
        loadContent();

        return rootView;
    }

    public void bindViews() {
        // resources is assigned here but not read anywhere else in this class.
        resources = WAApplication.instance.getResources();

        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        titleText.setText(SkinHelper.lookupString("setting_FAQ").toUpperCase());
        webView = (WebView) rootView.findViewById(R.id.webview);
        // configureCache sets the same option again, so scripts are on whichever of the two runs.
        webView.getSettings().setJavaScriptEnabled(true);
        setupWebView();
    }

    public void initListeners() {
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }

        });
    }

    public void loadContent() {
        // applyTheme is empty, so loadContent currently changes nothing.
        applyTheme();
    }

    private void applyTheme() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
        // The settings are applied before loadUrl so that they already hold for the first load.
        // configureCache calls getActivity, so the fragment must be attached.
        configureCache();
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView arg0, String arg1, String arg2,
                                     JsResult arg3) {
                arg3.confirm();
                return super.onJsAlert(arg0, arg1, arg2, arg3);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        webView.loadUrl(faqUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configureCache(){
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, and goes to the
        // network only when nothing is cached, so the page can show older content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        //DOM stuff
        webView.getSettings().setDomStorageEnabled(true);

        //Support for databases
        webView.getSettings().setDatabaseEnabled(true);

        //Database path
        String databasePath =  getActivity().getCacheDir().getPath()+cachePath;

        webView.getSettings().setDatabasePath(databasePath);

        //Application cache
        webView.getSettings().setAppCachePath(databasePath);

        // The app cache is enabled after its path is set.
        webView.getSettings().setAppCacheEnabled(true);

    }

}
