/*
 * Fragment page that shows Wi-Fi connection help as a web page inside a WebView. onCreateView
 * inflates the layout once and caches it in rootView, then loadEntries finds the WebView and sets
 * up the title bar. onResume loads the help address into that WebView only on the first resume,
 * guarded by loaded. goBack pops this page through FragmentNavigator.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/**
 * 显示WIFI配置帮助信息(H5)
 */
public class FragWiFiConnectHelperH5 extends FragDirectLinkBase {
    /**
     * 控制webview显示帮助
     */
    WebView webView;
    /**
     * Set on the first onResume, so later resumes keep the page already shown instead of reloading
     * it.
     */
    boolean loaded = false;
    Resources resources;
    View rootView = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("EZLINK", "FragWiFiConnectHelperH5 onCreate");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();

        // The view is built once; later onCreateView calls return the same rootView and the same
        // WebView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_wificonnect_helperh5, null);
            // loadEntries must run here because it assigns webView, which loadHelpPage uses on
            // resume.
            loadEntries();

            initData();

            initPageView(rootView);

            initListeners();
        }
        return rootView;
    }

    public void loadEntries() {
        webView = rootView.findViewById(R.id.webview_help);
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Help").toUpperCase());

        setLeftButtonVisible(rootView, false);

        //顶部的refresh按钮
        setRefreshButtonVisible(rootView, true);
    }

    public void initData() {
    }

    public void initListeners() {
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            loaded = true;
            loadHelpPage();
        }
    }

    @Override
    public void goBack() {
        super.goBack();

        // getActivity returns null when the fragment is not attached, and popping is skipped in
        // that case.
        if (getActivity() != null) {
            FragmentNavigator.popBack(getActivity());

        }
    }

    private void loadHelpPage() {
        String addr =  SkinHelper.lookupString("http_wifi_connect_helper");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(addr);
    }



}
