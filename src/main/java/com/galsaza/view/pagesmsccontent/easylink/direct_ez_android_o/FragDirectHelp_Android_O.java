/*
 * Shows the direct-setup help page. One localized instruction text goes into titleText, with a
 * name built from deviceNameHeader and the soft-AP URL turned into styled, tappable spans. A
 * feedback label opens FeedbackActivity. Next is hidden and does nothing, and Back leaves the flow
 * through FragmentNavigator.returnToMusicContent.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

public class FragDirectHelp_Android_O extends FragDirectLinkBase {
    private View rootView = null;
    private Resources resources;
    private TextView titleText;
    private TextView subtitleText;
    private TextView hintText1;
    private TextView hintText2;
    private TextView hintText3;
    private TextView hintText4;
    private TextView hintText5;
    private TextView feedbackText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logger.log("EZLINK", "FragDirectHelp_Android_O onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is cached, but the setup calls below run again on every onCreateView.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_direct_help_android_o, null);

        resources = WAApplication.instance.getResources();
        initViews();
        bindListeners();
        initTheme();
        setupNavButtons(rootView);
        return rootView;
    }

    public void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        subtitleText = (TextView) rootView.findViewById(R.id.vtxt2);
        hintText1 = (TextView) rootView.findViewById(R.id.vtxt_hint1);
        hintText2 = (TextView) rootView.findViewById(R.id.vtxt_hint2);
        hintText3 = (TextView) rootView.findViewById(R.id.vtxt_hint3);
        hintText4 = (TextView) rootView.findViewById(R.id.vtxt_hint4);
        hintText5 = (TextView) rootView.findViewById(R.id.vtxt_hint5);
        feedbackText = (TextView) rootView.findViewById(R.id.vtxt_hint6);

        // The localized help title is upper-cased for the header.
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Help").toUpperCase());
        setNextVisible(rootView, false);
        setPrevVisible(rootView, true);

        loadEntries();

    }

    @Override
    protected boolean shouldTranslateHeader() {
        return false;
    }

    /**
     * Fills titleText with the help text. A fixed word in the template is replaced by
     * deviceNameHeader, and "_XXXX" by "--xxxx". str1 is that same combined name and str2 the
     * soft-AP URL, and both are handed to setTextWithSpans. For example, a header of Speaker
     * yields Speaker--xxxx. replaceAll reads its replacement specially, so a $ or \ in
     * deviceNameHeader would be treated as an escape.
     */
    private void loadEntries() {
        String _str = SkinHelper.lookupString("adddevice_If_you_can_t_set_up_your_speaker_using_this_app__try_the_steps_below__n_n1__The_speaker_light_ring_s");
        _str = _str.replaceAll("Zentalia", deviceNameHeader).replaceAll("_XXXX", "--xxxx");
        String str1 = deviceNameHeader + "--xxxx";
        String str2 = "http://" + ApcliConfigAction.SOFT_AP_ADDRESS;
        FontManager.setTextWithSpans(titleText, _str, str1, str2);
        // Highlight color 0 is transparent, so tapping a link leaves no colored selection.
        // LinkMovementMethod is what makes the spans respond to taps.
        titleText.setHighlightColor(0);
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void bindListeners() {
        // The click handler is attached only if the layout provides the feedback view.
        if (feedbackText != null) {
            feedbackText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    public void initTheme() {
        applyTheme();
    }

    private void applyTheme() {
        applyTheme(rootView);
        titleText.setTextColor(ThemeColors.contentTextColor);
    }

    @Override
    public void goBack() {
        super.goBack();
        // Back leaves the setup flow for the music content while the fragment is still attached.
        if (getActivity() != null)
            FragmentNavigator.returnToMusicContent(getActivity());
    }

    @Override
    public void goNext() {
    }

}
