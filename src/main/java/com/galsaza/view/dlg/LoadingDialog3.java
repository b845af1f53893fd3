/*
 * A no-title loading dialog built by DialogViews.loadingPanel, whose message line can be set
 * through either setMessage or setLoadingText.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/** A dialog with a spinning progress circle and an optional message under it. */
public class LoadingDialog3 extends Dialog {

    private final TextView messageView;

    public LoadingDialog3(Context context) {
        // Theme 0 lets Dialog fall back to the context's default dialog theme.
        this(context, 0);
    }

    public LoadingDialog3(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageView = DialogViews.loadingPanel(this);
    }

    public void setMessage(String message) {
        DialogViews.setText(messageView, message);
    }

    public void setLoadingText(String text) {
        setMessage(text);
    }
}
