/*
 * Root page of the TuneIn browser, listing the top-level categories below a fixed "My Station"
 * header row. onActivityCreated shows a loading overlay and requests the outline at
 * TuneInUrls.browseUrl; browseListener fills the adapter on the handler's thread and hides the
 * overlay. Tapping a row opens one of three pages: the header opens the saved-stations page, the
 * item keyed "custom_url_key" opens the custom-URL page, and any other item opens a
 * FragTabRadioTuneLinks page for its URL. Each page is pushed with FragmentNavigator while this
 * one is hidden.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.action.tune.TuneInLoader;
import com.galsaza.action.tune.model.TuneBrowseAdapter;
import com.galsaza.action.tune.model.TuneInUrls;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tunein.TuneInItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragTabRadioTuneMain extends FragTabTuneInBase {
    /**
     * The inflated "My Station" row, kept so initView can remove it again and item clicks can
     * recognise it by identity.
     */
    View myStationHeader = null;
    private Resources resources = null;

    View headerView;

    PTRListView listView;
    TextView titleView;
    Button backButton;
    Button moreButton;

    ImageView coverImage;
    TextView barTitleView;
    ImageView moreIcon;

    TuneBrowseAdapter adapter;
    Handler handler = new Handler();

    protected int getLayoutId() {
        return R.layout.frag_menu_netradio;
    }

    public void initView() {
        resources = WAApplication.instance.getResources();

        headerView = cview.findViewById(R.id.vheader);

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        SkinHelper.resetView(titleView);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        // A header left over from an earlier initView is removed before a new one is inflated, so
        // that repeated calls do not stack several "My Station" rows.
        if (myStationHeader != null) {
            listView.getRefreshableView().removeHeaderView(myStationHeader);
            myStationHeader = null;
        }
        myStationHeader = LayoutInflater.from(getActivity()).inflate(R.layout.item_tune_browse, null);

        coverImage = (ImageView) myStationHeader.findViewById(R.id.bar_cover);
        barTitleView = (TextView) myStationHeader.findViewById(R.id.bar_title);
        moreIcon = (ImageView) myStationHeader.findViewById(R.id.vmore);
        myStationHeader.setBackgroundResource(R.drawable.select_playing_item_bg);
        coverImage.setImageResource(R.drawable.icon_tunein_my_station);
        barTitleView.setText(SkinHelper.lookupString("tunein_My_Station"));
        moreIcon.setVisibility(View.GONE);
        barTitleView.setTextColor(ThemeColors.listTitleColor);

        listView.getRefreshableView().addHeaderView(myStationHeader);
        listView.getRefreshableView().setHeaderDividersEnabled(true);

        adapter = new TuneBrowseAdapter(getActivity());
        adapter.setHideMore(bAlarmMode);
        // TYPE_MAIN selects the adapter's row style for the root category list.
        adapter.setAdapterType(TuneBrowseAdapter.TuneBroweAdapterType.TYPE_MAIN);
        listView.setAdapter(adapter);

        titleView.setText(SkinHelper.lookupString("content_TuneIn").toUpperCase());

        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setJustScrolling(true);

        setEmptyText(cview, SkinHelper.lookupString("tunein_Nothing"));
        showEmptyView(false);
    }

    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabRadioTunePageSearchMain f = new FragTabRadioTunePageSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabRadioTuneMain.this);
            }
        });

        // The back button is wired by the base class rather than popping the back stack here as
        // the links page does.
        bindSlotsForBackView(backButton);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header is matched by its view object, not its position, so this check does
                // not depend on how many header rows the list has.
                if (view == myStationHeader) {
                    FragTabRadioTuneMyStation f = new FragTabRadioTuneMyStation();
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                    FragmentNavigator.hideFragment(getActivity(), FragTabRadioTuneMain.this);
                } else {
                    // the pull-to-refresh header and the "my station" header come before the items
                    TuneInItem item = adapter.getItems().get(position - 2);
                    // The key is compared before anything else, so this one entry opens the
                    // custom-URL page even if it also has a URL.
                    if (item.key != null && item.key.equals("custom_url_key")) {
                        FragCustomRadioTuneIn f = new FragCustomRadioTuneIn();
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                        FragmentNavigator.hideFragment(getActivity(), FragTabRadioTuneMain.this);
                    } else {
                        FragTabRadioTuneLinks f = new FragTabRadioTuneLinks();
                        f.setItemText(item.text);
                        f.setItemUrl(item.url);
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                        FragmentNavigator.hideFragment(getActivity(), FragTabRadioTuneMain.this);
                    }
                }
            }
        });
    }

    public void initUtils() {
        loadStations();
    }

    private void loadStations() {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showContentView(true);
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tunein_Loading____"));
        // The request starts once the activity exists. Its result may arrive before or after
        // initView; browseListener checks that listView and adapter exist before it touches them.
        TuneInLoader.loadOutline(TuneInUrls.browseUrl, browseListener);
    }

    final TuneInLoader.TuneInCallback browseListener = new TuneInLoader.TuneInCallback() {
        @Override
        public void onOutline(String url, final TuneInItem outline) {
            if (handler != null && listView != null && adapter != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Closes a pull-to-refresh gesture that is still running, so the spinner
                        // does not stay visible after new data arrives.
                        if (listView.isRefreshing()) {
                            listView.onRefreshComplete();
                        }
                        List<TuneInItem> list = new ArrayList<TuneInItem>();
                        // An empty child list shows the "nothing" text but still goes on to clear
                        // the adapter and hide the loading overlay.
                        list.addAll(outline.children);
                        if (list.size() <= 0) {
                            setEmptyText(cview, SkinHelper.lookupString("tunein_Nothing"));
                            showEmptyView(true);
                        } else {
                            showEmptyView(false);
                        }

                        adapter.setItems(list);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });
            }
        }

        @Override
        public void onError(Throwable error) {
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        setEmptyText(cview, SkinHelper.lookupString("tunein_Fail"));
                        showEmptyView(true);
                    }
                });

                // The overlay is hidden directly from the callback's thread, while the empty-view
                // change waits for the handler.
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }
    };

    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof SkinInstaller.SkinMessage) {
            updateThemeWisound();
        }
    }

    public void updateThemeWisound() {

    }
}
