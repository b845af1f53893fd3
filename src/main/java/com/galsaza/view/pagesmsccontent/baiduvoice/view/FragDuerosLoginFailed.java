/*
 * Shows the login-failure page of the DuerOS setup, titled with the device name, and offers two
 * ways on. Back opens a new FragDuerosLogin with the same device data and config, which starts
 * sign-in again. Retry opens FragDuerosLoginRequest with the stored login info, so the same
 * authorization code is sent again. The setters must run before the view is created, because
 * initView reads the device data.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.AlexaConfig;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import config.ThemeColors;

public class FragDuerosLoginFailed extends FragDuerosBase {

    View headerView;
    TextView titleText;
    Button navBackButton;
    TextView labelText;
    Button backButton;
    Button retryButton;

    /**
     * State handed in by the page that failed and passed on unchanged to whichever page the user
     * picks. FragDuerosLogin hands in null config and login info.
     */
    DuerosDataInfo dataInfo3 = null;
    AlexaConfig authInfo = null;
    DuerosLoginInfo loginInfo3 = null;

    /**
     * A single listener serves both buttons by comparing the clicked view. Either choice is shown
     * in frameId through FragmentNavigator, whatever fromAddr is.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragDuerosLogin pageLogin = new FragDuerosLogin();
                pageLogin.setDataInfo(dataInfo3);
                pageLogin.setAlexaConfig(authInfo);
                FragmentNavigator.show(getActivity(), dataInfo3.frameId, pageLogin, false);
            } else if (v == retryButton) {
                FragDuerosLoginRequest pageTokenRequest = new FragDuerosLoginRequest();
                pageTokenRequest.setDataInfo(dataInfo3);
                pageTokenRequest.setAlexaConfig(authInfo);
                pageTokenRequest.setLoginInfo(loginInfo3);
                FragmentNavigator.show(getActivity(), dataInfo3.frameId, pageTokenRequest, false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login_failed, container, false);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void setAlexaConfig(AlexaConfig authInfo) {
        this.authInfo = authInfo;
    }

    @Override
    public void setDataInfo(DuerosDataInfo info) {
        this.dataInfo3 = info;
    }

    @Override
    public void setLoginInfo(DuerosLoginInfo loginInfoInput) {
        this.loginInfo3 = loginInfoInput;
    }

    @Override
    public void initView() {
        headerView = (View) rootView.findViewById(R.id.vheader);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        navBackButton = (Button) rootView.findViewById(R.id.vback);
        labelText = (TextView) rootView.findViewById(R.id.tv_label0);
        backButton = (Button) rootView.findViewById(R.id.vbtn1);
        retryButton = (Button) rootView.findViewById(R.id.vbtn2);

        initPageView(rootView);

        backButton.setText(SkinHelper.lookupString("dueros_back"));
        retryButton.setText(SkinHelper.lookupString("dueros_retry"));
        labelText.setText(SkinHelper.lookupString("dueros_landing_timeout"));
        // The header back button is hidden, which leaves the two buttons below as the page's own
        // way forward.
        navBackButton.setVisibility(View.GONE);

        // setDataInfo must be called first, because dataInfo3 is dereferenced here. Without a
        // device item, the title stays as the layout set it.
        if (dataInfo3.deviceItem == null || dataInfo3.deviceItem == null) return;
        String title = dataInfo3.deviceItem.Name;
        // A blank device name falls back to ssidName.
        if (StringUtils.isBlank(title)) {
            title = dataInfo3.deviceItem.ssidName;
        }
        if (titleText != null) {
            FontManager.setTextWithStyle(titleText, title, Typeface.NORMAL);
        }
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        retryButton.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils() {
        applyTheme();
    }

    /**
     * Each button gets a drawable tinted by a color list built from themeColor and
     * themePressedColor. Back uses alexa_button1 with buttonTextColor text; retry uses
     * alexa_button2 with themeColor text. A button keeps its layout background when the tinted
     * drawable is null.
     */
    private void applyTheme() {
        labelText.setTextColor(ThemeColors.labelTextColor);
        Drawable backImg = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        Drawable mutateDrawable = SkinHelper.mutateDrawable(backImg);
        ColorStateList tintList = SkinHelper.createPressedColorList(ThemeColors.themeColor, ThemeColors.themePressedColor);
        mutateDrawable = SkinHelper.tintDrawableWithList(mutateDrawable, tintList);
        if (backButton != null && mutateDrawable != null) {
            backButton.setBackground(mutateDrawable);
            backButton.setTextColor(ThemeColors.buttonTextColor);
        }

        backImg = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button2);
        mutateDrawable = SkinHelper.mutateDrawable(backImg);
        tintList = SkinHelper.createPressedColorList(ThemeColors.themeColor, ThemeColors.themePressedColor);
        mutateDrawable = SkinHelper.tintDrawableWithList(mutateDrawable, tintList);
        if (retryButton != null && mutateDrawable != null) {
            retryButton.setBackground(mutateDrawable);
            retryButton.setTextColor(ThemeColors.themeColor);
        }
    }
}
