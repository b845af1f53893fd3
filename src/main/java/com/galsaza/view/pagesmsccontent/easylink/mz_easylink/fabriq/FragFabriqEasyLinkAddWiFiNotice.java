/*
 * A setup step screen that warns that the phone must be on the 2.4GHz network. Its back button
 * pops the fragment back stack, and its Continue button moves to LINK_DEVICES_ADD_STEP2 through
 * LinkDeviceAddActivity. onCreateView inflates the layout once and reuses it, then runs initViews
 * to bind widgets and set localized text, setListeners to wire the buttons, and setupStyle to
 * apply colors, images and the highlighted instruction. Each later step relies on the widgets and
 * the resources field that initViews sets. The onCreate, onResume and onPause overrides only call
 * the superclass.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class FragFabriqEasyLinkAddWiFiNotice extends FragEasyLinkBackBase {

    /**
     * Kept across view recreations so onCreateView inflates only once and returns the same tree
     * afterwards.
     */
    private View rootView = null;
    private ImageView topImage = null;
    private ImageView bottomImage = null;
    private TextView instructionText = null;
    private TextView subtitleText = null;
    private TextView titleView = null;
    /**
     * Assigned in initViews and read by applyStyle for colors, so styling has to come after
     * initViews.
     */
    private Resources resources = null;
    private Button continueButton = null;
    private Button prevButton = null;
    View bottomBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; widget binding and styling still run again on every call.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_add_wifi_notice, null); // 通过layout文件 找到对应的View
        }


        initViews();
        setListeners();
        setupStyle();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        bottomBar = rootView.findViewById(R.id.easy_link_fabriq_step_btm);

        instructionText  = rootView.findViewById(R.id.vtxt1);
        subtitleText = rootView.findViewById(R.id.vtxt2);
        topImage = rootView.findViewById(R.id.vimg1);
        bottomImage = rootView.findViewById(R.id.vimg2);
        continueButton = rootView.findViewById(R.id.vbtn1);
        prevButton = rootView.findViewById(R.id.veasy_link_prev);
        titleView = rootView.findViewById(R.id.vtxt_title);

        // instructionText gets no text here; applyStyle builds its text with a colored span.
        subtitleText.setText(SkinHelper.lookupString("Refer to your router's user guide for more info"));
        continueButton.setText(SkinHelper.lookupString("adddevice_Continue").toUpperCase());
        titleView.setText(SkinHelper.formatTitle(SkinHelper.lookupString("adddevice_setup")));
    }

    public void setListeners() {
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null after detach; the check keeps a late click from throwing.
                if(getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        // Shows LINK_DEVICES_ADD_STEP2 through showStepWithBackStack with true; the cast fails
        // with ClassCastException under any other host activity.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入下一个fragment
                ((LinkDeviceAddActivity)getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADD_STEP2, true);
            }
        });
    }



    /**
     * Back-key handler from FragEasyLinkBackBase, doing the same single pop as the previous
     * button.
     */
    @Override
    public void onBack() {
        if(getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void setupStyle() {
        applyStyle();
    }



    private void applyStyle() {
        // All styling is skipped while no view has been inflated; inside this block, bottomBar is
        // used without its own null check.
        if (rootView != null) {
            bottomBar.setBackgroundColor(ThemeColors.footerBackgroundColor);

            {
                // Black is the color of the highlighted network-band phrase.
                int color = resources.getColor(R.color.black);
                // The band phrase fills the %s of the sentence, then is looked up again to find
                // where it landed. Example: if both lookups return the English text shown, str is
                // "Your phone needs to be connected to 2.4GHz Wi-Fi, not 5GHz.", start is 36 and
                // end is 36 + 12 = 48.
                String str = String.format(SkinHelper.lookupString("Your phone needs to be connected to %s, not 5GHz."),SkinHelper.lookupString("2.4GHz Wi-Fi"));

                int start = str.indexOf(SkinHelper.lookupString("2.4GHz Wi-Fi"));
                int end = start+SkinHelper.lookupString("2.4GHz Wi-Fi").length();

                SpannableStringBuilder style  = new SpannableStringBuilder(str);
                ForegroundColorSpan spanToStyle = new ForegroundColorSpan(color);

                // end is start plus a length, so when indexOf gives -1 for a 12-character phrase,
                // end is still 11; the start test is what rejects a missing phrase.
                if (start >= 0 && end >= 0) // 如果找不到，那么会弹出，强制退出，需要过滤掉
                    style.setSpan(spanToStyle, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                instructionText.setText(style);
            }

            {
                // Each image falls back to a transparent background when the skin has no drawable
                // of that name.
                Drawable d = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_002");
                if (d != null)
                    topImage.setBackgroundDrawable(d);
                else
                    topImage.setBackgroundColor(resources.getColor(R.color.transparent));
            }

            {
                Drawable d = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_passwordinput_fabriq_005");
                if (d != null)
                    bottomImage.setBackgroundDrawable(d);
                else
                    bottomImage.setBackgroundColor(resources.getColor(R.color.transparent));
            }
            {
                // 背景
                Drawable bmp = resources.getDrawable(R.drawable.alexa_button8);
                // The button drawable goes through mutateDrawable, then gets the normal/pressed
                // theme color list as tint; the tint is skipped if no list is made.
                bmp =  SkinHelper.mutateDrawable(bmp);
                ColorStateList t_list = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
                if(t_list!=null) bmp =  SkinHelper.tintDrawableWithList(bmp,t_list);

                if ((bmp != null) && (continueButton != null))
                    continueButton.setBackgroundDrawable(bmp);
            }

            {
                // Shadows the field with the same application resources.
                Resources resources = WAApplication.instance.getResources();
                Drawable image_left = resources.getDrawable(R.drawable.select_icon_menu_back);

                if(image_left != null) {
                    // setCompoundDrawables draws only within the drawable's bounds, so they are
                    // set to its minimum size first.
                    image_left.setBounds(0, 0, image_left.getMinimumWidth(), image_left.getMinimumHeight());
                    prevButton.setCompoundDrawables(image_left, null, null, null);
                }
            }
        }
    }
}
