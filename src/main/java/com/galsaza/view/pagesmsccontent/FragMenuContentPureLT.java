/*
 * Builds a left slide menu of five fixed entries in a RecyclerView and runs each entry's action
 * when tapped. onCreateView reuses the inflated root view and then calls initView, bindSlots and
 * initUtils in that order; bindSlots needs the menuAdapter that initView creates. A tap first
 * highlights the row, then dispatches on the item's action code to switch the host's pager page,
 * open the Alexa app or its store page, show Spotify instructions, or open LocalSettingActivity
 * for help or settings.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesdevcenter.local.LocalSettingActivity;
import com.galsaza.view.pagesmsccontent.help.FragHelpPure;

import java.util.ArrayList;
import java.util.List;

public class FragMenuContentPureLT
        extends RUDY_BaseFragment {

    View rootView;
    RecyclerView recyclerView;
    MenuAdapter menuAdapter;
    Handler handler = new Handler();
    Resources resources = null;
    /**
     * Action codes stored on each MenuItem; bindSlots dispatches on these, not on list position,
     * because the list order differs from the code values.
     */
    final int actionSpeakers = 0;
    final int actionAlexa = 1;
    final int actionHelp = 2;
    final int actionSettings = 3;
    final int actionSpotify = 4;

    /**
     * One menu row: title, the icon for normal and selected states, and the action code run on
     * tap.
     */
    class MenuItem {
        int iconRes, selectedIconRes;
        String title;
        int action;

        public MenuItem(int iconRes, int selectedIconRes, String title, int action) {
            this.iconRes = iconRes;
            this.selectedIconRes = selectedIconRes;
            this.title = title;
            this.action = action;
        }
    }

    class MenuAdapter extends BaseQuickAdapter<MenuItem, BaseViewHolder> {

        /**
         * -1 means no row is highlighted until the first tap.
         */
        private int selectedPosition = -1;

        public MenuAdapter(@Nullable List<MenuItem> data) {
            super(R.layout.item_menu_slide, data);
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
            // Rebinds all rows so the previously selected one loses its highlight.
            notifyDataSetChanged();
        }

        @Override
        protected void convert(BaseViewHolder helper, MenuItem item) {
            bindItem(helper, item);
        }

        /**
         * Compares the holder's adapter position with the selection to pick the icon and a white
         * or grey title; resources must already be set by initView.
         */
        protected void bindItem(BaseViewHolder helper, MenuItem item) {
            int position = helper.getAdapterPosition();
            boolean selected = selectedPosition == position;
            helper.setText(R.id.vtitle, item.title)
                    .setImageResource(R.id.vicon, selected ? item.selectedIconRes : item.iconRes)
                    .setTextColor(R.id.vtitle, selected ? resources.getColor(R.color.white) : resources.getColor(R.color.color_BBBBBB));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only once; on later calls the existing view is detached from its old parent so
        // it can be attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_menu_content_left_pure, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // initView runs again on each call, so a new adapter replaces the old one and the
        // highlight resets.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.vlist);
        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        menuAdapter = new MenuAdapter(createMenuItems());
        recyclerView.setAdapter(menuAdapter);
    }

    /**
     * Positions 0 to 4 hold speakers, Alexa, Spotify, help and settings, whose action codes are 0,
     * 1, 4, 2 and 3.
     */
    private List<MenuItem> createMenuItems() {

        List<MenuItem> items = new ArrayList<>();
        //My speakers
        items.add(new MenuItem(R.drawable.sourcehome_001,
                R.drawable.sourcehome_001,
                SkinHelper.lookupString("setting_My_Pure_speakers"), actionSpeakers));
        //Alexa
        items.add(new MenuItem(R.drawable.sourcehome_004,
                R.drawable.sourcehome_004,
                SkinHelper.lookupString("setting_Open_Alexa_app"), actionAlexa));
        //Spotify
        items.add(new MenuItem(R.drawable.sourcemanage_sourcehome_010_selected,
                R.drawable.sourcemanage_sourcehome_010_selected,
                SkinHelper.lookupString("Spotify"), actionSpotify));
        //Help
        items.add(new MenuItem(R.drawable.sourcehome_005, R.drawable.sourcehome_005, SkinHelper.lookupString("setting_Help"), actionHelp));
        //App settings
        items.add(new MenuItem(R.drawable.sourcehome_006, R.drawable.sourcehome_006, SkinHelper.lookupString("setting_App_settings"), actionSettings));
        return items;
    }

    @Override
    public void bindSlots() {
        menuAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The highlight is applied before the action, including actions that leave this
            // screen.
            menuAdapter.setSelectedPosition(position);
            MenuItem item = menuAdapter.getItem(position);
            if (item != null) {
                if (item.action == actionSpeakers) {
                    ((MusicContentPagersActivity) getActivity()).showRightPage(false);
                } else if (item.action == actionAlexa) {
                    // open the Alexa app if installed, otherwise its store page
                    if (launchAlexa(false)) {
                        // The first call only checks for a launch intent; this second call looks
                        // it up again and starts it.
                        launchAlexa(true);
                    } else {
                        openAlexaStore();
                    }
                } else if (item.action == actionSpotify) {
                    // ContainerActivity picks what to show from the FRAGMENT_TAG extra.
                    startActivity(new Intent(getActivity(), ContainerActivity.class)
                            .putExtra("FRAGMENT_TAG", "spotify_instructions"));
                } else if (item.action == actionHelp) {
                    Intent intent = new Intent(getActivity(), LocalSettingActivity.class);
                    intent.putExtra("setting_title", item.title);
                    // Help also names the fragment class to host; the settings entry below omits
                    // it and passes only the title.
                    intent.putExtra("setting_fragment", FragHelpPure.class);
                    getActivity().startActivity(intent);
                } else if (item.action == actionSettings) {
                    Intent intent = new Intent(getActivity(), LocalSettingActivity.class);
                    intent.putExtra("setting_title", item.title);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    final void openAlexaStore() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        // Opens the Alexa app's store listing through any app that handles a view intent.
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(i);
    }

    /**
     * Returns true whenever the package manager gives a launch intent for the Alexa package, and
     * starts it only when launch is true.
     */
    final boolean launchAlexa(boolean launch) {
        Context context = WAApplication.instance.getApplicationContext();
        Intent mIntent = context.getPackageManager().getLaunchIntentForPackage("com.amazon.dee.app");
        if (mIntent != null) {
            if (launch) startActivity(mIntent);
            return true;
        } else {
            return false;
        }
    }
}
