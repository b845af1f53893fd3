/*
 * Shows every Qobuz track that matches a search keyword in a pull-to-refresh list, loaded in pages
 * of 500, and lets the user play a track or open a per-track options popup. The first load runs
 * after the enter animation, and each pull from the end asks for the page after the rows already
 * shown. tracksCallback appends each page to items on the main thread and hands the list to the
 * adapter. Tapping a row queues the tracks of its 500-item page through a search URL. Tapping a
 * row's more button records selectedIndex, then checks the user's favorite tracks to set favorite
 * before the options popup is built. setKeyword is expected before the view is built, since
 * initView copies the keyword into the title only once.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.search;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.action.qobuz.QobuzAppConfig;
import com.galsaza.action.qobuz.QobuzLocalStore;
import com.galsaza.adapter.qobuz.SearchTracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.search.SearchTracksData;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.dlg.SongOptionsPopup;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragSeeAllTracks extends FragQobuzBase {

    /**
     * Main-thread handler; network callbacks post their UI work through it, and it also delays the
     * first search.
     */
    private Handler handler18 = new Handler();

    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;

    private RelativeLayout containerLayout = null;
    private RelativeLayout infoLayout = null;
    private TextView emptyHintView = null;

    /**
     * All tracks loaded so far, in list order. Each page is appended and nothing here clears it,
     * so a row index from the adapter is also an index into this list.
     */
    private List<QobuzBaseItem> items = null;
    private SearchTracksAdapter adapter = null;

    /**
     * Offset sent with the next search request: 0 for the first page, then items.size() after each
     * pull from the end.
     */
    private int offset = 0;

    private String keyword = "";

    /**
     * Index into items of the row whose more button was last tapped; the favorites check, the
     * popup and every option action read it.
     */
    private int selectedIndex = 0;
    private Resources resources16;
    /**
     * Whether the selected track is among the user's favorite tracks, as set by fetchTracks; it
     * chooses between the add and delete favorite options.
     */
    private boolean favorite = false;

    public void setKeyword(String key) {
        keyword = key;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        resources16 = WAApplication.instance.getResources();

        super.onCreate(savedInstanceState);
        pullEnabled = false;
    }


    @Override
    protected void onEnterAnimationEnd() {
        // The first search starts only after the enter animation has ended, 100 ms later, on the
        // main thread.
        handler18.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSearchResults();
            }
        }, 100);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once; if onCreateView runs again for the same
        // instance, the existing cview is returned without rebinding listeners.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qobuz_see_all_tracks, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView() {
        containerLayout = (RelativeLayout) cview.findViewById(R.id.container);
        infoLayout = (RelativeLayout) cview.findViewById(R.id.vinfolayout);
        emptyHintView = (TextView) cview.findViewById(R.id.vemptyHint);

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        // Only a pull up at the bottom of the list triggers a refresh, and the listener treats
        // that as a request for the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xFFFFFFFF));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        initPageView(cview);
        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_more);
        // A null keyword gives an empty title; any other keyword is shown in upper case and cut
        // with an ellipsis when too long.
        titleView.setText((keyword == null ? "" : keyword).toUpperCase());
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        setEmptyHintVisible(false);

        adapter = new SearchTracksAdapter(getActivity(), this);

        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        // Pulling from the end loads the next page after the items already shown
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after a first page of 500 tracks, offset becomes 500 and the next
                // request starts there. If nothing is loaded yet, offset keeps its value (0 at
                // first), so the same page is requested again.
                if (items != null && items.size() > 0) {
                    offset = items.size();
                }
                loadSearchResults();
            }
        });

        adapter.setOnItemClickListener(new SearchTracksAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                FragSeeAllTracks.this.playTrack(index);
            }
        });

        adapter.setOnMoreClickListener(new SearchTracksAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int index) {
                selectedIndex = index;
                // The "tracks" type limits the favorites request to favorite tracks; the popup
                // opens from its callback.
                FragSeeAllTracks.this.fetchTracks("tracks");
            }
        });
    }

    private void playTrack(int index) {
        // With no loaded tracks the tap does nothing, so the items.get call below is not reached
        // on an empty list.
        if (items != null && items.size() > 0) {
            QobuzBaseItem item = items.get(index);
            if (item instanceof SearchTracksItem) {
                SearchTracksItem trackItem = (SearchTracksItem) item;
                // A track marked not displayable is never queued; the toast names its title and
                // the method returns.
                if (!trackItem.displayable) {
                    String message = String.format(
                            SkinHelper.lookupString("qobuz_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ"),
                            trackItem.title);
                    WAApplication.instance.showToast(getActivity(), true, message);
                    return;
                }
            }
            SourceItemBase baseInfo = new SourceItemBase();
            baseInfo.Source = "Qobuz";
            baseInfo.Name = keyword;
            baseInfo.Quality = "" + QobuzLocalStore.getInstance().getStreamingQuality();


            // Integer division rounds the index down to its 500-track page. Example: index 734
            // gives pageStart 500, so the URL asks for offset 500 and playback starts at position
            // 234 of that page.
            int pageStart = (index / 500) * 500;
            baseInfo.SearchUrl = String.format("https://www.qobuz.com/api.json/0.2/catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s",
                    500, pageStart, encodeQueryValue(keyword), QobuzAppConfig.appId, QobuzLocalStore.getInstance().loadCurrentUserInfo().auth_token);
            List<AlbumInfo> list = new ArrayList<>();

            // Empty placeholders, one per listed track of the tapped page; the queue is resolved from the search URL
            for (int i = pageStart; i < items.size() && i < pageStart + 500; i++) {
                list.add(new AlbumInfo());
            }
            // The start position is relative to the page. Example: 620 tracks loaded and index 534
            // give pageStart 500, 120 placeholders and start position 34.
            PlayQueueHelper.replaceQueueFromIndex(baseInfo, list, index - pageStart);
            withWaiting3sShowing();


        }
    }

    private void fetchTracks(String key) {
        // bShowDlg marks a pending popup. Both callbacks below open it only while the flag is
        // still true, and closing the popup clears it.
        bShowDlg = true;
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));

        // Loads the user's favorites to tell whether the selected track is one of them
        QobuzApi.loadUserFavorites(key, new QobuzApi.ListCallback() {
            @Override
            public void onSuccess(final List<QobuzBaseItem> items) {
                // The UI work is posted to handler18, so the favorite flag, the loading dialog and
                // the popup are all handled on the main thread.
                if (bShowDlg) {
                    handler18.post(new Runnable() {
                        @Override
                        public void run() {
                            if (containsCurrentTrack(items)) {
                                favorite = true;
                            } else {
                                favorite = false;
                            }
                            WAApplication.instance.showLoading(getActivity(), false, null);

                            showDlg(cview);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable t, int resultCode) {
                if (bShowDlg) {
                    handler18.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed favorites request counts as not favorite, and the popup
                            // still opens, offering "Add to Favorites".
                            favorite = false;
                            WAApplication.instance.showLoading(getActivity(), false, null);

                            showDlg(cview);
                        }
                    });
                }
            }
        });

    }

    @Override
    public void initOptionList() {
        // The option list is rebuilt only when hasMoreDialog returns true; the old entries are
        // cleared first, so options never pile up across taps.
        if (hasMoreDialog()) {
            if (moptionList != null)
                moptionList.clear();
            showLogoutDialog();
        }
    }

    /**
     * Builds five options in a fixed order. Their option_Type values 3 to 7 are what
     * onOptionSelected branches on, while the popup reports back the tapped option's position in
     * moptionList.
     */
    private void showLogoutDialog() {
        SongOptionItem songOp = new SongOptionItem();
        songOp.bVisible = true;
        songOp.bEnable = true;
        songOp.option_Type = 3;

        // The favorite option is a toggle: the same type 3 entry reads delete or add, depending on
        // the flag set by fetchTracks.
        if (favorite) {
            songOp.icon_ID = R.drawable.icon_option0;
            songOp.strTitle = SkinHelper.lookupString("qobuz_Delete_from_Favorites");
        } else {
            songOp.icon_ID = R.drawable.icon_option1;
            songOp.strTitle = SkinHelper.lookupString("qobuz_Add_to_Favorites");
        }
        moptionList.add(songOp);

        SongOptionItem songOp1 = new SongOptionItem();
        songOp1.bVisible = true;
        songOp1.bEnable = true;
        songOp1.option_Type = 4;
        songOp1.icon_ID = R.drawable.icon_option2;
        songOp1.strTitle = SkinHelper.lookupString("qobuz_Add_to_Playlists");
        moptionList.add(songOp1);

        SongOptionItem songOp2 = new SongOptionItem();
        songOp2.bVisible = true;
        songOp2.bEnable = true;
        songOp2.option_Type = 5;
        songOp2.icon_ID = R.drawable.icon_option3;
        songOp2.strTitle = SkinHelper.lookupString("qobuz_Play_next");

        // "Play next" needs a selected device that supports song list play media
        DeviceItem playDevice = WAApplication.instance.selectedDevice;
        if (playDevice != null) {
            // Example: a device whose DLNA play medium string contains "SONGLIST-LOCAL" or
            // "SONGLIST-NETWORK" enables "Play next". A device with neither, or no selected
            // device, leaves it shown but disabled.
            if (playDevice.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || playDevice.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL")) {
                songOp2.bEnable = true;
            } else {
                songOp2.bEnable = false;
            }
        } else {
            songOp2.bEnable = false;
        }
        moptionList.add(songOp2);

        SongOptionItem songOp3 = new SongOptionItem();
        songOp3.bVisible = true;
        songOp3.bEnable = true;
        songOp3.option_Type = 6;
        songOp3.icon_ID = R.drawable.icon_option4_an;
        songOp3.strTitle = SkinHelper.lookupString("qobuz_See_Artist");
        moptionList.add(songOp3);

        SongOptionItem songOp4 = new SongOptionItem();
        songOp4.bVisible = true;
        songOp4.bEnable = true;
        songOp4.option_Type = 7;
        songOp4.icon_ID = R.drawable.icon_option5_an;
        songOp4.strTitle = SkinHelper.lookupString("qobuz_See_Album");
        moptionList.add(songOp4);
    }

    @Override
    protected void showDlg(View anchor) {
        // Every loaded track is converted to an AlbumInfo and null results are left out. The list
        // and selectedIndex are then passed to setAlbumInfos before the options are built.
        List<AlbumInfo> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            QobuzBaseItem item = items.get(i);
            if (item instanceof SearchTracksItem) {
                SearchTracksItem batchItem = (SearchTracksItem) item;
                AlbumInfo albumInfo = batchItem.convertAlbums(batchItem);
                if (albumInfo != null)
                    list.add(albumInfo);
            }
        }
        setAlbumInfos(list, selectedIndex);

        initOptionList();
        dlgSongOptions.setOptions(moptionList);
        dlgSongOptions.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        dlgSongOptions.setCancelListener(new SongOptionsPopup.OnCancelListener() {
            @Override
            public void onCancel() {
                // Both cancelling and picking an option clear bShowDlg, which ends the pending
                // popup state set in fetchTracks.
                bShowDlg = false;
                dlgSongOptions.dismiss();
            }
        });
        dlgSongOptions.setItemListener(new SongOptionsPopup.OnOptionItemClickListener() {
            @Override
            public void onItemClick(int index, List<SongOptionItem> items) {
                bShowDlg = false;

                // The option runs before the popup is dismissed, while moptionList still holds the
                // entries the tapped index refers to.
                onOptionSelected(index);
                dlgSongOptions.dismiss();

            }
        });
    }

    private void removeFromFavorites() {
        QobuzBaseItem item = items.get(selectedIndex);
        if (item instanceof SearchTracksItem) {
            SearchTracksItem trackItem = (SearchTracksItem) item;
            // Both outcomes of the delete request are ignored, so nothing changes on screen.
            // favorite is only worked out again on the next more tap.
            QobuzApi.deleteFavorite("track_ids", trackItem.id, new QobuzApi.ListCallback() {
                @Override
                public void onSuccess(List<QobuzBaseItem> list) {

                }

                @Override
                public void onError(Throwable t, int resultCode) {

                }
            });
        }
    }

    private void addToFavorites() {
        QobuzBaseItem item = items.get(selectedIndex);
        if (item instanceof SearchTracksItem) {
            SearchTracksItem trackItem = (SearchTracksItem) item;
            // The title is copied into a final local so the anonymous callbacks can build their
            // messages from it.
            final String title = trackItem.title;

            QobuzApi.createFavorite("track_ids", trackItem.id, new QobuzApi.ListCallback() {
                @Override
                public void onSuccess(List<QobuzBaseItem> list) {
                    // The success and failure toasts are posted to the main thread; each names the
                    // track by its title.
                    if (handler18 != null) {
                        handler18.post(new Runnable() {
                            @Override
                            public void run() {
                                String message = title + " " + SkinHelper.lookupString("qobuz_added_to_favorites");
                                WAApplication.instance.showToast(getActivity(), true, message);
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable t, int resultCode) {
                    if (handler18 != null) {
                        handler18.post(new Runnable() {
                            @Override
                            public void run() {
                                String message = title + " " + SkinHelper.lookupString("qobuz_Added_failed").toLowerCase();
                                WAApplication.instance.showToast(getActivity(), true, message);
                            }
                        });
                    }
                }
            });
        }
    }

    private void onOptionSelected(int index) {
        // index is the option's position in moptionList, and the branch is chosen by its
        // option_Type, not by that position.
        SongOptionItem item = moptionList.get(index);

        if (item.option_Type == 3) {
            if (favorite) {
                removeFromFavorites();
            } else {
                addToFavorites();
            }
        } else if (item.option_Type == 4) {
            // Type 4 opens the management activity with the track wrapped twice: as a release item
            // and as a one-entry track list, under the two extra keys that activity is given here.
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);

            QobuzBaseItem item1 = items.get(selectedIndex);
            if (item1 instanceof SearchTracksItem) {
                SearchTracksItem trackItem = (SearchTracksItem) item1;
                QobuzNewReleasesItem newReleasesItem = new QobuzNewReleasesItem();
                newReleasesItem.artist_name = trackItem.album_artist_name;
                newReleasesItem.title = trackItem.title;
                newReleasesItem.id = trackItem.id;

                NewReleaseDetailTracks trackDetailItem = new NewReleaseDetailTracks();
                trackDetailItem.id = trackItem.id;
                trackDetailItem.title = trackItem.title;

                intent.putExtra("TabQobuzMgtActivity_data_item", newReleasesItem);
                // The fixed-size list from Arrays.asList is serializable, so the cast lets the
                // one-track list go into the intent as a Serializable extra.
                intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) Arrays.asList(trackDetailItem));

                startActivity(intent);
            }
        } else if (item.option_Type == 5) {
            // Type 5 resets the shared sourceItem and fills it with a search URL at the current
            // offset, the start of the last page requested. addSongNext then uses it for the
            // chosen option.
            sourceItem.clear(sourceItem);
            sourceItem.Name = "CurrentQueue";
            sourceItem.Source = "Qobuz";
            sourceItem.SearchUrl = String.format("https://www.qobuz.com/api.json/0.2/catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s",
                    500, offset, encodeQueryValue(keyword), QobuzAppConfig.appId, QobuzLocalStore.getInstance().loadCurrentUserInfo().auth_token);
            sourceItem.isRadio = false;
            sourceItem.Quality = "" + QobuzLocalStore.getInstance().getStreamingQuality();

            addSongNext(item);
        } else if (item.option_Type == 6) {
            QobuzBaseItem item1 = items.get(selectedIndex);
            if (item1 instanceof SearchTracksItem) {
                SearchTracksItem trackItem = (SearchTracksItem) item1;
                FragQobuzSeeArtist fragSeeArtist = new FragQobuzSeeArtist();
                QobuzNewReleasesItem artistItem = new QobuzNewReleasesItem();

                // The artist page is opened for the track's album artist, using that artist's name
                // and id.
                artistItem.artist_name = trackItem.album_artist_name;
                artistItem.artist_id = trackItem.album_artist_id;
                fragSeeArtist.setArtistItem(artistItem);

                replaceFragment(getActivity(), R.id.vfrag, fragSeeArtist, true);
            }
        } else if (item.option_Type == 7) {
            QobuzBaseItem item1 = items.get(selectedIndex);

            if (item1 instanceof SearchTracksItem) {
                FragNewReleaseDetail frag = new FragNewReleaseDetail();
                SearchTracksItem trackItem = (SearchTracksItem) item1;
                // Type 7 opens the album detail page built from the track by coverReleaseItem,
                // replacing this fragment in the same container.
                frag.setReleaseItem(trackItem.coverReleaseItem(trackItem));

                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // When a fragment-hide message arrives, the rows are redrawn on the main thread; other
        // messages are left to the base class.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            final MessageMenuObject message = (MessageMenuObject) data;
            if (message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler18 != null) {
                    handler18.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * One callback serves every page load. The response's first element is read as a
     * SearchTracksData wrapper, and its track list is appended to items.
     */
    QobuzApi.ListCallback tracksCallback = new QobuzApi.ListCallback() {
        @Override
        public void onSuccess(final List<QobuzBaseItem> items) {
            // The loading dialog is hidden before the post. If handler18 or adapter is null,
            // nothing further happens, including completing the refresh.
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler18 != null && adapter != null) {
                handler18.post(new Runnable() {
                    @Override
                    public void run() {
                        // The pull-to-refresh state is reset first, so the list stops showing the
                        // loading footer even when the page is empty.
                        listView.onRefreshComplete();
                        if (items != null && items.size() > 0) {
                            SearchTracksData tracksData = (SearchTracksData) items.get(0);
                            List<SearchTracksItem> tmpList = tracksData.mTracksItemList;
                            if (FragSeeAllTracks.this.items == null) {
                                FragSeeAllTracks.this.items = new ArrayList<>();
                            }
                            if (tmpList != null && tmpList.size() > 0) {
                                FragSeeAllTracks.this.items.addAll(tmpList);
                            }
                        }

                        // The empty hint appears only when nothing has been loaded at all; a later
                        // empty page keeps the rows already shown.
                        if (FragSeeAllTracks.this.items == null || FragSeeAllTracks.this.items.size() == 0) {
                            setEmptyHintVisible(true);
                        } else {
                            setEmptyHintVisible(false);

                            adapter.setItems(FragSeeAllTracks.this.items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        @Override
        public void onError(Throwable t, int resultCode) {
            // On error the rows already loaded are kept and shown again, the hint appears only if
            // there are none, and the refresh and loading dialog are both closed.
            handler18.post(new Runnable() {
                @Override
                public void run() {
                    if (items == null || items.size() == 0) {
                        setEmptyHintVisible(true);
                    } else {
                        setEmptyHintVisible(false);

                        adapter.setItems(FragSeeAllTracks.this.items);
                        adapter.notifyDataSetChanged();
                    }

                    listView.onRefreshComplete();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    };

    /**
     * String.valueOf turns a null keyword into the text "null". Example: "a b&c" encodes to
     * "a+b%26c". If UTF-8 encoding is refused, the query value is empty.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * The page size of 500 matches the limit and page arithmetic in the playback and "Play next"
     * URLs, so a row index maps to a page by dividing by 500.
     */
    private void loadSearchResults() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));
        QobuzApi.searchAllTracks(keyword, offset, 500, tracksCallback);
    }

    private boolean containsCurrentTrack(List<QobuzBaseItem> items) {
        boolean contained = false;
        // Empty or missing lists on either side mean not contained, so the lookup by selectedIndex
        // below runs only when tracks are loaded.
        if (items == null || items.size() <= 0 || FragSeeAllTracks.this.items == null || FragSeeAllTracks.this.items.size() <= 0) {
            return contained;
        }

        QobuzBaseItem cItem = FragSeeAllTracks.this.items.get(selectedIndex);
        if (!(cItem instanceof SearchTracksItem)) {
            return contained;
        }

        SearchTracksItem cTrackItem = (SearchTracksItem) cItem;

        for (int i = 0, count = items.size(); i < count; i++) {
            QobuzBaseItem item = items.get(i);
            if (item instanceof SearchTracksItem) {
                SearchTracksItem trackItem = (SearchTracksItem) item;
                // Tracks are matched by id with equals, and the first match ends the scan. A
                // non-track selected item returns false.
                if (cTrackItem.id.equals(trackItem.id)) {
                    contained = true;
                    break;
                }
            }
        }

        return contained;
    }

    private void setEmptyHintVisible(boolean visible) {
        // The hint text is set each time the hint is shown; hiding uses GONE, so the info layout
        // takes no space.
        if (visible) {
            infoLayout.setVisibility(View.VISIBLE);
            String message = SkinHelper.lookupString("qobuz_No_Results");
            emptyHintView.setText(message);
        } else {
            infoLayout.setVisibility(View.GONE);

        }
    }

}
