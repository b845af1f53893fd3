/*
 * Shows a five-page swipeable tour of the speaker's features that leads on to the battery auto-off
 * page. onCreateView reads form_setting and then runs initViews, setListeners and initPager. This
 * order is required: initViews calls the overridden setNextVisible, which is what looks up
 * skipText, and setListeners then attaches to it. The pager's page-change listener drives the
 * title, the swipe hint, the Skip link and the continue button, which appears only on the last
 * page. Leaving the tour opens the battery page in the setup flow, or finishes the activity when
 * the page was opened from settings.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.adapter.PageChangeListenerAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class FragDirectPureTips extends FragEasyLinkBackBase {

    /**
     * Inflated once and reused if onCreateView runs again; the setup steps still run each time.
     */
    private View rootView = null;
    private ImageView swipeTipsImage;
    private TextView swipeTipsText;
    private ViewPager viewPager;
    private Button continueButton;
    private Button prevButton;
    /**
     * Indexed by pager position in onPageSelected, so it must keep the same length and order as
     * the list built in createPages.
     */
    private String[] pageTitles;
    private TipsPagerAdapter adapter;
    /**
     * Assigned in setViewVisible rather than initViews, so it stays null until setNextVisible has
     * run once.
     */
    private AutofitTextView skipText;
    private Activity activity;
    /**
     * Built in initViews and shared by all five image loads, so createPages must run after
     * initViews.
     */
    ImageLoadConfig imageLoadConfig;

    /**
     * Taken from the application at construction, and used in createPages to read dimension values
     * in pixels.
     */
    Resources resources = WAApplication.instance.getResources();


    /**
     * True when the page was opened from settings. It hides Skip, makes continue and back close
     * the activity, and is read from the arguments before initViews runs.
     */
    boolean formSetting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_pure_tips, null);
        }
        activity = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            formSetting = bundle.getBoolean("form_setting");
        }

        initViews();
        setListeners();
        initPager();
        setupNavButtons(rootView);
        return rootView;
    }

    public void initViews() {
        // Records that the tips were shown as soon as the views are set up, before the user pages
        // through them.
        PureConfigStore.markTipsShown(getActivity());
        setPrevVisible(rootView, true);
        // Besides visibility, this override finds skipText and sets its label; from settings the
        // link ends up invisible.
        setNextVisible(rootView, true);
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Overview"));
        swipeTipsImage = rootView.findViewById(R.id.iv_swipe_tips);
        swipeTipsText = rootView.findViewById(R.id.tv_swipe_tips);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
        Button nextBotton = rootView.findViewById(R.id.veasy_link_next);

        swipeTipsText.setText(SkinHelper.lookupString("adddevice_swipe_left_to_continue"));
        // The base next button is hidden; skipText serves as this page's forward link instead.
        nextBotton.setVisibility(View.GONE);
        swipeTipsImage.setVisibility(View.VISIBLE);
        swipeTipsText.setVisibility(View.VISIBLE);

        // The page images are animated, so they load as GIFs, use the memory cache and keep their
        // source data cached on disk.
        imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsGif(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
    }

    public void setListeners() {

        // Continue is visible only on the last page. It closes the activity when opened from
        // settings, and otherwise moves on to the battery page.
        continueButton.setOnClickListener(v -> {
            if (formSetting) {
                getActivity().finish();
            } else {
                openBatteryModePage();
            }
        });
        // Skip jumps straight to the battery page from any page it is visible on, which is never
        // when opened from settings.
        skipText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openBatteryModePage();
            }
        });
    }

    /**
     * Visibility combines the request with formSetting, so from settings Skip stays invisible (not
     * gone) on every page.
     */
    @Override
    public void setNextVisible(View parent, boolean bInVisible) {
        setViewVisible(parent, !formSetting &&bInVisible);
    }

    /**
     * Looks up and relabels skipText on every call, which keeps the field pointing at the view
     * inside the given parent.
     */
    void setViewVisible(View parent, boolean bInVisible) {
        Log.d("SHOWTIP", "bInVisible=" + bInVisible);
        skipText = parent.findViewById(R.id.veasy_link_next_autotv);
        skipText.setText(SkinHelper.lookupString("adddevice_Skip"));
        if (bInVisible) {
            skipText.setVisibility(View.VISIBLE);
        } else {
            skipText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setPrevVisible(View parent, boolean bViewPagerVisible) {
        super.setPrevVisible(parent, bViewPagerVisible);
    }

    @Override
    public void goBack() {
        if (getActivity() == null) {
            return;
        }
        if (formSetting) {
            getActivity().finish();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Does nothing; forward movement here comes from swiping, Skip or the continue button.
     */
    @Override
    public void goNext() {
    }

    public void initPager() {
        // Continue starts hidden. The listener is added after setAdapter, so the first page's
        // state comes from initViews and this call rather than from onPageSelected.
        hideContinue();
        pageTitles = new String[]{
                (SkinHelper.lookupString("adddevice_Overview")),
                (SkinHelper.lookupString("adddevice_Basic_controls")),
                (SkinHelper.lookupString("adddevice_Discovery")),
                (SkinHelper.lookupString("adddevice_Quick_Corners")),
                (SkinHelper.lookupString("adddevice_Enhanced_privacy")) };
        ArrayList<View> pageList = createPages();
        adapter = new TipsPagerAdapter(pageList, getActivity());
        viewPager.setAdapter(adapter);
        // With five pages, position 0 shows the swipe hint and passes true to setPrevVisible.
        // Positions 1 to 3 hide the hint and continue and show Skip, and position 4 (getCount() -
        // 1) shows continue and hides Skip. Each selection also sets the title from pageTitles.
        viewPager.addOnPageChangeListener(new PageChangeListenerAdapter(){
            @Override
            public void onPageSelected(int position) {
                setTitleText(rootView, pageTitles[position]);
                boolean bFirst = position == 0 ? true : false;
                boolean bLast = position == adapter.getCount()-1 ? true : false;
                if (bLast) {
                    continueButton.setVisibility(View.VISIBLE);
                    setNextVisible(rootView, false);
                } else {
                    continueButton.setVisibility(View.GONE);
                    setNextVisible(rootView, true);
                }
                setPrevVisible(rootView, bFirst);

                swipeTipsImage.setVisibility(bFirst?View.VISIBLE:View.INVISIBLE);
                swipeTipsText.setVisibility(bFirst?View.VISIBLE:View.INVISIBLE);
            }
        });
    }

    @NonNull
    private ArrayList<View> createPages() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        ArrayList<View> pageList = new ArrayList<>();

        // Inflated without a parent, so the adapter can attach the view to the pager later.
        View view1 = inflater.inflate(R.layout.layout_pure_tips_commmon, null);
        ((ImageView)view1.findViewById(R.id.iv_tips_title)).setImageResource(R.drawable.global_one);
        ImageView contentImage1 = view1.findViewById(R.id.iv_tips_content);
        contentImage1.setImageResource(R.drawable.global_images_holder);
        GlideMgtUtil.loadResId(getActivity(), contentImage1 ,R.drawable.pure_source, imageLoadConfig, null );
        TextView tips1View = view1.findViewById(R.id.tv_tips1);
        TextView tips1WifiView = view1.findViewById(R.id.tv_tips1_wifi);
        TextView tips1BleView = view1.findViewById(R.id.tv_tips1_ble);
        TextView tips1AuxView = view1.findViewById(R.id.tv_tips1_aux);

        tips1View.setText(SkinHelper.lookupString("adddevice_Choose_the_input_to_your_speaker_"));
        FontManager.setTextWithStyle(tips1WifiView,(SkinHelper.lookupString("Wi-Fi")), Typeface.BOLD);
        FontManager.setTextWithStyle(tips1BleView,(SkinHelper.lookupString("Bluetooth")), Typeface.BOLD);
        FontManager.setTextWithStyle(tips1AuxView,(SkinHelper.lookupString("AUX")), Typeface.BOLD);

        view1.findViewById(R.id.ll_tips1).setVisibility(View.VISIBLE);
        pageList.add(view1);

        View view2 = inflater.inflate(R.layout.layout_pure_tips_commmon, null);
        ((ImageView)view2.findViewById(R.id.iv_tips_title)).setImageResource(R.drawable.global_two);
        ImageView contentImage2 = view2.findViewById(R.id.iv_tips_content);
        contentImage2.setImageResource(R.drawable.global_images_holder);
        GlideMgtUtil.loadResId(getActivity(), contentImage2 ,R.drawable.pure_touch, imageLoadConfig, null);
        TextView tips2View = view2.findViewById(R.id.tv_tips1);
        tips2View.setText(SkinHelper.lookupString("adddevice_Instead_of_voice_commands__you_can_use_touch_to_control_the_volume_and_skip_songs_"));
        view2.findViewById(R.id.ll_tips1).setVisibility(View.GONE);
        pageList.add(view2);

        View view3 = inflater.inflate(R.layout.layout_pure_tips_commmon, null);
        ((ImageView)view3.findViewById(R.id.iv_tips_title)).setImageResource(R.drawable.global_three);
        ImageView contentImage3 = view3.findViewById(R.id.iv_tips_content);
        contentImage3.setImageResource(R.drawable.global_images_holder);
        GlideMgtUtil.loadResId(getActivity(), contentImage3 ,R.drawable.pure_discovery, imageLoadConfig, null);
        TextView tips3View = view3.findViewById(R.id.tv_tips1);
        tips3View.setText(SkinHelper.lookupString("adddevice_Access_thousands_of_internet_radio_stations_with_Alexa_"));
        TextView tips4View = view3.findViewById(R.id.tv_tips2);
        String discoveryTitle = SkinHelper.lookupString("adddevice_Pure_Discovery");
        String discoveryDesc = SkinHelper.lookupString("adddevice_Discovery_identifies_the_current_song_and_adds_it_to_the_Pure_Discovery_playlist_within_your_music_s");
        // Applies spans to the occurrences of discoveryTitle inside discoveryDesc, using
        // FontManager.
        FontManager.setTextWithSpans(tips4View, discoveryDesc,
                new String[]{ discoveryTitle });
        tips4View.setVisibility(View.VISIBLE);

        TextView tips5View = view3.findViewById(R.id.tv_tips3);
        tips5View.setText(SkinHelper.lookupString("adddevice__Currently_supports_Spotify_only"));
        tips5View.setVisibility(View.VISIBLE);

        view3.findViewById(R.id.ll_tips1).setVisibility(View.GONE);
        pageList.add(view3);

        View view4 = inflater.inflate(R.layout.layout_pure_tips_commmon, null);
        ((ImageView)view4.findViewById(R.id.iv_tips_title)).setImageResource(R.drawable.global_four);
        ImageView contentImage4 = view4.findViewById(R.id.iv_tips_content);
        contentImage4.setImageResource(R.drawable.global_images_holder);
        GlideMgtUtil.loadResId(getActivity(), contentImage4 ,R.drawable.pure_quickcorner, imageLoadConfig, null);
        TextView tips4View2 = view4.findViewById(R.id.tv_tips1);
        tips4View2.setText(SkinHelper.lookupString("adddevice_Store_your_favourite_Alexa_voice_commands_to_the_Quick_Corners__You_can_then_use_touch_to_perform_Al"));
        view4.findViewById(R.id.ll_tips1).setVisibility(View.GONE);
        pageList.add(view4);

        View view5 = inflater.inflate(R.layout.layout_pure_tips_commmon, null);
        ((ImageView)view5.findViewById(R.id.iv_tips_title)).setImageResource(R.drawable.global_five);
        ImageView contentImage5 = view5.findViewById(R.id.iv_tips_content);
        contentImage5.setImageResource(R.drawable.global_images_holder);
        GlideMgtUtil.loadResId(getActivity(), contentImage5 ,R.drawable.pure_closing, imageLoadConfig, null);
        TextView tips5View2 = view5.findViewById(R.id.tv_tips1);
        tips5View2.setText(SkinHelper.lookupString("adddevice_Close_your_speaker_for_clear__visible_privacy_from_Alexa__You_can_still_hear_alerts__notifications_a"));
        TextView tips5View3 = view5.findViewById(R.id.tv_tips2);
        tips5View3.setText(SkinHelper.lookupString("adddevice___Not_available_when_running_on_battery"));
        // Uses COMPLEX_UNIT_PX because getDimension already returns pixels; any scaled unit would
        // convert the value a second time.
        tips5View3.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_14));
        tips5View3.setVisibility(View.VISIBLE);
        // The cast assumes that tv_tips2's parent in the common layout is a RelativeLayout. The
        // rule pins the note to the bottom of the page, lifted by the width_100 dimension in
        // pixels.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tips5View3.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = (int)resources.getDimension(R.dimen.width_100);
        tips5View3.setLayoutParams(layoutParams);

        view5.findViewById(R.id.ll_tips1).setVisibility(View.GONE);
        pageList.add(view5);

        return pageList;
    }

    /**
     * Applies the theme and button background once, before the button is hidden until the last
     * page.
     */
    private void hideContinue(){
        applyTheme(rootView);
        if (continueButton != null) {
            continueButton.setBackground(SkinHelper.getButtonBackground());
            continueButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the battery page without arguments, so its form_setting reads false and it behaves as
     * the setup flow. Inside LinkDeviceAddActivity it goes through replaceFragment with true, and
     * otherwise through FragmentNavigator into vcontent.
     */
    public void openBatteryModePage() {
        FragDirectPureBatteryMode fragDirectPureBatteryMode = new FragDirectPureBatteryMode();
        if (getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragDirectPureBatteryMode, true);
        } else {
            FragmentNavigator.showFragment(getActivity(), R.id.vcontent, fragDirectPureBatteryMode, false);
        }

    }

    /**
     * Serves the prebuilt views instead of creating new ones. instantiateItem attaches the view at
     * a position and returns that same view as its key, isViewFromObject compares keys by
     * identity, and destroyItem detaches the view so it can be reused.
     */
    public class TipsPagerAdapter extends PagerAdapter {
        private List<View> pages;
        private Context context;

        public TipsPagerAdapter(List<View> pages, Context context) {
            this.pages = pages;
            this.context = context;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so each page must be removed in destroyItem before
            // the pager instantiates that position again.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

    }
}
