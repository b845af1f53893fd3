/*
 * Shows a title-less dialog with one tip text and one button, built from a layout resource in
 * every constructor. Callers set the tip and button text and register a one-button callback. A
 * click on the button reaches that callback through a private listener, while the dialog's own
 * onClick is left empty. The click only forwards, so closing the dialog is up to the callback.
 */
package com.tencent.ai.tvs.ui;

import sdk.res.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class TVSDialog extends Dialog implements View.OnClickListener{


    public interface IOneButtonCallBack {
        public void onClick();
    }

    public TVSDialog(@NonNull Context context) {
        super(context);
        initView();
    }

    public TVSDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView();
    }

    protected TVSDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    private TextView mTips;
    private TextView mButton;
    private IOneButtonCallBack mOneButtonCallback;

    private View.OnClickListener mOneButtonOnClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != mOneButtonCallback) {
                        mOneButtonCallback.onClick();
                    }
                }
            };

    private void initView() {
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.tvs_dialog);
        mTips = findViewById(R.id.tvs_tips_text);
        mButton = findViewById(R.id.tvs_tips_btn);
        // mOneButtonOnClickListener is already set here. Instance field initializers run before
        // the constructor body calls initView, even though they appear later in the source.
        mButton.setOnClickListener(mOneButtonOnClickListener);
    }

    public void setOneButtonListener(IOneButtonCallBack listener) {
        mOneButtonCallback = listener;
    }

    public void setButtonText(String buttonName) {
        if(null != mButton) {
            mButton.setText(buttonName);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void setTip(String text) {
        if(null != mTips) {
            mTips.setText(text);
        }
    }
}
