/*
 * Hosts the home tabs of the radio account and opens its settings. initView creates five tab
 * buttons and five tab pages in the same order and shows the tab held in currentTab. The radio
 * group listener, bound afterwards, maps a checked button to its index and swaps that page into
 * R.id.viheart_content. The header's more button builds the settings rows and shows the settings
 * page in the container that itemInfo gives.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.os.Bundle;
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
import com.galsaza.model.newiheartradio.IHeartRadioMenuItem;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioCustomRadio;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioForYou;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioLiveRadio;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioPerfectFor;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioPodcasts;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Home page of a signed-in radio account: a tab bar over For You, Live Radio, Perfect For,
 * Custom Radio and Podcasts, shown in R.id.viheart_content, and a header button that opens the
 * account settings.
 */
public class NFragPrivateMainContent extends IHeartRadioBase {

    /** Index of the tab on screen; 2 is Perfect For. */
    public static int currentTab = 0;

    private Button backButton;
    private TextView titleView;
    private Button moreButton;
    private RadioGroup radioGroup;
    /**
     * Parallel to tabFragments: the button at index i shows the page at index i.
     */
    private RadioButton[] tabButtons;
    /**
     * Created once with the view; the same page objects are swapped back in on every tab switch.
     */
    private IHeartRadioBase[] tabFragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Built once; later calls return the kept view.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_alarm_iheart_main, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the footer again, which the explicit content page hides.
        FragMenuContentCT.setFooterHidden(false);
    }

    @Override
    public void initView() {
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);

        titleView.setText("iHeartRadio".toUpperCase());

        // Buttons, labels and pages are matched by index, so a new tab needs an entry in all three
        // arrays.
        tabButtons = new RadioButton[] {
                (RadioButton) cview.findViewById(R.id.radio_one),
                (RadioButton) cview.findViewById(R.id.radio_two),
                (RadioButton) cview.findViewById(R.id.radio_three),
                (RadioButton) cview.findViewById(R.id.radio_four),
                (RadioButton) cview.findViewById(R.id.radio_five)};
        String[] labels = {"iheartradio_For_You", "iheartradio_Live_Radio", "iheartradio_Perfect_For",
                "iheartradio_Custom_Radio", "iheartradio_Podcasts"};
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, labels[i]).toUpperCase());
            tabButtons[i].setTextColor(SkinHelper.createCheckedColorList(ThemeColors.selectedTextColor, ThemeColors.normalTextColor));
        }

        tabFragments = new IHeartRadioBase[] {new IHeartRadioForYou(), new IHeartRadioLiveRadio(),
                new IHeartRadioPerfectFor(), new IHeartRadioCustomRadio(), new IHeartRadioPodcasts()};
        // Each tab page gets the same itemInfo as this page.
        for (IHeartRadioBase fragment : tabFragments) {
            fragment.setItemInfo(itemInfo);
        }

        // currentTab is static, so a new instance opens on the tab last shown by any instance, and
        // it must stay between 0 and 4. The button is checked before bindSlots attaches the group
        // listener, so showTab is called directly. Example: currentTab 2 checks radio_three and
        // shows IHeartRadioPerfectFor.
        tabButtons[currentTab].setChecked(true);
        showTab(currentTab);
    }

    @Override
    public void bindSlots() {
        bindSlotsForBackView(backButton);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettings();
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Looks for the tab whose button id matches. An id that belongs to no tab button
                // changes nothing; this includes -1, which is sent when the group is cleared.
                for (int i = 0; i < tabButtons.length; i++) {
                    if (tabButtons[i].getId() == checkedId) {
                        showTab(i);
                        return;
                    }
                }
            }
        });
    }

    private void showTab(int index) {
        // Stored first so the choice carries over to the next instance of this page.
        currentTab = index;
        FragmentNavigator.replaceFragment(getActivity(), R.id.viheart_content, tabFragments[index], false);
    }

    /**
     * Opens the settings page with the rows it acts on: the signed-in account, explicit content,
     * terms of use and privacy policy. A row without a title separates the groups.
     */
    private void showSettings() {
        // The settings page receives the rows in this order: account, separator, explicit content,
        // separator, terms of use, privacy policy.
        List<IHeartRadioMenuItem> items = new ArrayList<IHeartRadioMenuItem>();
        items.add(menuItem("iheartradio_Logged_In_As"));
        items.add(new IHeartRadioMenuItem());
        items.add(menuItem("iheartradio_Explicit_Content"));
        items.add(new IHeartRadioMenuItem());
        items.add(menuItem("iheartradio_Terms_of_Use"));
        items.add(menuItem("iheartradio_Privacy_Policy"));

        NFragPrivateMainSettings fragment = new NFragPrivateMainSettings();
        fragment.setItemInfo(itemInfo);
        fragment.setItems(items);
        // Opened in the activity and container taken from itemInfo, not in the tab area.
        FragmentNavigator.showFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), fragment, true);
    }

    private static IHeartRadioMenuItem menuItem(String key) {
        // Only the title is filled in; a row built without a title is a separator.
        IHeartRadioMenuItem item = new IHeartRadioMenuItem();
        item.title = SkinHelper.getLocalizedString(WAApplication.instance, 0, key);
        return item;
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }
}
