/*
 * Hosts the iHeartRadio source picker for an alarm. When showContent is true it shows a header
 * with Recently and Favorites tabs that swap child pages in the viheart_content container;
 * otherwise it shows the iHeartRadio tab index page in vfrag. initView builds both child
 * fragments, hides the header and tabs, and picks a mode only when
 * WAApplication.instance.tempDevice is set. Tab changes go through switchHandler as messages 1 and
 * 2, and onPause drops any switch still pending.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabIndexPage;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.IHeartItemInfo;
import config.ThemeColors;

public class FragAlarmiHeartMain extends FragAlexaAlarmBase {
    TextView titleView;
    Button backButton;
    Button moreButton;
    RadioGroup radioGroup;
    RadioButton recentlyButton;
    RadioButton favoritesButton;
    DeviceItem deviceItem;
    FragAlarmiHeartRecently recentlyFragment;
    FragAlarmiHeartFavorites favoritesFragment;
    View header;
    View radioLayout;
    // 是否显示播放列表
    boolean showContent = false;

    public FragAlarmiHeartMain() {
        super();
    }

    /**
     * Must be called before the view is first created, because initView reads the flag only once,
     * while rootView is still null.
     */
    public void setShowContent(boolean showContent) {
        this.showContent = showContent;
    }

    /************************************************************
     * Override methods
     ***********************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused when the view is recreated, so setup and the first page choice run
        // only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_iheart_main, null);
            initView();
            bindSlots();
            initUtils();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending tab switches are discarded, so no child page is shown while this page is paused.
        if (switchHandler != null) {
            switchHandler.removeCallbacksAndMessages(null);
        }
    }

    /************************************************************
     * Custom methods defined in base interface
     ***********************************************************/
    @Override
    public void initView() {

        header = rootView.findViewById(R.id.vheader);
        radioLayout = rootView.findViewById(R.id.radiobtns_layout);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        recentlyButton = (RadioButton) rootView.findViewById(R.id.radio_one);
        favoritesButton = (RadioButton) rootView.findViewById(R.id.radio_two);
        titleView.setText("iHeartradio".toUpperCase());

        recentlyButton.setText(SkinHelper.lookupString("Recently").toUpperCase());
        favoritesButton.setText(SkinHelper.lookupString("Favorites").toUpperCase());
        recentlyButton.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.selectedTextColor, ThemeColors.normalTextColor));
        favoritesButton.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.selectedTextColor, ThemeColors.normalTextColor));

        initPageView(rootView);
        createFragments();

        // Both start hidden; without a device they stay hidden and no child page is shown.
        header.setVisibility(View.GONE);
        radioLayout.setVisibility(View.GONE);

        deviceItem = WAApplication.instance.tempDevice;
        if (deviceItem != null) {
            selectedUUID = deviceItem.uuid;
            // In content mode the Recently page is shown first.
            if (showContent) {
                header.setVisibility(View.VISIBLE);
                radioLayout.setVisibility(View.VISIBLE);
                showRecently();
            } else {
                showTabIndex();
            }
        }
    }

    /**
     * Child fragments are reused once created. Each call replaces their arguments with a one-entry
     * bundle whose key and value are the same tag string.
     */
    private void createFragments() {
        if (recentlyFragment == null) {
            recentlyFragment = new FragAlarmiHeartRecently();
        }
        Bundle bundle = new Bundle();
        bundle.putString("iheart recently tag", "iheart recently tag");
        recentlyFragment.setArguments(bundle);

        if (favoritesFragment == null) {
            favoritesFragment = new FragAlarmiHeartFavorites();
        }
        Bundle bundle1 = new Bundle();
        bundle1.putString("iheart favorites tag", "iheart favorites tag");
        favoritesFragment.setArguments(bundle1);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    FragmentNavigator.goBack(getActivity());
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == recentlyButton.getId()) {
                    // The switch is posted to switchHandler instead of being done inside the
                    // listener.
                    switchHandler.sendEmptyMessage(1);
                } else if (checkedId == favoritesButton.getId()) {
                    switchHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    @Override
    public void initUtils() {

    }

    /**
     * The field initializer runs when the fragment is constructed, so the handler uses that
     * thread's looper. Message 1 shows Recently, 2 shows Favorites, and other values do nothing.
     */
    private Handler switchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 1) {
                showRecently();
            } else if (what == 2) {
                showFavorites();
            }
        }
    };

    private void showRecently() {
        // The visible hint is set before the page is shown, so each switch passes through the
        // child's own visibility handling.
        recentlyFragment.setUserVisibleHint(true);
        FragmentNavigator.showFragment(getActivity(), R.id.viheart_content, recentlyFragment, false);
    }

    private void showFavorites() {
        // On the favorites page this hint recomputes the playing row from the stored preset name
        // and redraws the list if it exists.
        favoritesFragment.setUserVisibleHint(true);
        FragmentNavigator.showFragment(getActivity(), R.id.viheart_content, favoritesFragment, false);
    }

    private void showTabIndex() {
        // Builds the tab index page for container vfrag with the value 1 and shows it in vfrag.
        IHeartItemInfo item = new IHeartItemInfo(getActivity(), R.id.vfrag, 1);
        NFragTabIndexPage f = new NFragTabIndexPage();
        f.setItemInfo(item);
        FragmentNavigator.showFragment(getActivity(), R.id.vfrag, f, false);
    }
}
