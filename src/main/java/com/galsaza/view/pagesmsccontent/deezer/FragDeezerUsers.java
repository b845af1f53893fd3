/*
 * Lists the sub-pages of one Deezer user entry and opens the matching page when a row is tapped.
 * The entry given to setUserEntry is fetched on resume if it has no items. Both the immediate
 * return of DeezerAuth.fetchEntry and the later UserInfoCallback result go through applyEntry,
 * which fills UserAdapter. A row tap reaches the listener bound in bindSlots, which picks the next
 * fragment by matching the row's id against patterns and pushes it with replaceFragment.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.deezer.AdapterListeners;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

import java.util.List;

public class FragDeezerUsers extends FragDeezerBase {

    View headerView;
    private TextView titleView;
    private Button backButton, moreButton;

    private String title = "";
    private DeezerEntry userEntry = null;

    /**
     * Takes effect only if called before the view is first created, since initView is the only
     * reader.
     */
    public void setTitle(String n) {
        title = n;
    }

    public void setUserEntry(DeezerEntry o) {
        if (o != null) {
            // Null is ignored, and an entry with the same url as the current one is dropped, so
            // the current object stays. An entry with a different url replaces it.
            if (userEntry == null || !userEntry.url.equals(o.url)) {
                userEntry = o;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built once and cached in cview; later calls return the same view.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    UserAdapter adapter;

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText(title);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(null);
        adapter = new UserAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        adapter.setClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> items) {
                // Rows without an entry do nothing.
                if (items == null || items.get(position) == null) {
                    return;
                }
                DeezerEntry entry = items.get(position);
                // The entry id tells which user page to open
                if (entry.id.toLowerCase().matches(".*[u][s][e][r][:][0-9]+.*")) {
                    FragDeezerUserFlow frag = new FragDeezerUserFlow();
                    frag.setTitle(entry.title.toUpperCase());
                    frag.setDeezerEntry(entry);
                    FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (entry.id.toLowerCase().matches(".*[u][s][e][r][.][0-9]+[.][l][i][b][r][a][r][y].*")) {
                    FragDeezerUserLibrary frag = new FragDeezerUserLibrary();
                    frag.setTitleText(entry.title.toUpperCase());
                    frag.setUser(entry);
                    FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (entry.id.toLowerCase().matches(".*[u][s][e][r][.][0-9]+[.][f][o][l][l][o][w][i][n][g][s].*")) {
                    FragDeezerUserFollowing frag = new FragDeezerUserFollowing();
                    frag.setTitle(entry.title.toUpperCase());
                    frag.setUser(entry);
                    FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (entry.id.toLowerCase().matches(".*[u][s][e][r][.][0-9]+[.][f][o][l][l][o][w][e][r][s].*")) {
                    FragDeezerUserFollower frag = new FragDeezerUserFollower();
                    frag.setTitle(entry.title.toUpperCase());
                    frag.setUser(entry);
                    FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
                }
            }
        });
    }

    @Override
    public void initUtils() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the user entry only when it carries no items.
        if (userEntry != null && (userEntry.content == null || userEntry.content.items == null || userEntry.content.items.size() == 0)) {
            String entryUrl = userEntry.url;
            // The callback is created once and keeps the URL of the first request for its retries.
            if (userCallback == null) {
                userCallback = new UserInfoCallback(entryUrl);
            }
            showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0,"deezer_Loading____"), true, 15000L);
            DeezerEntry deezerEntry = DeezerAuth.fetchEntry(entryUrl, userCallback);
            // With background set to true, an empty immediate return leaves the loading indicator
            // up until the callback delivers or gives up.
            applyEntry(deezerEntry, true);
        }
    }

    private void applyEntry(DeezerEntry deezerEntry, boolean background) {
        // A missing or empty result leaves the current list unchanged.
        if (deezerEntry == null || deezerEntry.content == null || deezerEntry.content.items == null || deezerEntry.content.items.size() == 0) {
            if (!background) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        } else {
            List<DeezerEntry> entries = deezerEntry.content.items;
            adapter.setItems(entries);
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    /**
     * Shows each entry's title as a single text row and passes row clicks to itemClickListener
     * with the row's position and the whole list.
     */
    class UserAdapter extends AdapterListeners {

        List<DeezerEntry> items;
        private LayoutInflater inflater;

        public UserAdapter() {
            inflater = LayoutInflater.from(WAApplication.instance);
        }

        public void setItems(List<DeezerEntry> newItems) {
            items = newItems;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rhapsody_menu_item1, null);
                tv = (TextView) convertView.findViewById(R.id.tv_name);
                // The TextView is stored as the row's tag so recycled rows skip findViewById.
                convertView.setTag(tv);
            } else {
                tv = (TextView) convertView.getTag();
            }
            tv.setText(items.get(position).title);
            tv.setTextColor(ThemeColors.itemTextColor);
            // Set again on every bind so a recycled row reports its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, items);
                    }
                }
            });
            return convertView;
        }
    }

    UserInfoCallback userCallback = null;

    class UserInfoCallback implements DeezerAuth.Callback2<DeezerEntry> {

        private int retryCount = 0;

        String userUrl;

        UserInfoCallback(String url) {
            userUrl = url;
        }

        @Override
        public void onResult(DeezerEntry entry) {
            if (entry != null) {
                retryCount = 0;
                applyEntry(entry, false);
            }
        }

        // Retries up to three times before giving up
        @Override
        public void onError(Throwable t) {
            // Errors 1 to 3 refetch userUrl. The fourth closes the loading indicator and calls
            // loadDeezerUser(null). A success resets the count to 0.
            retryCount++;
            if (retryCount <= 3) {
                DeezerAuth.fetchEntry(userUrl, this);
            } else {
                AppLog.AppLogger.log("MUZO-UI", "FragDeezerUserInfo中获取userEntry失败超过3次");
                WAApplication.instance.showLoading(getActivity(), false, null);
                loadDeezerUser(null);
            }
        }
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch frag = new FragDeezerSearch();
                FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

}
