/*
 * Shows the "ALMOST DONE" screen with the previous and next controls hidden, offering Retry and
 * Skip. Retry pops the top back-stack entry, and Skip closes the hosting AccountLoginActivity.
 * Both buttons get themed backgrounds. The view is inflated once and cached in rootView.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import config.ThemeColors;

public class FragIOTBindFailed extends FragDirectLinkBase {
    private View rootView = null;
    private Button retryButton;
    private Button skipButton;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and setup run only on the first call; later calls return the cached view with
        // its listeners already attached.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_iot_add_failed_default, null);
            loadEntries();
            bindListeners();
            setupLayout();
        }
        return rootView;
    }

    public void loadEntries() {
        setTitleText(rootView, SkinHelper.lookupString("ALMOST DONE"));
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);

        // loadEntries must run before bindListeners, which sets listeners on these two buttons
        // without null checks.
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        skipButton = (Button) rootView.findViewById(R.id.btn_skip);
    }

    public void bindListeners() {
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((com.galsaza.view.iotaccountcontrol.AccountLoginActivity) getActivity()).closeActivity();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping removes only the topmost back-stack entry, returning to whatever screen
                // was pushed before it.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    public void setupLayout() {
        applyLayout();
    }

    private void applyLayout() {
        applyTheme(rootView);
        applyButtonBackgrounds();
    }

    /**
     * Both buttons share one normal/pressed color list but start from different base drawables,
     * and each background is set only when its lookup and tint return non-null.
     */
    private void applyButtonBackgrounds() {
        int mColor = ThemeColors.buttonNormalColor;
        int nColor = ThemeColors.buttonPressedColor;
        ColorStateList pressedColorList = SkinHelper.createPressedColorList(mColor, nColor);

        Drawable retryBackground = SkinHelper.getDrawable("btn_background");
        Drawable tintedRetry = SkinHelper.tintDrawableWithList(retryBackground, pressedColorList);
        if (retryButton != null && tintedRetry != null) {
            retryButton.setBackground(tintedRetry);
        }

        Drawable skipBackground = SkinHelper.getDrawable("btn_background2");
        Drawable tintedSkip = SkinHelper.tintDrawableWithList(skipBackground, pressedColorList);
        if (skipButton != null && tintedSkip != null) {
            skipButton.setBackground(tintedSkip);
        }
    }
}
