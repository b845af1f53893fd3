package com.zentalia.amazonmusic_library.view.account;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the Prime Music purchase page named by the extra "buyUrl" (https only). Nothing here
 * grants playback: whether the account may play is still decided by the service, so leaving the
 * page reports RESULT_CANCELED.
 */
public class AMVipBuy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so every way out, including the early finish, reports a cancel.
        setResult(RESULT_CANCELED);
        WebView webView = new WebView(this);
        // With a WebViewClient set, links open inside this view instead of being handed to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent() == null ? null : getIntent().getStringExtra("buyUrl");
        // A missing extra or any URL that is not https closes the page at once.
        if (url != null && url.startsWith("https://")) {
            webView.loadUrl(url);
        } else {
            finish();
        }
    }
}
