/*
 * Shared base for the Dueros pages: it holds the data, login and Alexa config objects that each
 * page receives, gives pages the same launch-image background and themed header, and opens the
 * extension page. Subclasses inflate their own layout into rootView, call initPageView on it, and
 * read dataInfo while building views, so the setters must run before the fragment creates its
 * view. State moves forward from page to page because each page passes these same object
 * references to the next page's setters.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.AlexaConfig;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import config.ThemeColors;

public class FragDuerosBase extends FragTabBackBase {
    /**
     * Root of the inflated layout; subclasses assign it in onCreateView and their initView,
     * bindSlots and initUtils look up views through it.
     */
    public View rootView;
    /**
     * Null until setDataInfo is called; openExtension does nothing while it stays null.
     */
    DuerosDataInfo dataInfo = null;
    AlexaConfig alexaConfig = null;
    DuerosLoginInfo loginInfo = null;

    public void setAlexaConfig(AlexaConfig config)
    {
        alexaConfig = config;
    }

    public void setDataInfo(DuerosDataInfo info)
    {
        dataInfo = info;
    }

    public void setLoginInfo(DuerosLoginInfo info)
    {
        loginInfo = info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initPageView(View view) {
        super.initPageView(view);
        // Replaces whatever background the layout declared with the launch image, so every page
        // that calls this looks alike.
        view.setBackground(WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an));

        // Pages whose layout has no vheader view keep the background change but skip header
        // styling.
        View header = view.findViewById(R.id.vheader);
        if (header != null && header != null) {
            styleHeader(header);
        }
    }

    /**
     * Makes the header transparent over the launch image, tints and then hides the back button,
     * and colors the title. The back button is tinted and hidden only when both the drawable and
     * the color list are non-null; otherwise it keeps the state the layout gave it.
     */
    private void styleHeader(View header) {
        //skin
        header.setBackgroundColor(WAApplication.appResources.getColor(R.color.transparent));
        View backButton = header.findViewById(R.id.vback);
        if (backButton != null && backButton instanceof Button) {
            Drawable img = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
            img = SkinHelper.mutateDrawable(img);
            ColorStateList colorList = SkinHelper.createPressedColorList(ThemeColors.backTextColor, ThemeColors.backPressedColor);
            if (colorList != null && img != null) {
                ((Button) backButton).setTextColor(colorList);
                backButton.setBackground(SkinHelper.tintDrawableWithList(img, colorList));
                backButton.setVisibility(View.GONE);
            }
        }

        // The title is colored only when the vtitle view exists and is a TextView.
        View titleView = header.findViewById(R.id.vtitle);
        if (titleView != null && titleView instanceof TextView) {
            ((TextView) titleView).setTextColor(ThemeColors.titleColor);
        }
    }

    /**
     * Pushes a new FragDuerosExtension into the container identified by dataInfo.frameId and
     * shares this page's dataInfo with it; it returns without effect if the fragment has no
     * activity or no data was set.
     */
    protected void openExtension() {
        FragmentActivity activity = getActivity();
        if (activity != null && dataInfo != null) {
            FragDuerosExtension extension = new FragDuerosExtension();
            extension.setDataInfo(dataInfo);

            FragmentNavigator.addFragment(activity, dataInfo.frameId, extension, true);
        }
    }
}
