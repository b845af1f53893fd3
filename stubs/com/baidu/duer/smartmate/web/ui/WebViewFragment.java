// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the web page fragment.
package com.baidu.duer.smartmate.web.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.duer.smartmate.out.DuerDevice;

/** Shows one of the SDK's web pages, with the credentials of WebUtils. */
public class WebViewFragment extends Fragment {
    protected static final String ARG_URL = "url";

    protected DuerDevice device;

    public static WebViewFragment newInstance(String url) {
        return newInstance(url, null);
    }

    public static WebViewFragment newInstance(String url, DuerDevice device) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setUrl(url, device);
        return fragment;
    }

    protected void setUrl(String url, DuerDevice device) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        setArguments(args);
        this.device = device;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        if (url != null) {
            java.util.Map<String, String> headers = new java.util.HashMap<String, String>();
            String auth = com.baidu.duer.smartmate.web.utils.WebUtils.getAuthorization();
            if (auth != null) {
                headers.put("Authorization", auth);
            }
            webView.loadUrl(url, headers);
        }
        return webView;
    }
}
