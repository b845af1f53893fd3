/*
 * Shows the signed-in Deezer user's main menu as a list and routes taps on its rows to the charts,
 * recommendation, mixes, genres, library, search and login screens. Loading starts from the stored
 * device user's list URL: the synchronous result of DeezerAuth.fetchEntry and any later
 * MainCallback result both pass through showMainEntry. showMainEntry filters the menu, hands it to
 * MenuAdapter and prefetches the flow, charts, recommendations and mixes entries into fields that
 * the click handler later reads. Each fetch has its own callback that retries three times and then
 * falls back to loadDeezerUser(null). Logout sets DeezerConfig.enabled so that onDeezerLoginFailed
 * can tell a requested logout from an expired session.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.deezer.DeezerConfig;
import com.galsaza.action.deezer.DeezerManager;
import com.galsaza.action.deezer.DeezerUserStore;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.deezer.AdapterListeners;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerMainContent extends FragDeezerBase {
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    private View headerView = null;

    /**
     * Section entries start as the rows of the main menu and are then replaced by what fetchEntry
     * returns for their URLs, so later URL comparisons use the fetched entry's url.
     */
    private DeezerEntry flowEntry = null;
    private DeezerEntry chartsEntry = null;
    private DeezerEntry recommendationsEntry = null;
    private DeezerEntry mixesEntry = null;

    DeezerUserInfoItem userInfoItem = null;
    /**
     * Callbacks are created lazily, once, and reused, so each one's failCount carries across
     * repeated fetches until a success resets it.
     */
    MainCallback mainCallback = null;
    FlowCallback flowCallback = null;
    ChartsCallback chartsCallback = null;
    RecommendationsCallback recommendationsCallback = null;
    MixesCallback mixesCallback = null;

    ConfirmDialog logoutDialog = null;
    ConfirmDialog loggedOutDialog = null;

    MenuAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in cview, so setup and the first load run once per fragment
        // instance; when the view is recreated later, the cached view is returned without
        // reloading.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText("Deezer");
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(null);
        // The adapter must exist before loadMainList, because a synchronous fetch result goes
        // straight to adapter.setItems, and before bindSlots, which sets its click listener.
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);

        loadMainList();
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        adapter.setClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> items) {
                // The adapter passes its whole item list and the row position. The checks below
                // run in order and the first substring match wins, so a key containing both
                // "charts" and "listen" opens charts.
                if (items == null || items.get(position) == null) return;
                final DeezerEntry entry = items.get(position);
                if (entry.key.toLowerCase().contains("charts")) {
                    // Charts, recommendations and mixes open only once their prefetched entry has
                    // children; until then the tap does nothing. Genres and library instead
                    // receive the tapped menu entry itself.
                    if (hasItems(chartsEntry)) {
                        FragDeezerCharts fragment = new FragDeezerCharts();
                        fragment.setChart(chartsEntry);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    }
                } else if (entry.key.toLowerCase().contains("listen")) {
                    if (hasItems(recommendationsEntry)) {
                        FragDeezerRecommendation fragment = new FragDeezerRecommendation();
                        fragment.setRecommendation(recommendationsEntry);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    }
                } else if (entry.key.toLowerCase().contains("programs")) {
                    if (hasItems(mixesEntry)) {
                        FragDeezerMixes fragment = new FragDeezerMixes();
                        fragment.setMixEntry(mixesEntry);
                        replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    }
                } else if (entry.key.toLowerCase().contains("genres")) {
                    FragDeezerGenres fragment = new FragDeezerGenres();
                    fragment.setGenre(entry);
                    replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                } else if (entry.key.toLowerCase().contains("library")) {
                    FragDeezerMyLibrary fragment = new FragDeezerMyLibrary();
                    fragment.setLibraryEntry(entry);
                    replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                } else if (entry.key.toLowerCase().contains("logout")) {
                    showLogoutDialog();
                }
            }
        });
    }

    /**
     * True only for a non-null entry whose children list holds at least one item; null at any
     * level gives false.
     */
    private boolean hasItems(DeezerEntry entry) {
        return entry != null && entry.children != null && entry.children.items != null && entry.children.items.size() > 0;
    }

    @Override
    public void initUtils() {
        FragMenuContentCT.setFooterHidden(false);
    }

    private void loadMainList() {
        // With no stored user info nothing is fetched, the loading indicator is never shown and
        // the list stays empty.
        userInfoItem = DeezerUserStore.getInstance().getDeviceUserInfo();
        if (userInfoItem != null) {
            if (mainCallback == null) mainCallback = new MainCallback();
            showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000L);
            // fetchEntry may return an entry at once and also report later through mainCallback,
            // so the returned value is shown immediately with isLoading true, which leaves the
            // loading indicator up when it is empty.
            DeezerEntry entry = DeezerAuth.fetchEntry(userInfoItem.list_url, mainCallback);
            showMainEntry(entry, true);
        }
    }

    private void showMainEntry(DeezerEntry entry, boolean isLoading) {
        // An entry with children fills the menu and hides loading. An empty result hides loading
        // only when it comes from a callback (isLoading false); the initial synchronous call
        // leaves it showing for the pending callback.
        if (entry != null && entry.children != null && entry.children.items != null && entry.children.items.size() != 0) {
            List<DeezerEntry> items = entry.children.items;
            List<DeezerEntry> filtered = filterMenu(items);
            adapter.setItems(filtered);
            // The search entry is not shown as a row; it goes into the static field that
            // FragDeezerSearch reads.
            FragDeezerSearch.deezerConfig =  findEntry(items, "search");
            updateFlowEntry(findEntry(items, "flow"));
            updateChartsEntry(findEntry(items, "charts"));
            updateRecommendationsEntry(findEntry(items, "listen"));
            updateMixesEntry(findEntry(items, "programs"));
            WAApplication.instance.showLoading(getActivity(), false, null);
        } else {
            if (!isLoading) WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    private List<DeezerEntry> filterMenu(List<DeezerEntry> entries) {
        // Null or empty input gives null rather than an empty list, which the adapter treats as
        // zero rows.
        if(entries == null || entries.size() == 0) return null;
        List<DeezerEntry> filtered = new ArrayList<>();
        for (int i = 0; i < entries.size(); ++i) {
            DeezerEntry entry = entries.get(i);
            if (entry == null) continue;
            // Matching uses substrings of the lowercased key, and every non-null entry needs a
            // non-null key. For example, "My Library" becomes "my library", which contains
            // "library" and is kept, while "Search" matches none of the seven words and is
            // dropped.
            String title = entry.key.toLowerCase();
            if (title.contains("flow")
                || title.contains("charts")
                || title.contains("listen")
                || title.contains("programs")
                || title.contains("genres")
                || title.contains("library")
                || title.contains("logout")) {
                filtered.add(entry);
            }
        }

        return filtered;
    }

    /**
     * Returns the first non-null entry whose lowercased key contains the given lowercase word, so
     * list order decides between keys that share it; gives null when nothing matches or the list
     * is null or empty.
     */
    private DeezerEntry findEntry(List<DeezerEntry> items, String title) {
        if(items == null || items.size() == 0) return null;
        for (int i = 0; i < items.size(); ++i) {
            DeezerEntry entry = items.get(i);
            if (entry == null) continue;
            String t = entry.key.toLowerCase();
            if (t.contains(title)) return entry;
        }
        return null;
    }

    private void updateFlowEntry(DeezerEntry entry) {
        // A missing section leaves the previous flow entry and artwork untouched.
        if(entry == null) return;
        // The flow entry is fetched like the other entries. Its artwork comes from the
        // first child's pictures through getFlowUrl.
        if (flowEntry == null || !flowEntry.url.equals(entry.url)) {
            flowEntry = entry;
            String url = entry.url;
            if (flowCallback == null) flowCallback = new FlowCallback(url);
            flowEntry = DeezerAuth.fetchEntry(url, flowCallback);
            // The artwork is set from whatever fetchEntry returned; if that has no children the
            // URL is "", and the adapter then skips loading the image until FlowCallback supplies
            // one.
            adapter.setImageUrl(getFlowUrl(flowEntry));
        }
    }

    private String getFlowUrl(DeezerEntry entry) {
        // Uses the pictures of the first child only; an entry with no children gives "".
        return (entry == null || entry.children == null || entry.children.items == null || entry.children.items.size() == 0)
            ? "" : DeezerEntry.getPictureUrl(entry.children.items.get(0).pictures);
    }

    private void updateChartsEntry(DeezerEntry entry) {
        if(entry == null) return;
        // The fetch is repeated only on first use or when the menu now points the section to a
        // different URL.
        if (chartsEntry == null || !chartsEntry.url.equals(entry.url)) {
            chartsEntry = entry;
            String url = entry.url;
            if (chartsCallback == null) chartsCallback = new ChartsCallback(url);
            chartsEntry = DeezerAuth.fetchEntry(url, chartsCallback);
        }
    }

    private void updateRecommendationsEntry(DeezerEntry entry) {
        if(entry == null) return;
        if (recommendationsEntry == null || !recommendationsEntry.url.equals(entry.url)) {
            recommendationsEntry = entry;
            String url = entry.url;
            if (recommendationsCallback == null) recommendationsCallback = new RecommendationsCallback(url);
            recommendationsEntry = DeezerAuth.fetchEntry(url, recommendationsCallback);
        }
    }

    private void updateMixesEntry(DeezerEntry entry) {
        if(entry == null) return;
        if (mixesEntry == null || !mixesEntry.url.equals(entry.url)) {
            mixesEntry = entry;
            String url = entry.url;
            if (mixesCallback == null) mixesCallback = new MixesCallback(url);
            mixesEntry = DeezerAuth.fetchEntry(url, mixesCallback);
        }
    }

    private void showLogoutDialog() {
        // Any logout dialog still on screen is dismissed before a new one replaces it in the
        // field, so the listeners below always act on the current dialog.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
        logoutDialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
        logoutDialog.show();
        logoutDialog.setTitle(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Logout"));
        logoutDialog.setMessage(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Would_you_like_to_log_out_"));
        logoutDialog.setCancelText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Cancel"));
        logoutDialog.setOkButton(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Logout"), config.ThemeColors.buttonTextColor);
        logoutDialog.setCancelVisible(true);
        logoutDialog.setCanceledOnTouchOutside(false);

        // Cancel only closes the dialog; the option button closes it and then starts the logout.
        logoutDialog.setDialogListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void clickCancel() {
                logoutDialog.dismiss();
            }

            @Override
            public void clickOption() {
                logoutDialog.dismiss();
                performLogout();
            }
        });
    }

    private void performLogout() {
        // Marks a user-initiated logout so the "account has logout" dialog is skipped
        DeezerConfig.enabled = true;
        // The loading indicator is hidden in both outcomes of the logout callback.
        showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Log_Out"), true, 15000L);
        DeezerManager.getInstance().logout("Deezer", new DeezerManager.DeezerCallback() {
            @Override
            public void onSuccess(DeezerUserInfoItem item) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // Only a non-null reply whose msg is exactly "ok" counts as success; any other
                // reply leaves the user on this screen with no message, and DeezerConfig.enabled
                // stays set.
                if (item == null || !item.msg.equals("ok")) {
                    return;
                }
                // Navigation is posted to the handler and checks getActivity first, so it is
                // skipped when the fragment is no longer attached by the time the callback
                // arrives.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        FragDeezerLogin contentFragment = new FragDeezerLogin();
                        // The login screen is added without a back-stack entry and the back stack
                        // is then cleared, so back cannot return to the signed-in menu.
                        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, contentFragment, false);
                        ((MusicContentPagersActivity) getActivity()).clearBackStack();
                    }
                });
            }

            @Override
            public void onFailure(Throwable e) {
                // The marker is cleared on failure so that a later login failure is treated as an
                // expired session and shows the dialog.
                DeezerConfig.enabled = false;
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Log_out_failed"));
            }
        });
    }

    @Override
    protected void onDeezerLoginFailed() {
        AppLog.logger.log("MUZO-UI", "Deezer deezer account has logout.");
        super.onDeezerLoginFailed();
        // The flag set by performLogout is used up here: a requested logout only resets it, while
        // any other login failure tells the user the account was logged out.
        if (DeezerConfig.enabled) {
            DeezerConfig.enabled = false;
        } else {
            showLoggedOutDialog();
        }
    }

    private void showLoggedOutDialog() {
        // Both dialogs are closed first, so at most one of them is on screen.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
        if (loggedOutDialog != null && loggedOutDialog.isShowing()) {
            loggedOutDialog.dismiss();
            loggedOutDialog = null;
        }
        loggedOutDialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
        loggedOutDialog.show();
        loggedOutDialog.setTitle(null);
        loggedOutDialog.setMessage(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Deezer_account_has_logout"));
        loggedOutDialog.setSingleButtonText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_I_got_it"), config.ThemeColors.buttonTextColor);
        // With no cancel button, no outside-touch dismissal and cancelable false, the only way out
        // is the button, which always leads to the login screen.
        loggedOutDialog.setCancelVisible(false);
        loggedOutDialog.setCanceledOnTouchOutside(false);
        loggedOutDialog.setCancelable(false);

        loggedOutDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loggedOutDialog.dismiss();
                ((MusicContentPagersActivity) getActivity()).clearBackStack();
                FragDeezerLogin contentFragment = new FragDeezerLogin();
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, contentFragment, false);
            }
        });

        loggedOutDialog.show();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back leaves this screen; the more button opens search, which uses the search entry
            // stored by showMainEntry.
            if (v == backButton) {
                goBack();
            } else if (v == moreButton) {
                FragDeezerSearch fragment = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    };

    /**
     * Refreshes only the flow artwork on success and does not store the returned entry in
     * flowEntry.
     */
    class FlowCallback implements DeezerAuth.Callback2<DeezerEntry> {

        private int failCount = 0;
        private String url;

        FlowCallback(String url) {
            this.url = url;
        }

        @Override
        public void onResult(DeezerEntry entry) {
            if (entry != null) {
                failCount = 0;
                adapter.setImageUrl(getFlowUrl(entry));
            }
        }

        @Override
        public void onError(Throwable e) {
            // Each failure refetches the same URL until a fourth failure in a row: counts 1, 2 and
            // 3 retry, count 4 logs and reloads the user, and any success resets the count to 0.
            failCount += 1;
            if (failCount <= 3) {
                DeezerAuth.fetchEntry(url, this);
            } else {
                AppLog.logger.log("MUZO-UI", "Deezer 主界面获取FlowEntry失败超过3次");
                loadDeezerUser(null);
            }
        }
    }

    class ChartsCallback implements DeezerAuth.Callback2<DeezerEntry> {

        private int failCount = 0;
        String url;

        ChartsCallback(String url) {
            this.url = url;
        }

        @Override
        public void onResult(DeezerEntry entry) {
            if (entry != null) {
                failCount = 0;
                // Replacing chartsEntry here is what lets a later charts tap pass hasItems.
                chartsEntry = entry;
            }
        }

        @Override
        public void onError(Throwable e) {
            failCount += 1;
            if (failCount <= 3) {
                DeezerAuth.fetchEntry(url, this);
            } else {
                AppLog.logger.log("MUZO-UI", "Deezer 主界面获取ChartsEntry失败超过3次");
                loadDeezerUser(null);
            }
        }
    }

    class RecommendationsCallback implements DeezerAuth.Callback2<DeezerEntry> {

        private int failCount = 0;
        String url;

        RecommendationsCallback(String url) {
            this.url = url;
        }

        @Override
        public void onResult(DeezerEntry entry) {
            if (entry != null) {
                failCount = 0;
                // Replacing recommendationsEntry here is what lets a later tap on the "listen" row
                // pass hasItems.
                recommendationsEntry = entry;
            }
        }

        @Override
        public void onError(Throwable e) {
            failCount += 1;
            if (failCount <= 3) {
                DeezerAuth.fetchEntry(url, this);
            } else {
                AppLog.logger.log("MUZO-UI", "Deezer 主界面获取RecommendationsEntry失败超过3次");
                loadDeezerUser(null);
            }
        }
    }

    class MixesCallback implements DeezerAuth.Callback2<DeezerEntry> {

        private int failCount = 0;
        String url;

        MixesCallback(String url) {
            this.url = url;
        }

        @Override
        public void onResult(DeezerEntry entry) {
            if (entry != null) {
                failCount = 0;
                // Replacing mixesEntry here is what lets a later tap on the "programs" row pass
                // hasItems.
                mixesEntry = entry;
            }
        }

        @Override
        public void onError(Throwable e) {
            failCount += 1;
            if (failCount <= 3) {
                DeezerAuth.fetchEntry(url, this);
            } else {
                AppLog.logger.log("MUZO-UI", "Deezer 主界面获取MixesEntry失败超过3次");
                loadDeezerUser(null);
            }
        }
    }

    class MainCallback implements DeezerAuth.Callback2<DeezerEntry> {

        private int failCount = 0;

        @Override
        public void onResult(DeezerEntry entry) {
            if (entry != null) {
                failCount = 0;
                // A successful retry shows the entry with isLoading false, so the indicator is
                // hidden even when the result is empty.
                showMainEntry(entry, false);
            }
        }

        @Override
        public void onError(Throwable e) {
            failCount += 1;
            if (failCount <= 3) {
                // Retries reuse the list URL of the user info stored at load time.
                DeezerAuth.fetchEntry(userInfoItem.list_url, this);
            } else {
                AppLog.logger.log("MUZO-UI", "Deezer 主界面获取MainEntry失败超过3次");
                // Before giving up, the loading indicator is hidden because no further main result
                // will hide it.
                WAApplication.instance.showLoading(getActivity(), false, null);
                loadDeezerUser(null);
            }
        }
    }

    /**
     * Two row types: the flow row (type 0) is a header with artwork, title, subtitle and play
     * button, and every other row (type 1) shows only a title and forwards taps to the listener
     * set in bindSlots.
     */
    public class MenuAdapter extends AdapterListeners {
        private List<DeezerEntry> items;
        private String imageUrl = "";
        private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);

        /**
         * Both setters redraw all rows; the image URL is shared by the flow header only.
         */
        public void setImageUrl(String url) {
            imageUrl = url;
            notifyDataSetChanged();
        }

        public void setItems(List<DeezerEntry> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // An empty or missing list reports type 1; otherwise only keys containing "flow" give
            // the header type 0.
            if (items == null || items.size() == 0) return 1;
            DeezerEntry entry = items.get(position);
            return entry.key.toLowerCase().contains("flow") ? 0 : 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ItemHolder holder = null;
            // New views are inflated per type and tagged with their holder; recycled views reuse
            // the tag, so the row type of a convertView is assumed to match the position.
            if (convertView == null) {
                if (getItemViewType(position) == 0) {
                    view = inflater.inflate(R.layout.deezer_main_header, null);
                    holder = new ItemHolder();
                    holder.imageView = (ImageView) view.findViewById(R.id.vimg);
                    view.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.errorCount, WAApplication.instance.errorCount));
                    holder.playButton = (ImageButton) view.findViewById(R.id.vplay);
                    holder.titleView = (TextView) view.findViewById(R.id.flow);
                    holder.subtitleView = (TextView) view.findViewById(R.id.tv_header_lablel1);
                    view.setTag(holder);
                } else {
                    view = inflater.inflate(R.layout.rhapsody_menu_item1, null);
                    holder = new ItemHolder();
                    holder.titleView = (TextView) view.findViewById(R.id.tv_name);
                    view.setTag(holder);
                }
            } else {
                view = convertView;
                holder = (ItemHolder) convertView.getTag();
            }

            final DeezerEntry entry = items.get(position);
            if (getItemViewType(position) == 0) {
                // The flow header shows its title in upper case, while menu rows show it as given.
                if (holder.titleView != null) holder.titleView.setText(entry.title.toUpperCase());
                if (holder.playButton != null) {
                    holder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Playing the flow replaces the queue with one source item whose
                            // SearchUrl is the flow entry's URL and a single empty AlbumInfo,
                            // starting at index 0.
                            SourceItemBase item = new SourceItemBase();
                            item.Name = "Deezer flow";
                            item.Source = "Deezer";
                            item.SearchUrl = entry.url;
                            PlayQueueHelper.replaceQueueFromIndex(item, Arrays.asList(new AlbumInfo[] {new AlbumInfo()}), 0);
                            showLoadingDialog(true);
                        }
                    });
                }
                if (holder.subtitleView != null) holder.subtitleView.setText(SkinHelper.lookupString("deezer_A_mix_based_on_your_favorites"));
                // Artwork is loaded only once a non-empty URL has arrived, from updateFlowEntry or
                // FlowCallback.
                if (holder.imageView != null && !imageUrl.isEmpty()) loadArtwork(holder.imageView, imageUrl);

            } else {
                if (holder.titleView != null) holder.titleView.setText(entry.title);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener receives the adapter's current list, so its index checks
                        // run against the same items that were drawn.
                        if (itemClickListener != null) itemClickListener.onItemClick(position, items);
                    }
                });
            }

            return view;
        }
    }

    /**
     * Header rows fill all four views, while menu rows set only titleView, which is why getView
     * checks each one for null before use.
     */
    class ItemHolder {
        public ImageView imageView;
        public ImageButton playButton;
        public TextView titleView;
        public TextView subtitleView;
    }
}
