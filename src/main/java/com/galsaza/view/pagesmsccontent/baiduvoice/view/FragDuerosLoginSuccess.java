/*
 * Shows the DuerOS sign-in success message, titled with the device name, then moves on by itself
 * after 500 ms. The delayed step closes the activity when there is no device item. Otherwise it
 * opens the far-field or near-field tips page, depending on DuerosCommands.getLoginMode, and
 * passes on data, login info and config. dataInfo must be set before the view is created, because
 * initView dereferences it.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.baiduvoice.dueros.DuerosCommands;
import config.ThemeColors;

public class FragDuerosLoginSuccess extends FragDuerosBase {

    View headerView;
    TextView titleText;
    Button backButton;
    TextView labelText;
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login_success, container, false);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        headerView = (View) rootView.findViewById(R.id.vheader);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        labelText = (TextView) rootView.findViewById(R.id.tv_label0);

        initPageView(rootView);

        labelText.setText(SkinHelper.lookupString("dueros_landing_success"));
        backButton.setVisibility(View.GONE);
        // The title is the device name, or ssidName when the name is blank; without a device item,
        // the layout's title stays.
        if (dataInfo.deviceItem != null) {
            String title = dataInfo.deviceItem.Name;
            if (StringUtils.isBlank(title)) {
                title = dataInfo.deviceItem.ssidName;
            }
            if (titleText != null) {
                FontManager.setTextWithStyle(titleText, title, Typeface.NORMAL);
            }
        }

        // The half-second delay keeps the success label on screen before leaving. If the fragment
        // no longer has an activity by then, the task does nothing.
        handler.postDelayed(() -> {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // With no device item there is nothing to show tips for, so the whole activity is
            // closed.
            if (dataInfo.deviceItem == null) {
                activity.finish();
            } else if (DuerosCommands.getLoginMode(dataInfo.deviceItem) == 4) {
                // far-field and near-field devices get different tips pages
                FragDuerosFarSuccess_Tips1 tips = new FragDuerosFarSuccess_Tips1();
                tips.setDataInfo(dataInfo);
                tips.setLoginInfo(loginInfo);
                tips.setAlexaConfig(alexaConfig);
                FragmentNavigator.show(activity, dataInfo.frameId, tips, false);
            } else {
                FragDuerosNearSuccess_Tips1 tips = new FragDuerosNearSuccess_Tips1();
                tips.setDataInfo(dataInfo);
                tips.setLoginInfo(loginInfo);
                tips.setAlexaConfig(alexaConfig);
                FragmentNavigator.show(activity, dataInfo.frameId, tips, false);
            }
        }, 500);
    }

    @Override
    public void bindSlots() {
    }

    @Override
    public void initUtils() {
        applyTheme();
    }

    private void applyTheme() {
        labelText.setTextColor(ThemeColors.labelTextColor);
    }
}
