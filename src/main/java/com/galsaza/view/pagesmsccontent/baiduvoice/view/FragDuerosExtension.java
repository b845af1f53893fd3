/*
 * Shows the Dueros extension page: a themed header with a back button and a row that opens the
 * skills web view. onCreateView inflates the layout and then runs initView, bindSlots and
 * initUtils in that order, because the click bindings and the theming use the views found in
 * initView. The dataInfo that openExtension hands in is passed on unchanged to
 * FragDuerosSkillWebView.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

public class FragDuerosExtension extends FragDuerosBase {
    private Handler handler = new Handler();
    View header;
    TextView titleView;
    Button backButton;
    TextView duerosTitleView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before the three init calls, since each of them looks up views
        // through it.
        rootView = inflater.inflate(R.layout.frag_dueros_extension, container, false);

        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        // These references are filled once per view creation, and bindSlots and applyTheme read
        // them.
        header = rootView.findViewById(R.id.vheader);
        titleView = (TextView)rootView.findViewById(R.id.vtitle);
        backButton = (Button)rootView.findViewById(R.id.vback);

        duerosTitleView = (TextView)rootView.findViewById(R.id.vtitle_dueros);
    }

    @Override
    public void bindSlots() {
        // Back pops this page off the navigator stack; when the fragment has no activity the tap
        // is ignored.
        backButton.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentNavigator.popBack(activity);
            }
        });
        // Tapping the skills row pushes the skill web view into the frame named by
        // dataInfo.frameId; without dataInfo there is no frame id to use, so nothing opens.
        rootView.findViewById(R.id.vcontainer_dueros).setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (activity != null && dataInfo != null) {
                FragDuerosSkillWebView skillView = new FragDuerosSkillWebView();
                skillView.setDataInfo(dataInfo);
                FragmentNavigator.addFragment(activity, dataInfo.frameId, skillView, true);
            }
        });
    }

    @Override
    public void initUtils() {
        applyTheme();
    }

    /**
     * Applies theme colors and keyed strings. header is used without a null check, so the layout
     * must contain vheader; the other views are optional.
     */
    private void applyTheme() {
        header.setBackgroundColor(ThemeColors.headerBgColor);
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.headerTextColor);
            titleView.setText(SkinHelper.lookupString("dueros_extension_page"));
        }

        if (duerosTitleView != null) {
            duerosTitleView.setText(SkinHelper.lookupString("dueros_skills_store"));
        }

        FrameLayout container = (FrameLayout)rootView.findViewById(R.id.fl_content_container);
        if (container != null) {
            container.setBackgroundColor(ThemeColors.contentBgColor);
        }

        Drawable moreImage = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.global_next_highlighted));
        // The normal and pressed colors are the same, so the arrow keeps one tint while the row is
        // pressed.
        ColorStateList colorList = SkinHelper.createPressedColorList(ThemeColors.iconColor, ThemeColors.iconColor);
        moreImage = SkinHelper.tintDrawableWithList(moreImage, colorList);
        ImageView moreView = (ImageView)rootView.findViewById(R.id.vmore_dueros);
        if (moreView != null && moreImage != null) {
            moreView.setImageDrawable(moreImage);
        }
    }
}
