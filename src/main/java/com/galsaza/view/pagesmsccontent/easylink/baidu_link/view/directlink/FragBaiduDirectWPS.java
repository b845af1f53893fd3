/*
 * Shows the WPS setup step: instructions, an illustration of the WPS button, and a Continue
 * button. Continue pops this step off the back stack and opens the system Wi-Fi settings. The
 * instruction text depends on AppConfig.showWpsRestoreHint. If it is set, two numbered hints
 * appear, with "Zentalia" replaced by the inherited deviceNameHeader, and the tip layout is shown.
 * If not, one instruction line appears and the tip layout is removed. The illustration frames come
 * from the inherited itemIds list.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FrameAnimator;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLinkBase;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;

public class FragBaiduDirectWPS extends FragBaiduLinkBase {
    TextView firstLabel;
    LinearLayout tipLayout;
    TextView secondLabel;
    /**
     * Inflated once and reused, but initViews runs again on every onCreateView, which also
     * restarts the frame animation.
     */
    private View rootView = null;
    private Resources resources;
    private Button continueButton = null;
    private ImageView wpsImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_baidu_direct_wps, null);
        }
        this.resources = WAApplication.instance.getResources();
        initViews();
        setListeners();
        initStyle();
        // Navigation buttons are set up last, after the title and prev/next visibility have been
        // set in initViews.
        setupNavButtons(this.rootView);
        return this.rootView;
    }

    public void initViews() {
        this.firstLabel = (TextView) this.rootView.findViewById(R.id.txt_lable1);
        this.secondLabel = (TextView) this.rootView.findViewById(R.id.txt_lable2);
        this.tipLayout = (LinearLayout) this.rootView.findViewById(R.id.rl_tip2);
        this.wpsImage = (ImageView) this.rootView.findViewById(R.id.vimg_wps);
        this.continueButton = (Button) this.rootView.findViewById(R.id.btn_continue);
        this.continueButton.setText(SkinHelper.lookupString("adddevice_Continue"));
        setTitleText(this.rootView, SkinHelper.lookupString("adddevice_setup").toUpperCase());
        setNextVisible(this.rootView, false);
        setPrevVisible(this.rootView, true);
        startWpsAnimation();
    }

    // Shows a single frame as a still image, otherwise loops the frames while the image is attached
    private void startWpsAnimation() {
        List<Integer> step1Frames = itemIds;
        // A null or empty frame list, or a missing image view, leaves the image as it is in the
        // layout.
        if (step1Frames != null && step1Frames.size() > 0 && wpsImage != null) {
            if (step1Frames.size() == 1) {
                wpsImage.setImageResource(step1Frames.get(0));
                return;
            }
            final FrameAnimator animator = new FrameAnimator();
            animator.setFrames(wpsImage, step1Frames);
            animator.start(true, 600);
            // Stopping on detach keeps the animator from running on after the image leaves the
            // window. Each call adds a new animator and listener.
            wpsImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    animator.stop();
                }
            });
        }
    }

    public void setListeners() {
        this.continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // goBack pops this step first, and only then does the standard action string open
                // the system Wi-Fi settings screen.
                FragBaiduDirectWPS.this.goBack();
                FragBaiduDirectWPS.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            }
        });
    }

    public void initStyle() {
        applyStyle();
    }

    private void applyStyle() {
        setStepBackground(this.rootView, new ColorDrawable(ThemeColors.stepBackgroundColor));
        this.rootView.setBackgroundColor(ThemeColors.pageBackgroundColor);
        this.firstLabel.setTextColor(ThemeColors.labelTextColor);
        this.secondLabel.setTextColor(ThemeColors.labelTextColor);
        this.continueButton.setTextColor(ThemeColors.buttonTextColor);
        Drawable btnNormal = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
        Drawable drawable = SkinHelper.tintDrawableWithList(btnNormal, SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
        this.continueButton.setBackground(drawable);
        // The flag picks the layout: two numbered hints with the tip block visible, or one
        // instruction line with the tip block gone.
        if (shouldShowRestoreHint()) {
            this.tipLayout.setVisibility(View.VISIBLE);
            if (this.secondLabel != null) {
                TextView textView = this.secondLabel;
                String str = SkinHelper.lookupString("adddevice_2__If_you_forget_the_Zentalia_XXXX_password_please_restore_factory_settings_and_try_again_");
                String str2 = deviceNameHeader;
                // replaceAll treats "Zentalia" as a regular expression, and the replacement text
                // treats "$" and "\" as special characters.
                textView.setText(str.replaceAll("Zentalia", str2));
            }
            if (this.firstLabel != null) {
                TextView textView2 = this.firstLabel;
                String str3 = SkinHelper.lookupString("adddevice_1__If_you_could_not_find_Zentalia_XXXX__please_press_the_WPS_button_on_your_device_as_show_below_to_");
                String str4 = deviceNameHeader;
                textView2.setText(str3.replaceAll("Zentalia", str4));
                // The early return keeps the single-line text further down from overwriting the
                // first hint.
                return;
            }
            return;
        }
        this.tipLayout.setVisibility(View.GONE);
        if (this.firstLabel != null) {
            this.firstLabel.setText(SkinHelper.lookupString("adddevice_Press_the_WPS_button_on_your_device_as_shown_below_to_enter_into_setup_mode_"));
        }
    }

    @Override
    public void goBack() {
        super.goBack();
        // After the base handling, this fragment is popped from the activity's back stack.
        FragmentNavigator.popBack(getActivity());
    }

    @Override
    public void goNext() {
        super.goNext();
    }

    private boolean shouldShowRestoreHint() {
        // Read from the static config on every call, so a change to the flag shows up the next
        // time the style is applied.
        return AppConfig.showWpsRestoreHint;
    }
}
