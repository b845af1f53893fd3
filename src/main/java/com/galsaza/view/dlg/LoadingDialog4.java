/*
 * Shows a modal loading dialog with an optionally spinning icon, a message and an optional
 * countdown that closes it. The setters only store values in fields. onCreate looks up the views,
 * and every show() pushes the stored fields onto those views, starts the spin and restarts any
 * prepared timer. dismiss() clears the animation and discards the timer, so a countdown has to be
 * prepared again before the next show(). The back key is consumed, so the dialog closes only
 * through dismiss(), the timer, or an outside touch when that is enabled.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import config.ThemeColors;

public class LoadingDialog4 extends Dialog {
    private Context context;
    private ImageView loadingView;
    private TextView messageView;
    private RelativeLayout contentLayout;

    private CountDownTimer timer;

    /**
     * These are the defaults until the setters replace them. A zero contentHeight or contentWidth
     * leaves the layout's own size, and a zero iconResId keeps the layout's own image.
     */
    private int backgroundColor = ThemeColors.baseBackgroundColor;
    private Resources resources = WAApplication.instance.getResources();
    private String message = "";
    private int textColor = ThemeColors.dialogTextColor;
    private int iconResId = 0;
    private int contentHeight = 0;
    private int contentWidth = 0;
    private boolean autoRotate = true;
    private boolean cancelable = true;
    private boolean iconVisible = true; 

    public LoadingDialog4(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
    /**
     * Stores cancelable, which onCreate reads to choose the touch-outside behaviour.
     */
    public LoadingDialog4(Context context, boolean cancelable, int theme) {
        super(context, theme);
        this.context = context;
        this.cancelable = cancelable;
    }

    /**
     * Has an effect only once startCountdown or startCountdownWithListener has built a timer.
     * Cancelling before start() makes the count begin again from its full length.
     */
    public void restartTimer() {
        if (timer != null) {
            timer.cancel();
            timer.start();
        }
    }

    /**
     * Builds the timer but does not start it; show() starts it through restartTimer. While a timer
     * exists, later calls are ignored, so new values need cancelTimer first. CountDownTimer reads
     * the first argument as the total length in milliseconds and the second as the tick interval.
     */
    public void startCountdown(final int seconds, final int countdownInterval) {
        if (timer == null)
            timer = new CountDownTimer(seconds, countdownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // When the count runs out, the dialog closes itself, and dismiss() in turn
                    // cancels and drops this timer.
                    dismiss(); 
                }
            };
    }
    
    /**
     * Works like startCountdown, but forwards each tick and the finish to the listener before
     * closing. The listener is called without a null check, so it must be non-null.
     */
    public void startCountdownWithListener(final int seconds, final int countdownInterval, final CountdownListener listener) {
        if (timer == null)
            timer = new CountDownTimer(seconds, countdownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    listener.onTick(millisUntilFinished);
                }
                @Override
                public void onFinish() {
                    listener.onFinish();
                    dismiss(); 
                }
            };
    }

    /**
     * Nulling the field lets a later startCountdown build a new timer, and makes restartTimer do
     * nothing until then.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setAutoRotate(boolean auto) {
        autoRotate = auto;
    }
    
    public void setIconVisible(boolean show) {
        iconVisible = show;
    }
    
    public void setMessage(String msg, int color) {
        message = msg;
        textColor = color;
    }

    public void setIconResource(int iconId) {
        iconResId = iconId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_setting_account);
        if(cancelable)
            this.setCanceledOnTouchOutside(false);
        else this.setCanceledOnTouchOutside(true);
        // The views must exist before show() calls applyViews, which skips any view that is still
        // null.
        findViews();
        initWindow();
        initContent();
    }

    @Override
    public void show() {
        // super.show() runs first because it triggers onCreate on the first showing, so the views
        // exist only after it returns.
        super.show();
        applyViews();
        
        if(autoRotate)
            startRotation();
        // Restarting here makes each showing begin a fresh countdown of the full length.
        restartTimer();
    }

    /**
     * Runs on every show, so setter changes made while the dialog was hidden appear the next time
     * it opens. A blank message leaves the label's current text, but the text colour is always
     * applied.
     */
    private void applyViews() {
        if (messageView != null) {
            if (!StringUtils.isBlank(message)) {
                FontManager.setTextWithStyle(messageView, message, Typeface.NORMAL);
            }
            messageView.setTextColor(textColor);
        }
        if (loadingView != null && iconResId != 0) {
            loadingView.setImageResource(iconResId);
        }
        if (loadingView != null) {
            int visiblity = iconVisible ? View.VISIBLE : View.GONE;
            loadingView.setVisibility(visiblity);
        }
        // Both sizes must be nonzero, and setting only one leaves the layout size untouched. The
        // cast requires contentLayout's parent to be a RelativeLayout.
        if (contentLayout != null && contentHeight != 0 && contentWidth != 0) {
            android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)contentLayout
                    .getLayoutParams();
            layoutParams.height = contentHeight;
            layoutParams.width = contentWidth;
            contentLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void dismiss() {
        // stopRotation and cancelTimer both check for null, so dismissing before the first show,
        // or twice, does nothing extra.
        super.dismiss();
        stopRotation();
        cancelTimer();
    }
    
    private void startRotation() {
        RotateAnimation hyperspaceJumpAnimation;
        // Pivots at half the view's own width and height, so the icon spins around its centre. One
        // full turn takes 2500 ms, and the linear interpolator keeps the speed constant instead of
        // easing.
        hyperspaceJumpAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);

        hyperspaceJumpAnimation.setRepeatMode(Animation.INFINITE);
        hyperspaceJumpAnimation.setRepeatCount(Integer.MAX_VALUE);
        hyperspaceJumpAnimation.setDuration(2500L);
        hyperspaceJumpAnimation.setInterpolator(new LinearInterpolator());
        loadingView.startAnimation(hyperspaceJumpAnimation);
    }

    private void stopRotation() {
        if (loadingView != null && loadingView.getAnimation() != null)
            loadingView.clearAnimation();
    }

    private void findViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.content);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        messageView = (TextView) findViewById(R.id.tv_label1);
    }

    private void initWindow() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key here stops it from closing the dialog.
        if(keyCode==KeyEvent.KEYCODE_BACK)
            return true;
        else return super.onKeyDown(keyCode, event);
    }

    private void initContent() {
        initState();
    }

    private void initState() {

    }

    /**
     * Callback for startCountdownWithListener. onTick receives the milliseconds left, and onFinish
     * runs just before the dialog dismisses.
     */
    public static abstract class CountdownListener {
        public abstract void onTick(long millisUntilFinished);
        public abstract void onFinish();
    }
}
