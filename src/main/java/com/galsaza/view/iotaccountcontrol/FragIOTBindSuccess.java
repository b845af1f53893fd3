/*
 * Shows the screen reached after a successful bind, offering Enable, Done and a "how to enable"
 * link. Enable starts the app with package com.amazon.dee.app if it has a launch intent, and
 * otherwise opens that package's Play Store page. Done closes the hosting AccountLoginActivity,
 * and the link shows the "iot instruction helper" screen. The view is inflated once, its fields
 * are filled before listeners and theming use them, and the Done button gets an outlined
 * transparent background built in code.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import config.ThemeColors;

public class FragIOTBindSuccess extends FragIOTAccountLoginBase {
    private View rootView = null;
    private RelativeLayout header;
    private Button backButton;
    private TextView title;
    private LinearLayout content;
    private Button enableButton;
    private Button doneButton;
    private TextView labelText;
    private TextView skillLink;

    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached so that later onCreateView calls reuse the view already set up instead of
        // inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_iot_add_success_default, null);
            initViews();
            bindListeners();
            setupLayout();
            bindNavigationButtons(rootView);
        }
        return rootView;
    }

    public void initViews() {
        setTitle(rootView, SkinHelper.lookupString("BIND DEVICE"));
        setBackButtonVisible(rootView, true);
        setMoreButtonVisible(rootView, false);

        header = (RelativeLayout) rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        title = (TextView) rootView.findViewById(R.id.vtitle);
        content = (LinearLayout) rootView.findViewById(R.id.content);
        enableButton = (Button) rootView.findViewById(R.id.btn_enable);
        doneButton = (Button) rootView.findViewById(R.id.btn_done);
        labelText = (TextView) rootView.findViewById(R.id.txt_label1);
        skillLink = (TextView) rootView.findViewById(R.id.txt_skill);

        // The label text joins two looked-up strings directly, with no separator added between
        // them.
        labelText.setText(SkinHelper.lookupString("iot_Use_voice_to_control_the_light__click____Enable___to_start_the_skill__n_n") +
                SkinHelper.lookupString("iot_Before_enabling__please_click_on___How_to_enable_skill___"));
        enableButton.setText(SkinHelper.lookupString("iot_Enable"));
        doneButton.setText(SkinHelper.lookupString("iot_Done"));
        skillLink.setText(SkinHelper.lookupString("iot_How_to_enable_skill"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base back handling, exactly one back-stack entry is popped.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public void bindListeners() {
        skillLink.setOnClickListener(view ->
                ((com.galsaza.view.iotaccountcontrol.AccountLoginActivity) getActivity()).showFragment("iot instruction helper", true));
        doneButton.setOnClickListener(view ->
                ((com.galsaza.view.iotaccountcontrol.AccountLoginActivity) getActivity()).closeActivity());
        // Open the Alexa app if installed, otherwise its store page
        enableButton.setOnClickListener(view -> {
            // The first call only checks for a launch intent; the second, made only when one
            // exists, starts the app. When none exists, the store page opens instead.
            if (launchAlexa(false)) {
                launchAlexa(true);
            } else {
                openPlayStore();
            }
        });
    }

    public void setupLayout() {
        applyTheme();
    }

    private void applyTheme() {
        applyThemeColors();
    }

    private void applyThemeColors() {
        if (header != null) {
            header.setBackgroundColor(ThemeColors.headerBackgroundColor);
        }
        if (title != null) {
            title.setTextColor(ThemeColors.headerTextColor);
        }
        if (content != null) {
            content.setBackgroundColor(ThemeColors.contentBackgroundColor);
        }

        Drawable backIcon = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        Drawable mutatedBackIcon = SkinHelper.mutateDrawable(backIcon);
        ColorStateList backIconStates = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.headerTextPressedColor);
        mutatedBackIcon = SkinHelper.tintDrawableWithList(mutatedBackIcon, backIconStates);
        if (mutatedBackIcon != null && backButton != null) {
            backButton.setBackground(mutatedBackIcon);
        }

        applyButtonTheme();

        labelText.setTextColor(ThemeColors.contentTextColor);
    }

    private void applyButtonTheme() {
        int mColor = ThemeColors.buttonNormalColor;
        int nColor = ThemeColors.buttonPressedColor;
        ColorStateList enableStates = SkinHelper.createPressedColorList(mColor, nColor);

        Drawable enableBg = SkinHelper.getDrawable("shape_iot_login_bg");
        enableBg = SkinHelper.tintDrawableWithList(enableBg, enableStates);

        if (enableButton != null && enableBg != null) {
            enableButton.setBackground(enableBg);
        }

        // The Done button's outline is a transparent rectangle with a width_1 stroke and width_6
        // corners, and its text uses themeColor.
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        // Stroking with a ColorStateList requires API 21 (Lollipop) or later; older devices fall
        // back to the single themeColor, so there the outline does not change when pressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backgroundDrawable.setStroke((int) WAApplication.appResources.getDimension(R.dimen.width_1), SkinHelper.createPressedColorList(mColor, nColor));
        } else {
            backgroundDrawable.setStroke((int) WAApplication.appResources.getDimension(R.dimen.width_1), ThemeColors.themeColor);
        }
        backgroundDrawable.setCornerRadius((int) WAApplication.appResources.getDimension(R.dimen.width_6));
        backgroundDrawable.setColor(Color.TRANSPARENT);

        if (doneButton != null && backgroundDrawable != null) {
            doneButton.setBackground(backgroundDrawable);
            doneButton.setTextColor(ThemeColors.themeColor);
        }

    }

    // Returns whether the Alexa app is installed; starts it when asked to
    private boolean launchAlexa(boolean b) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launchable activity, and both cases count as not installed here.
        Intent intent = WAApplication.instance.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.amazon.dee.app");
        boolean result = false;
        if (intent != null) {
            result = true;
            if (b) {
                startActivity(intent);
            }
        }

        return result;
    }

    final void openPlayStore () {
        final Intent playStoreIntent = new Intent();
        playStoreIntent.setAction(Intent.ACTION_VIEW);
        // The store listing opens as a plain https URL with ACTION_VIEW, so whichever installed
        // app handles that link receives it.
        playStoreIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(playStoreIntent);

    }
}
