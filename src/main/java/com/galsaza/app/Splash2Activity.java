/*
 * Shows the launch screen: it fills a skinned layout with the launch image, bold title, shortened
 * version name and an animated logo. Then, after a 2500 ms delay on the shared handler, it either
 * reveals the sign-up panel or opens the content and device-link screens and finishes. Both
 * isSearchEnabled and shouldShowSignUp return false, so the search button is hidden, the sign-up
 * views stay null and the timed jump to the main screen is the path taken. When IoT accounts are
 * enabled, the stored refresh token is traded for a new access token in the background.
 */
package com.galsaza.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.ble.service.BleManager;
import com.menucontroller.drawermenu.library.MenuDrawer;
import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.ResourceReader;
import com.zalsabex.SkinHelper;
import com.zalsabex.StateDrawableFactory;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.log.AppLog;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.util.GsonUtil;
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.AppConfig;
import config.ThemeColors;

/**
 *
 * GalsaZa Splash2Activity<BR>
 * GalsaZa Splash2APP Splash2界面
 *
 */

public class Splash2Activity extends Activity {

    private ImageView logoView = null;
    Context launchContext;
    private TextView versionText, titleText;
    private Button searchButton;
    /**
     * Carries the delayed navigation runnable posted by setupSearchButton; onDestroy clears it.
     */
    private Handler handler = new Handler();;
    RelativeLayout signUpLayout;
    private TextView signUpText;
    private Button signInButton, continueButton;
    /**
     * Request code matched in onActivityResult for the overlay-permission result.
     */
    private final int overlayRequestCode = 1234;

    @Override
    public void onDestroy() {
        // Dropping pending callbacks stops the 2500 ms runnable from starting activities after
        // this one is destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * 初始化启动界面.
     *
     * @param savedInstanceState
     *            Activity重启时用的Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept as the Intent context for the click lambdas and openMainScreen.
        launchContext = this;
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.act_splash, null);
        String appTitle = SkinHelper.lookupString("app_title");

        setContentView(view);

        Drawable launchImage = SkinHelper.getDrawable("launchflow_launchimage_001_an");
        ImageView iv = (ImageView) findViewById(R.id.vsplash);
        iv.setImageDrawable(launchImage);

        versionText = (TextView) findViewById(R.id.vapp_version);
        searchButton = (Button) findViewById(R.id.vsplash_search);
        logoView = (ImageView) findViewById(R.id.vsplash_logo);
        titleText = (TextView) findViewById(R.id.vtxt_title);
        FontManager.setTextWithStyle(titleText, appTitle, Typeface.BOLD);

