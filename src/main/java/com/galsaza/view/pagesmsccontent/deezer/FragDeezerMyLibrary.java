/*
 * Shows the user's Deezer library as a list of named sections and opens the matching detail
 * fragment when one is tapped. setLibraryEntry supplies the entry. If it arrives without items,
 * onResume fetches it by URL through DeezerAuth, and LibraryCallback retries failures and passes
 * results to onLibraryLoaded, which stores the loaded entry and fills LibraryAdapter. Taps are
 * routed by a lowercase substring match on the entry's type, and each branch configures its own
 * fragment before replacing the current one.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

import java.util.List;

public class FragDeezerMyLibrary extends FragDeezerBase {

    View headerView;
    private TextView titleView;
    private Button backButton, moreButton;
    private LibraryAdapter adapter = null;

    private DeezerEntry libraryEntry = null;

    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch f = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, f, true);
            }
        }
    };

    public FragDeezerMyLibrary() {
        super();
    }

    /**
     * Null is ignored, and so is an entry with the same URL as the one held, so an entry already
     * loaded with items is not swapped back for an unloaded copy. The held entry's url is compared
     * with equals, so it must be non-null.
     */
    public void setLibraryEntry(DeezerEntry libraryEntry) {
        if (libraryEntry != null) {
            if (this.libraryEntry == null || !this.libraryEntry.url.equals(libraryEntry.url)) {
                this.libraryEntry = libraryEntry;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is cached in cview, so a returning fragment reuses it and setup runs
        // only once.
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

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_My_Library").toUpperCase());
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(null);
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new LibraryAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from the adapter, so taps before the library has loaded do nothing.
                List<DeezerEntry> items = adapter.getItems();
                if (items == null || items.size() == 0) {
                    return;
                }
                // position counts the list header
                int index = position - 1;
                // Position 1 maps to index 0, the first section; position 0, the header, and
                // positions past the end are ignored.
                if (index < 0 || index >= items.size()) {
                    return;
                }
                DeezerEntry entry = items.get(index);
                // Branches are checked in order against the lowercased type, and the first
                // substring match wins; a type matching none does nothing. Only this tracks branch
                // sets remove-on-unfavorite; the history and personal branches do not.
                if (entry.type.toLowerCase().contains("library.tracks")) {
                    FragDeezerTracks f = new FragDeezerTracks();
                    f.setHasHeader(true);
                    f.setDeezerEntry(entry);
                    f.setTitle(entry.name.toUpperCase());
                    f.setErrorText(SkinHelper.lookupString("Empty"));
                    f.setRemoveOnUnfavorite(true);
                    replaceFragment(getActivity(), R.id.vfrag, f, true);
                } else if (entry.type.toLowerCase().contains("library.playlists")) {
                    // Playlists open with a header, in grid mode and editable.
                    FragDeezerPlaylists f = new FragDeezerPlaylists();
                    f.setPlaylistEntry(entry);
                    f.setShowHeader(true);
                    f.setGridMode(true);
                    f.setTitle(entry.name.toUpperCase());
                    f.setUrl(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_No_Favorite_Playlists"));
                    f.setEditable(true);
                    replaceFragment(getActivity(), R.id.vfrag, f, true);
                } else if (entry.type.toLowerCase().contains("library.albums")) {
                    FragDeezerAlbums f = new FragDeezerAlbums();
                    f.setShowHeader(true);
                    f.setTitle(entry.name.toUpperCase());
                    f.setQuery(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_No_Favorite_Albums"));
                    f.setAlbum(entry);
                    replaceFragment(getActivity(), R.id.vfrag, f, true);
                } else if (entry.type.toLowerCase().contains("library.artists")) {
                    FragDeezerArtists f = new FragDeezerArtists();
                    f.setShowHeader(true);
                    f.setTitle(entry.name.toUpperCase());
                    f.setEmptyHint(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_No_Favorite_Artists"));
                    f.setArtistsData(entry);
                    replaceFragment(getActivity(), R.id.vfrag, f, true);
                } else if (entry.type.toLowerCase().contains("library.programs")) {
                    FragDeezerUserMixes f = new FragDeezerUserMixes();
                    f.setTitle(entry.name.toUpperCase());
                    f.setEmptyMessage(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_No_Favorite_Mixes"));
                    f.setEntry(entry);
                    replaceFragment(getActivity(), R.id.vfrag, f, true);
                } else if (entry.type.toLowerCase().contains("library.history")) {
                    FragDeezerTracks f = new FragDeezerTracks();
                    f.setHasHeader(true);
                    f.setDeezerEntry(entry);
                    f.setTitle(entry.name.toUpperCase());
                    f.setErrorText(SkinHelper.lookupString("Empty"));
                    replaceFragment(getActivity(), R.id.vfrag, f, true);
                } else if (entry.type.toLowerCase().contains("library.personal")) {
                    FragDeezerTracks f = new FragDeezerTracks();
                    f.setHasHeader(true);
                    f.setDeezerEntry(entry);
                    f.setTitle(entry.name.toUpperCase());
                    f.setErrorText(SkinHelper.lookupString("Empty"));
                    replaceFragment(getActivity(), R.id.vfrag, f, true);
                } else if (entry.type.toLowerCase().contains("library.followings")) {
                    // Followings and followers both pass the library entry itself as the user.
                    FragDeezerUserFollowing f = new FragDeezerUserFollowing();
                    f.setTitle(entry.name.toUpperCase());
                    f.setUser(entry);
                    replaceFragment(getActivity(), R.id.vfrag, f, true);
                } else if (entry.type.toLowerCase().contains("library.followers")) {
                    FragDeezerUserFollower f = new FragDeezerUserFollower();
                    f.setTitle(entry.name.toUpperCase());
                    f.setUser(entry);
                    replaceFragment(getActivity(), R.id.vfrag, f, true);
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
        // Fetches only when an entry is set but has no items; after a successful load libraryEntry
        // holds items, so later resumes skip the fetch.
        if (libraryEntry != null && (libraryEntry.content == null || libraryEntry.content.items == null || libraryEntry.content.items.size() == 0)) {
            // The callback is created once and reused, so its failCount carries over between
            // resumes until a success resets it.
            if (loadCallback == null) {
                loadCallback = new LibraryCallback();
            }
            showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Loading____"), true, 15 * 1000);
            // The value fetchEntry returns is also passed straight to onLibraryLoaded with
            // hasError true, so an empty return leaves the loading indicator up for the callback
            // to clear.
            DeezerEntry e = DeezerAuth.fetchEntry(libraryEntry.url, loadCallback);
            onLibraryLoaded(e, true);
        }
    }

    LibraryCallback loadCallback = null;

    /**
     * Null or item-less results count as failure and leave libraryEntry unchanged; loading is
     * hidden on failure only when called from the callback. Success replaces libraryEntry with the
     * fetched entry, which stops onResume fetching again.
     */
    private void onLibraryLoaded(DeezerEntry rs, boolean hasError) {
        boolean success = true;
        if (rs == null || rs.content == null || rs.content.items == null || rs.content.items.size() == 0) {
            success = false;
        }
        if (!success) {
            if (!hasError) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        } else {
            libraryEntry = rs;
            List<DeezerEntry> entries = libraryEntry.content.items;
            adapter.setItems(entries);
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    /**
     * Static adapter inflating with the application context, so it holds no reference to the
     * fragment; setItems keeps the given list itself and refreshes the rows.
     */
    public static class LibraryAdapter extends BaseAdapter {

        private List<DeezerEntry> items;
        private LayoutInflater inflater;

        public LibraryAdapter() {
            inflater = LayoutInflater.from(WAApplication.instance);
        }

        public void setItems(List<DeezerEntry> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public List<DeezerEntry> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows, so getView and getItem are not reached before
            // setItems.
            return items == null ? 0 : items.size();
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
            TextView view;
            // Recycled rows keep their TextView in the tag, so findViewById runs once per row
            // view; the text colour is reapplied from ThemeColors on each bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rhapsody_menu_item1, null);
                view = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(view);
            } else {
                view = (TextView) convertView.getTag();
            }
            view.setText(items.get(position).name);
            view.setTextColor(ThemeColors.menuTextColor);
            return convertView;
        }

    }

    /**
     * Retries with libraryEntry's current URL, reusing this object. Failures one to three each
     * refetch; the fourth logs, hides loading and calls loadDeezerUser(null).
     */
    class LibraryCallback implements DeezerAuth.Callback2<DeezerEntry> {

        private int failCount = 0;

        @Override
        public void onError(Throwable err) {
            failCount++;
            if (failCount <= 3) {
                DeezerAuth.fetchEntry(libraryEntry.url, this);
            } else {
                AppLog.Logger.log("MUZO-UI", "Deezer FragDeezerMyLibrary中获取libraryEntry失败超过3次");
                WAApplication.instance.showLoading(FragDeezerMyLibrary.this.getActivity(), false, null);
                loadDeezerUser(null);
            }
        }

        @Override
        public void onResult(DeezerEntry rs) {
            // A null result is ignored and leaves the loading indicator up; a non-null one resets
            // the count before loading it.
            if (rs != null) {
                failCount = 0;
                onLibraryLoaded(rs, false);
            }
        }
    }

}
