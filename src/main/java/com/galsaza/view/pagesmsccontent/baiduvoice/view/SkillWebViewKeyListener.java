/*
 * Handles the back key for a FragDuerosSkillWebView's WebView. It steps back through the page
 * history, or leaves the page when no history remains.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.view.KeyEvent;
import android.view.View;

final class SkillWebViewKeyListener implements View.OnKeyListener {
    private final FragDuerosSkillWebView webFragment;

    private SkillWebViewKeyListener(FragDuerosSkillWebView webFragment) {
        this.webFragment = webFragment;
    }

    public static View.OnKeyListener create(FragDuerosSkillWebView webFragment) {
        return new SkillWebViewKeyListener(webFragment);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the back key's down event is consumed; the up event and all other keys return false
        // for default handling. The scroll flag is set to true before navigating, whether the page
        // goes back or closes.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            webFragment.updateScrollLock(true);
            if (webFragment.webView.canGoBack()) {
            	webFragment.webView.goBack();
            } else {
            	webFragment.finishPage();
            }
            return true;
        } 

        return false;
    }
}