        // The sign-up views are looked up only here, so when this is false they stay null and
        // later code must null-check them.
        if (shouldShowSignUp()) {
            signUpLayout = (RelativeLayout) findViewById(R.id.layout_sign_up);
            signInButton = (Button) findViewById(R.id.btn_sign_in);
            signUpText = (TextView) findViewById(R.id.txt_sign_up);

            // The cast needs the layout text to be a plain String, not styled text.
            String signUpFullText = (String) signUpText.getText();
            String signUpKeywords = "Sign up";
            // The text must contain "Sign up"; in "No account? Sign up" start is 12 and the span
            // ends at 19.
            int start = signUpFullText.indexOf(signUpKeywords);

            SpannableString sp = new SpannableString(signUpFullText);

            // Only styles the keyword in the link colour with an underline; the navigation happens
            // through the whole TextView's click listener set in bindClickListeners.
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.linkColor);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {

                }
            };
            sp.setSpan(clickableSpan, start, start + signUpKeywords.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A transparent highlight keeps a tap from flashing a background behind the span.
            signUpText.setHighlightColor(Color.TRANSPARENT);
            signUpText.setText(sp);
        }

        String version = WAApplication.instance.getVersionName();
        // Drops the last dot-separated part, e.g. "2.3.1" becomes "2.3"; the version name must
        // contain a dot.
        String verString = version.substring(0, version.lastIndexOf("."));
        versionText.setText(verString);

        applySkin();

        // Copies three counters from MenuDrawer.Stats onto the application singleton at each
        // launch.
        WAApplication.instance.retryCount = MenuDrawer.Stats.retryCount(this);
        WAApplication.instance.errorCount = MenuDrawer.Stats.errorCount((Context) this);
        WAApplication.instance.failureCount = MenuDrawer.Stats.failureCount(this);

        setupSearchButton();
        logoView.setVisibility(View.VISIBLE);
        // Loads the logo as a GIF, keeps it in the memory cache and caches the source on disk.
        ImageLoadConfig myconfig = ImageLoadConfig
                .parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                .setAsGif(true).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
        GlideMgtUtil.loadResId(this, logoView, R.drawable.pure_searchingspeaker,
                myconfig ,null);
        bindClickListeners();
        if (AppConfig.iotAccountEnabled) {
            refreshIotToken();
        }

    }

    /**
     * Needs both a stored username and a refresh token, or it returns without a call. The service
     * answers asynchronously, possibly after this screen has moved on. Only a parsed reply with
     * code "0" replaces the stored access token, while a failure is just logged.
     */
    private void refreshIotToken() {
        String account = IOTLocalPreference.Companion.getUsername();
        String password = IOTLocalPreference.Companion.getRefreshToken();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }
        IotAccountService.Companion.getService().refreshToken(account, password, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    return;
                }
                HttpResponse response = (HttpResponse) data;
                LoginCallBack loginCallBack = GsonUtil.fromJson(response.body, LoginCallBack.class);
                // A null parse, a blank code or any code other than "0" leaves the old access
                // token in place.
                if (loginCallBack != null && !StringUtils.isBlank(loginCallBack.getCode()) && loginCallBack.getCode().equals("0")) {
                    IOTLocalPreference.Companion.setAccessToken(loginCallBack.getResult().getAccessToken());
                }
            }

            @Override
            public void onFailure(Exception error) {
                AppLog.Logger.error("IOT_SERVICE", "iotRefreshToken onFailure: " + error.getMessage());
            }
        });
    }

    private boolean isSearchEnabled() {
        return false;
    }

    /**
     * With search enabled, the user leaves the splash by tapping; otherwise the button is hidden
     * and a timer decides.
     */
    private void setupSearchButton() {
        if (isSearchEnabled()) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton
                    .setOnClickListener(v -> openMainScreen());
        } else {
            searchButton.setVisibility(View.GONE);
            // after the splash delay, show the sign-up panel or go straight to the main screen
            handler.postDelayed(() -> {
                if (shouldShowSignUp()) {
                    // signUpLayout is non-null here because onCreate assigned it under the same
                    // condition.
                    signUpLayout.setVisibility(View.VISIBLE);
                } else {
                    openMainScreen();
                }
            }, 2500);
        }
    }

    @SuppressLint("CheckResult")
    final void openMainScreen() {
        // The content screen starts first and the device-link screen second, so the link screen
        // sits on top of it in the task.
        startActivity(new Intent(launchContext, MusicContentPagersActivity.class));
        Intent easylinkIntent = new Intent(launchContext, LinkDeviceAddActivity.class);
        // Bluetooth is checked before Wi-Fi: Bluetooth on without Wi-Fi gives "no wifi", and
        // Bluetooth off gives "ble not enable" whatever the Wi-Fi state.
        if (!BleManager.isBluetoothAvailable(getApplicationContext())) {
            easylinkIntent.putExtra("LinkLoader", "ble not enable");
        } else if (isWifiConnected()) {
            easylinkIntent.putExtra("LinkLoader", "home oncreated");
        } else {
            easylinkIntent.putExtra("LinkLoader", "no wifi");
        }
        startActivity(easylinkIntent);
        // Finishing removes the splash so back does not return to it.
        finish();
    }

    /**
     * 界面进行换肤处理.
     */
    public void applySkin() {
        // Search text and its pressed-state background are applied only when search is shown; the
        // version colour is set either way.
        if (isSearchEnabled()) {
            searchButton.setText(SkinHelper.lookupString("content_Search"));

            StateDrawableFactory sdf = StateDrawableFactory
                    .getInstance(getApplicationContext());
            StateListDrawable drawable = sdf.createStateListDrawable(
                    getResources(), ResourceReader.getPackageName(),
                    "global_button_default", "global_button_highlighted");
            if (drawable != null && searchButton != null) {
                searchButton.setBackgroundDrawable(drawable);
            }
        }

        if (versionText != null) {
            versionText.setTextColor(ThemeColors.versionTextColor);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the home screen and reports the key as unhandled, leaving this activity
        // alive; other keys get default handling.
        boolean res = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            res = false;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            res = super.onKeyDown(keyCode, event);
        }

        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == overlayRequestCode) {
            // The app exits only on Android M or later when overlay permission is still missing;
            // older versions skip the check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                WAApplication.instance.exitApp();
            }
        }
    }

    private boolean isWifiConnected() {
        // Uses the connectivity service and the Wi-Fi network type, and returns true only when
        // that network is CONNECTED.
        return ((ConnectivityManager) getSystemService("connectivity"))
                .getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED;
    }

    private void bindClickListeners() {
        // Sign-in and sign-up both open the login screen, and FRAGMENT_TAG selects which form it
        // shows.
        if (AppConfig.iotAccountEnabled) {
            if (signInButton != null) {
                signInButton.setOnClickListener(v -> {
                    Intent intent = new Intent(launchContext, AccountLoginActivity.class);
                    intent.putExtra("FRAGMENT_TAG", "SIGN IN");
                    startActivity(intent);
                });
            }
            if (signUpText != null) {
                signUpText.setOnClickListener(v -> {
                    Intent intent = new Intent(launchContext, AccountLoginActivity.class);
                    intent.putExtra("FRAGMENT_TAG", "SIGN UP");
                    startActivity(intent);
                });
            }
        }
        if (continueButton != null) {
            continueButton.setOnClickListener(v -> {
            });
        }
    }

    /**
     * Returning false keeps the sign-up panel unbuilt and sends the timer straight to
     * openMainScreen.
     */
    final boolean shouldShowSignUp() {
        return false;
    }
}
