/*
 * Shows the playlist library of the selected device as a list grouped under letter sections, with
 * a header row that stays on top and follows the scroll. After the enter animation, a short
 * delayed request fetches every library playlist; PlaylistsLoader gives each one a section letter
 * through labelItems, sorts them with PlaylistComparator and hands the list to the adapter.
 * Tapping a row either opens that playlist's tracks or, depending on pickMode, adds the selected
 * track or tracks to it. The create row opens a name dialog; ItemAddedCallback merges the new
 * playlist into the local list at once and then fetches the library again. The playlists field is
 * shared by the adapter, the scroll listener and the section lookups, and each load replaces it.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.adapter.rhapsody.PlaylistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.dlg.InputDialog2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyPlaylistTracks;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodySearch;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragRadiodeSeeall extends FragTabRadioNetBase {
    /**
     * Created on first need and then reused, both for the first fetch and for the fetch that
     * follows a playlist creation.
     */
    FragRadiodeSeeall.PlaylistsLoader playlistsCallback;
    private TextView createPlaylistView;
    private ListView listView;
    private LinearLayout titleLayout;
    private TextView catalogTitle;
    private FragRadiodeSeeall.PlaylistComparator comparator;
    private PlaylistAdapter adapter;
    private List<RhapsodyPlaylist> playlists;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    /**
     * Starts at -1, which no list position can equal, so the first onScroll call always resets the
     * header margin and sets its letter.
     */
    private int lastScrollPosition = -1;
    /**
     * Read only when pickMode is 1, and then only if it is not null.
     */
    private RhapsodyTrack selectedPlaylist = null;
    /**
     * In pick mode 2 these tracks are placed ahead of the chosen playlist's own tracks; a null or
     * empty list makes the row tap do nothing.
     */
    private List<RhapsodyTrack> selectedPlaylists = null;
    // 0: open the playlist, 1: add a single track to it, 2: add a list of tracks to it
    private int pickMode = 0;
    /**
     * One listener serves three views, and it tells them apart by identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
           if(v == FragRadiodeSeeall.this.backButton) {
                FragmentNavigator.popBack(FragRadiodeSeeall.this.getActivity());
            } else {
               if(v == FragRadiodeSeeall.this.moreButton) {

                   FragRhapsodySearch search = new FragRhapsodySearch();
                   // The search page takes the place of this page in the R.id.vfrag container.
                   FragTabRadioNetBase.replaceFragment(FragRadiodeSeeall.this.getActivity(), R.id.vfrag, search, true);

               } else if(v == FragRadiodeSeeall.this.createPlaylistView) {
                   FragRadiodeSeeall.this.showCreatePlaylistDialog();
               }
           }
        }
    };

    public FragRadiodeSeeall() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept in cview, so a later call returns the same view without
        // binding its listeners again. initView has to run before bindSlots, because bindSlots
        // uses the views it finds.
        if(cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_seeall, (ViewGroup)null);
            this.initView();
            this.bindSlots();
            this.initUtils();
        }

        return cview;
    }

    public void initView() {
        this.backButton = (Button)cview.findViewById(R.id.vback);
        this.titleView = (TextView)cview.findViewById(R.id.vtitle);
        this.moreButton = (Button)cview.findViewById(R.id.vmore);
        // Shown here because it leads to the search page.
        this.moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        titleView.setText(SkinHelper.lookupString("radionet_Playlists").toUpperCase());
        this.createPlaylistView = (TextView)cview.findViewById(R.id.create_new_playlist);
        this.listView = (ListView)cview.findViewById(R.id.vlist);
        this.titleLayout = (LinearLayout)cview.findViewById(R.id.title_layout);
        // Hidden until a load finds playlists; updateEmptyState and PlaylistsLoader show it again.
        this.titleLayout.setVisibility(View.GONE);
        this.catalogTitle = (TextView)cview.findViewById(R.id.title_layout_catalog);
        this.comparator = new FragRadiodeSeeall.PlaylistComparator();
        // On the first build playlists is still null; each later load calls setPlaylists to swap
        // in the sorted list.
        this.adapter = new PlaylistAdapter(this.getActivity(), this.playlists);
        this.listView.setAdapter(this.adapter);
        this.listView.setDividerHeight(0);
        this.createPlaylistView.setText(SkinHelper.lookupString("radionet_Create_New_Playlist"));
    }

    public void bindSlots() {
        this.backButton.setOnClickListener(this.clickListener);
        this.moreButton.setOnClickListener(this.clickListener);
        this.createPlaylistView.setOnClickListener(this.clickListener);
        // The adapter is asked for the tapped row, so positions match the sorted list that was
        // last passed to setPlaylists.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RhapsodyPlaylist playlist = (RhapsodyPlaylist)FragRadiodeSeeall.this.adapter.getItem(position);
                AppLog.AppLogger.log("MUZO-UI", "FragRhapsodyMyPlaylists playlistId:" + playlist.id + "   " + playlist.name);
                // The default mode opens the playlist's track page as editable.
                if(FragRadiodeSeeall.this.pickMode == 0) {
                    FragRhapsodyPlaylistTracks ptFragment = new FragRhapsodyPlaylistTracks();
                    ptFragment.setPlaylist(playlist);
                    ptFragment.setEditable(true);
                    FragTabRadioNetBase.replaceFragment(FragRadiodeSeeall.this.getActivity(), R.id.vfrag, ptFragment, true);
                } else if(FragRadiodeSeeall.this.pickMode == 1) {
                    if(FragRadiodeSeeall.this.selectedPlaylist != null) {
                        FragRadiodeSeeall.this.addItemToPlaylist(FragRadiodeSeeall.this.selectedPlaylist, playlist);
                    }
                } else if(FragRadiodeSeeall.this.pickMode == 2 && FragRadiodeSeeall.this.selectedPlaylists != null && FragRadiodeSeeall.this.selectedPlaylists.size() != 0) {
                    FragRadiodeSeeall.this.loadTracksThenAdd(FragRadiodeSeeall.this.selectedPlaylists, playlist);
                }

            }
        });
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // The header shows the section of the first visible row. When the row just below
            // starts a new section, the header slides up with that row. Example with letters A, A,
            // B: when the first visible row is 1, row 2 begins section B, so
            // getPositionForSection('B') gives 2, which equals 1 + 1, and the header is pushed.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(FragRadiodeSeeall.this.playlists != null && FragRadiodeSeeall.this.playlists.size() != 0) {
                    int section = FragRadiodeSeeall.this.getSectionCharAt(firstVisibleItem);
                    // Past the end of the list this gives -1. No sort letter has code -1, so
                    // nextSecPosition is also -1 and cannot equal firstVisibleItem + 1.
                    int nextSection = FragRadiodeSeeall.this.getSectionCharAt(firstVisibleItem + 1);
                    int nextSecPosition = FragRadiodeSeeall.this.getPositionForSection(nextSection);
                    // The margin is reset and the letter is updated only when the first visible
                    // row changes, not on every pixel of scrolling.
                    if(firstVisibleItem != FragRadiodeSeeall.this.lastScrollPosition) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)FragRadiodeSeeall.this.titleLayout.getLayoutParams();
                        params.topMargin = 0;
                        FragRadiodeSeeall.this.titleLayout.setLayoutParams(params);
                        // section is the first visible row's own letter, so the lookup finds where
                        // that section starts, and its letter is shown.
                        FragRadiodeSeeall.this.catalogTitle.setText(FragRadiodeSeeall.this.playlists.get(FragRadiodeSeeall.this.getPositionForSection(section)).getSortLetter());
                    }

                    // the next section starts right below: push the sticky header up with the first row
                    if(nextSecPosition == firstVisibleItem + 1) {
                        // Child 0 is the first row on screen; its bottom edge sets how far the
                        // header is pushed.
                        View childView = view.getChildAt(0);
                        if(childView != null) {
                            int titleHeight = FragRadiodeSeeall.this.titleLayout.getHeight();
                            int bottom = childView.getBottom();
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)FragRadiodeSeeall.this.titleLayout.getLayoutParams();
                            if(bottom < titleHeight) {
                                // Example: the row's bottom is at 30 px and the header is 48 px
                                // tall, so topMargin becomes -18 and the header rises 18 px.
                                float pushedDistance = (float)(bottom - titleHeight);
                                layoutParams.topMargin = (int)pushedDistance;
                                FragRadiodeSeeall.this.titleLayout.setLayoutParams(layoutParams);
                            } else if(layoutParams.topMargin != 0) {
                                layoutParams.topMargin = 0;
                                FragRadiodeSeeall.this.titleLayout.setLayoutParams(layoutParams);
                            }
                        }
                    }

                    FragRadiodeSeeall.this.lastScrollPosition = firstVisibleItem;
                }
            }
        });
    }

    /**
     * Holds the single name dialog, so that a new request can replace one that is still open.
     */
    InputDialog2 createDialog = null;
    FragRadiodeSeeall.ItemAddedCallback itemAddedCallback = null;

    private void showCreatePlaylistDialog() {
        // An open dialog is dismissed before a new one is built, so two are never on screen at
        // once.
        if(this.createDialog != null && this.createDialog.isShowing()) {
            this.createDialog.dismiss();
            this.createDialog = null;
        }

        this.createDialog = new InputDialog2(this.getActivity(), R.style.CustomDialog);
        this.createDialog.setTitleText(SkinHelper.lookupString("radionet_Create_New_Playlist"));
        this.createDialog.setHintText(SkinHelper.lookupString("Enter a name for this playlist"));
        this.createDialog.setCancelButton(SkinHelper.lookupString("radionet_Cancel"), ThemeColors.dialogButtonTextColor);
        this.createDialog.setConfirmButton(SkinHelper.lookupString("radionet_Confirm"), ThemeColors.dialogButtonTextColor);
        // Stays disabled until onTextChanged sees text. Any character enables it, even spaces, so
        // onConfirm still checks for a blank name.
        this.createDialog.setConfirmEnabled(false);
        this.createDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Uses the dialog's own edit field for the window token, so the keyboard closes on
                // every way the dialog is dismissed.
                FragRadiodeSeeall.this.hideKeyboard(FragRadiodeSeeall.this.createDialog.editText);
            }
        });
        this.createDialog.setCreatePlaylistListener(new InputDialog2.CreatePlaylistListener() {
            @Override
            public void onCancel() {
                FragRadiodeSeeall.this.createDialog.dismiss();
            }

            @Override
            public void onConfirm(String playlistName) {
                FragRadiodeSeeall.this.createDialog.dismiss();
                // A blank name only closes the dialog and sends no request.
                if(!StringUtils.isBlank(playlistName)) {
                    FragRadiodeSeeall.this.createPlaylist(playlistName);
                }

            }
        });
        this.createDialog.setInputChangeListener(new InputDialog2.InputChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, Button button) {
                // Confirm is enabled for any non-empty input and greyed out when the field is
                // empty.
                if(s.length() <= 0) {
                    button.setTextColor(WAApplication.instance.getResources().getColor(R.color.dark_gray));
                    button.setEnabled(false);
                } else {
                    button.setTextColor(WAApplication.instance.getResources().getColor(R.color.rhapsody_sign_up));
                    button.setEnabled(true);
                }

            }
        });
        this.createDialog.show();
    }

    protected void hideKeyboard(EditText editText) {
        InputMethodManager inputMgr = (InputMethodManager)this.mContext.getSystemService("input_method");
        // 2 is InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard the user opened on purpose may
        // stay.
        inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 2);
    }

    private void createPlaylist(String playlistName) {
        // This check is repeated here because createPlaylist may also be called from outside the
        // dialog's confirm path.
        if(!StringUtils.isBlank(playlistName)) {
            if(this.itemAddedCallback == null) {
                this.itemAddedCallback = new FragRadiodeSeeall.ItemAddedCallback();
            }

            // The result arrives in ItemAddedCallback, which merges the new playlist into the
            // list.
            RhapsodyApi.createPlaylistAndAddToLibrary(this.selectedUUID, playlistName, this.itemAddedCallback);
        }

    }

    public void initUtils() {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // The loading indicator is shown with a 5000 ms limit. The fetch is posted 150 ms later on
        // the handler, so it starts after the page transition.
        this.showLoading(SkinHelper.lookupString("radionet_Loading____"), true, 5000L);
        this.handler.postDelayed(new Runnable() {
            public void run() {
                // The loader is created only once, so later fetches reuse the same callback
                // object.
                if(FragRadiodeSeeall.this.playlistsCallback == null) {
                    FragRadiodeSeeall.this.playlistsCallback = FragRadiodeSeeall.this.new PlaylistsLoader();
                }

                RhapsodyApi.getAllPlaylistsInLibrary(FragRadiodeSeeall.this.selectedUUID, FragRadiodeSeeall.this.playlistsCallback, true);
            }
        }, 150L);
    }

    private void updateEmptyState(List<RhapsodyPlaylist> sorted) {
        // The letter is read from this.playlists while the row is taken from sorted; callers pass
        // this.playlists, so the two agree.
        int firstItemPos = this.listView.getFirstVisiblePosition();
        int section = this.getSectionCharAt(firstItemPos);
        if(sorted != null && sorted.size() != 0) {
            this.titleLayout.setVisibility(View.VISIBLE);
            this.showEmptyState(this.cview, false, (String)null);
            // The header shows the letter where the first visible row's section starts.
            RhapsodyPlaylist item = sorted.get(this.getPositionForSection(section));
            this.catalogTitle.setText(item.getSortLetter());
        } else {
            // INVISIBLE keeps the header's space in the layout, whereas initView uses GONE.
            this.titleLayout.setVisibility(View.INVISIBLE);
            this.showEmptyState(this.cview, true, SkinHelper.lookupString("radionet_Create_playlists_to_play"));
        }

    }

    // Sets each playlist's section letter from the first letter of its spelled-out name, "#" otherwise
    private List<RhapsodyPlaylist> labelItems(List<RhapsodyPlaylist> items) {
        // The same playlist objects are changed in place and copied into a new list; the order of
        // the input is kept, and sorting happens afterwards.
        List<RhapsodyPlaylist> sortedList = new ArrayList();

        for(int i = 0; i < items.size(); ++i) {
            RhapsodyPlaylist album = items.get(i);
            // Example: a name spelled out as "rock" gives "R", while "2020 hits" gives "2", which
            // fails the A-Z test and becomes "#".
            String pinyin = CharacterParser.getInstance().getSpelling(items.get(i).name);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if(sortString.matches("[A-Z]")) {
                album.setSortLetter(sortString.toUpperCase());
            } else {
                album.setSortLetter("#");
            }

            sortedList.add(album);
        }

        return sortedList;
    }

    /**
     * Returns the section letter's char code, or -1 for an empty list or a position outside it, so
     * callers can pass firstVisibleItem + 1 without checking bounds.
     */
    public int getSectionCharAt(int position) {
        return this.playlists != null && this.playlists.size() != 0 && position >= 0 && position < this.playlists.size()?this.playlists.get(position).getSortLetter().charAt(0):-1;
    }

    /**
     * Scans in order and returns the first row whose uppercased letter equals section, or -1 if
     * none does. Example: with letters A, B, B, # and section 'B', it returns 1.
     */
    public int getPositionForSection(int section) {
        if(this.playlists == null || this.playlists.size() == 0) {
            return -1;
        }

        for(int i = 0; i < this.playlists.size(); ++i) {
            if(this.playlists.get(i).getSortLetter().toUpperCase().charAt(0) == section) {
                return i;
            }
        }

        return -1;
    }

    private void addItemToPlaylist(final RhapsodyTrack track, final RhapsodyPlaylist playlist) {
        // The loading indicator is hidden after 5 s even if no reply has come, and also in both
        // callbacks.
        WAApplication.instance.showLoading(this.getActivity(), true, SkinHelper.lookupString("radionet_Add____"));
        this.handler.postDelayed(new Runnable() {
            public void run() {
                WAApplication.instance.showLoading(FragRadiodeSeeall.this.getActivity(), false, SkinHelper.lookupString("radionet_Add____"));
            }
        }, 5000L);
        RhapsodyApi.addTrackToPlaylist(this.selectedUUID, track.id, playlist.id, new EmptyResultCallback() {
            public void onSuccess(Object obj) {
                // The message format gets the track name and then the playlist name.
                String msg = String.format(SkinHelper.lookupString("radionet___added_to__"), new Object[]{track.name, playlist.name});
                WAApplication.instance.showToast(FragRadiodeSeeall.this.getActivity(), true, msg);
                WAApplication.instance.showLoading(FragRadiodeSeeall.this.getActivity(), false, SkinHelper.lookupString("radionet_Add____"));
                // On success the page goes back, so the picker closes once the track is added.
                FragmentNavigator.popBack(FragRadiodeSeeall.this.getActivity());
            }

            public void onFailure(Exception e) {
                String msg = SkinHelper.lookupString("radionet_Add_Failedy");
                WAApplication.instance.showToast(FragRadiodeSeeall.this.getActivity(), true, msg);
                WAApplication.instance.showLoading(FragRadiodeSeeall.this.getActivity(), false, SkinHelper.lookupString("radionet_Add____"));
            }
        });
    }

    private void loadTracksThenAdd(final List<RhapsodyTrack> tracks, final RhapsodyPlaylist playlist) {
        // Same 5 s hide as in addItemToPlaylist, and the indicator is also hidden on every result
        // path further on.
        WAApplication.instance.showLoading(this.getActivity(), true, SkinHelper.lookupString("radionet_Add____"));
        this.handler.postDelayed(new Runnable() {
            public void run() {
                WAApplication.instance.showLoading(FragRadiodeSeeall.this.getActivity(), false, SkinHelper.lookupString("radionet_Add____"));
            }
        }, 5000L);
        // Fetches the chosen playlist's existing tracks by its id; the combined list is sent by
        // addTracksToPlaylist.
        RhapsodyApi.getTopTracks(playlist.id, new RhapsodyCallbacks.RhapsodyListCallback<RhapsodyTrack>() {
            @Override
            public void onSuccess(List<RhapsodyTrack> rhapsodyTracks) {
                // The request sets the playlist's whole track list, so the playlist's own tracks
                // are sent after the selected ones, in a copy that leaves selectedPlaylists as it is.
                List<RhapsodyTrack> allTracks = new ArrayList<>(tracks);
                if(rhapsodyTracks != null && rhapsodyTracks.size() != 0) {
                    allTracks.addAll(rhapsodyTracks);
                }

                FragRadiodeSeeall.this.addTracksToPlaylist(allTracks, playlist);
            }

            @Override
            public void onFailure(Throwable tr) {
                // When the fetch fails, nothing is added; a failure toast is shown and the loading
                // indicator is cleared.
                String msg = SkinHelper.lookupString("radionet_Add_Failedy");
                WAApplication.instance.showToast(FragRadiodeSeeall.this.getActivity(), true, msg);
                WAApplication.instance.showLoading(FragRadiodeSeeall.this.getActivity(), false, SkinHelper.lookupString("radionet_Add____"));
            }
        }, false);
    }

    private void addTracksToPlaylist(List<RhapsodyTrack> tracks, RhapsodyPlaylist playlist) {
        // The indicator is hidden on both paths. Success goes back without a toast, unlike the
        // single-track add.
        RhapsodyApi.addTracksToPlaylist(this.selectedUUID, tracks, playlist.id, new EmptyResultCallback() {
            public void onSuccess(Object obj) {
                WAApplication.instance.showLoading(FragRadiodeSeeall.this.getActivity(), false, SkinHelper.lookupString("radionet_Add____"));
                FragmentNavigator.popBack(FragRadiodeSeeall.this.getActivity());
            }

            public void onFailure(Exception e) {
                String msg = SkinHelper.lookupString("radionet_Add_Failedy");
                WAApplication.instance.showToast(FragRadiodeSeeall.this.getActivity(), true, msg);
                WAApplication.instance.showLoading(FragRadiodeSeeall.this.getActivity(), false, SkinHelper.lookupString("radionet_Add____"));
            }
        });
    }

    /**
     * Handles the result of createPlaylistAndAddToLibrary, and the instance is reused for every
     * creation.
     */
    class ItemAddedCallback implements RhapsodyCallbacks.ItemResultCallback<RhapsodyPlaylist> {
        ItemAddedCallback() {
        }

        @Override
        public void onSuccess(RhapsodyPlaylist playlist) {
            // A null result is ignored, so the list and the display stay as they were.
            if(playlist != null) {
                if(FragRadiodeSeeall.this.playlists == null) {
                    FragRadiodeSeeall.this.playlists = new ArrayList();
                }

                // The new playlist is appended, then the whole list is labelled again and sorted,
                // so it lands in its section before the server's list arrives.
                FragRadiodeSeeall.this.playlists.add(playlist);
                FragRadiodeSeeall.this.playlists = FragRadiodeSeeall.this.labelItems(FragRadiodeSeeall.this.playlists);
                Collections.sort(FragRadiodeSeeall.this.playlists, FragRadiodeSeeall.this.comparator);
                FragRadiodeSeeall.this.adapter.setPlaylists(FragRadiodeSeeall.this.playlists);
                FragRadiodeSeeall.this.updateEmptyState(FragRadiodeSeeall.this.playlists);
                if(FragRadiodeSeeall.this.playlistsCallback == null) {
                    FragRadiodeSeeall.this.playlistsCallback = FragRadiodeSeeall.this.new PlaylistsLoader();
                }

                // A second fetch then replaces the local list with the library's contents.
                RhapsodyApi.getAllPlaylistsInLibrary(FragRadiodeSeeall.this.selectedUUID, FragRadiodeSeeall.this.playlistsCallback, false);
            }

        }

        @Override
        public void onFailure(Throwable tr) {
        }
    }

    /**
     * A raw type, so onSuccess receives an untyped List, which labelItems treats as
     * RhapsodyPlaylist items.
     */
    class PlaylistsLoader implements RhapsodyCallbacks.RhapsodyListCallback {
        PlaylistsLoader() {
        }

        @Override
        public void onSuccess(List playlists) {
            // A null or empty result shows the empty-state message and hides the header, and
            // this.playlists keeps its old contents.
            if(playlists != null && playlists.size() != 0) {
                FragRadiodeSeeall.this.titleLayout.setVisibility(View.VISIBLE);
                FragRadiodeSeeall.this.showEmptyState(FragRadiodeSeeall.this.cview, false, (String)null);
                // labelItems returns a new list, so this.playlists does not keep a reference to
                // the list the callback received.
                FragRadiodeSeeall.this.playlists = FragRadiodeSeeall.this.labelItems(playlists);
                Collections.sort(FragRadiodeSeeall.this.playlists, FragRadiodeSeeall.this.comparator);
                FragRadiodeSeeall.this.adapter.setPlaylists(FragRadiodeSeeall.this.playlists);
                FragRadiodeSeeall.this.updateEmptyState(FragRadiodeSeeall.this.playlists);
                // The loading indicator is hidden here only on a non-empty result; an empty result
                // leaves it to the 5000 ms limit set in onEnterAnimationEnd.
                WAApplication.instance.showLoading(FragRadiodeSeeall.this.getActivity(), false, (String)null);
            } else {
                FragRadiodeSeeall.this.titleLayout.setVisibility(View.INVISIBLE);
                FragRadiodeSeeall.this.showEmptyState(FragRadiodeSeeall.this.cview, true, SkinHelper.lookupString("radionet_Create_playlists_to_play"));
            }

        }

        @Override
        public void onFailure(Throwable th) {
            // A failed fetch only hides the loading indicator, and any list already shown stays.
            WAApplication.instance.showLoading(FragRadiodeSeeall.this.getActivity(), false, (String)null);
        }
    }

    // Orders by section letter with "@" first and "#" last
    private class PlaylistComparator implements Comparator {
        private PlaylistComparator() {
        }

        /**
         * Casts without a check, so the comparator works only on lists of RhapsodyPlaylist.
         */
        public int compare(Object lhs, Object rhs) {
            return this.compareItems((RhapsodyPlaylist)lhs, (RhapsodyPlaylist)rhs);
        }

        public int compareItems(RhapsodyPlaylist lhs, RhapsodyPlaylist rhs) {
            // Returns 0 for equal letters, -1 when lhs is "@" or rhs is "#", then 1 when lhs is "#"
            // or rhs is "@", and only otherwise compares the letters. So "@" entries go first, "#"
            // entries go last, and letters between them sort A to Z.
            return lhs.getSortLetter().equals(rhs.getSortLetter()) ? 0 : !lhs.getSortLetter().equals("@") && !rhs.getSortLetter().equals("#")?(!lhs.getSortLetter().equals("#") && !rhs.getSortLetter().equals("@")?lhs.getSortLetter().compareTo(rhs.getSortLetter()):1):-1;
        }
    }
}
