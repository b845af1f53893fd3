/*
 * Lists the user's library playlists under a sticky letter header and either opens one or, in pick
 * mode, adds a chosen track or album's tracks to the tapped playlist. Once the enter animation
 * ends, the library is fetched, and each non-empty result, a newly created playlist or a removal
 * is passed through sortAndLabel and the comparator before going to the adapter. That same
 * playlists field drives the scroll header through sectionCharAt and positionOfSection. The create
 * entry opens a name dialog whose confirm calls the create API, and a successful create or a
 * removal triggers another library fetch. Additions show a loader, then toast and navigate back on
 * success.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.content.Context;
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
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.dlg.InputDialog2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragRhapsodyMyPlaylists extends FragRhapsodyBase {
    /**
     * Created on first need and reused for every library fetch, so all fetches report into the
     * same handler.
     */
    FragRhapsodyMyPlaylists.PlaylistsCallback playlistsCallback;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    private ListView playlistListView;
    private PlaylistAdapter playlistAdapter;
    /**
     * Starts at -1 so the first onScroll call always rewrites the header text.
     */
    private int lastFirstVisibleItem = -1;
    private FragRhapsodyMyPlaylists.PlaylistComparator comparator;
    /**
     * Labeled, sorted playlists, null until a fetch or create succeeds; read by the adapter, the
     * scroll header and the section lookups.
     */
    private List<RhapsodyPlaylist> playlists;
    private TextView createPlaylistText;
    private RhapsodyTrack selectedPlaylistTarget = null;
    private RhapsodyAlbum selectedAlbumTarget = null;
    /**
     * 0 opens a playlist, 1 adds selectedPlaylistTarget to the tapped playlist and 2 adds
     * selectedAlbumTarget's tracks; set through setPickTarget.
     */
    private int pickMode = 0;
    /**
     * One listener for three views, told apart by identity: back, the search button, and the
     * create entry, which opens the name dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(v == FragRhapsodyMyPlaylists.this.backButton) {
                FragmentNavigator.goBack(FragRhapsodyMyPlaylists.this.getActivity());
            } else if(v == FragRhapsodyMyPlaylists.this.moreButton) {
                FragRhapsodySearch search = new FragRhapsodySearch();
                FragRhapsodyBase.replaceFragment(FragRhapsodyMyPlaylists.this.getActivity(), R.id.vfrag, search, true);
            } else if(v == FragRhapsodyMyPlaylists.this.createPlaylistText) {
                FragRhapsodyMyPlaylists.this.initRefreshModes();
            }

        }
    };
    private LinearLayout titleLayout;
    private TextView catalogTitleView;
    /**
     * The create dialog most recently built; a new one replaces it on each tap of the create
     * entry.
     */
    InputDialog2 inputDialog = null;
    FragRhapsodyMyPlaylists.AddPlaylistCallback addPlaylistCallback = null;

    public FragRhapsodyMyPlaylists() {
    }

    /**
     * Only the target matching type is stored; the other field keeps whatever an earlier call left
     * there, and type 0 stores neither.
     */
    public void setPickTarget(int type, RhapsodyTrack rhapsodyTrack, RhapsodyAlbum rhapsodyAlbum) {
        this.pickMode = type;
        if(type != 0) {
            if(type == 1) {
                this.selectedPlaylistTarget = rhapsodyTrack;
            }

            if(type == 2) {
                this.selectedAlbumTarget = rhapsodyAlbum;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in cview, so a return from the back stack reuses it and setup
        // runs only once.
        if(this.cview == null) {
            this.cview = inflater.inflate(R.layout.frag_rhapsody_my_playlists, null);
            this.initView();
            this.bindSlots();
            this.initUtils();
        }

        return this.cview;
    }

    @Override
    public void initView() {
        this.backButton = (Button) this.cview.findViewById(R.id.vback);
        this.titleView = (TextView) this.cview.findViewById(R.id.vtitle);
        this.moreButton = (Button) this.cview.findViewById(R.id.vmore);
        this.moreButton.setVisibility(View.VISIBLE);
        this.initPageView(this.cview);
        this.titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Playlists").toUpperCase());
        this.createPlaylistText = (TextView) this.cview.findViewById(R.id.create_new_playlist);
        this.createPlaylistText.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Create_New_Playlist"));
        this.playlistListView = (ListView) this.cview.findViewById(R.id.vlist);
        this.titleLayout = (LinearLayout) this.cview.findViewById(R.id.title_layout);
        this.titleLayout.setVisibility(View.GONE);
        this.catalogTitleView = (TextView) this.cview.findViewById(R.id.title_layout_catalog);
        this.comparator = new FragRhapsodyMyPlaylists.PlaylistComparator();
        // The adapter gets the playlists field as it stands, which is null until a fetch or create
        // fills it; rows arrive later through setData.
        this.playlistAdapter = new PlaylistAdapter(this.getActivity(), this.playlists);
        this.playlistListView.setAdapter(this.playlistAdapter);
        this.playlistListView.setDividerHeight(0);
    }

    @Override
    public void bindSlots() {
        this.backButton.setOnClickListener(this.clickListener);
        this.moreButton.setOnClickListener(this.clickListener);
        this.createPlaylistText.setOnClickListener(this.clickListener);
        this.playlistListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped playlist is read from the adapter, whose data is set from the sorted
                // playlists list.
                RhapsodyPlaylist playlist = (RhapsodyPlaylist) FragRhapsodyMyPlaylists.this.playlistAdapter.getItem(position);
                AppLog.d("MUZO-UI", "FragRhapsodyMyPlaylists playlistId:" + playlist.id + "   " + playlist.name);
                if(FragRhapsodyMyPlaylists.this.pickMode == 0) {
                    // Browse mode opens the playlist's tracks marked as the user's own, passing
                    // this fragment along to the tracks page.
                    FragRhapsodyPlaylistTracks tracks = new FragRhapsodyPlaylistTracks();
                    tracks.setPlaylist(playlist);
                    tracks.setOwnPlaylist(true);
                    tracks.setMyPlaylists(FragRhapsodyMyPlaylists.this);
                    FragRhapsodyBase.replaceFragment(FragRhapsodyMyPlaylists.this.getActivity(), R.id.vfrag, tracks, true);
                } else if(FragRhapsodyMyPlaylists.this.pickMode == 1) {
                    // In mode 1 a tap does nothing while no track is set.
                    if(FragRhapsodyMyPlaylists.this.selectedPlaylistTarget != null) {
                        FragRhapsodyMyPlaylists.this.addTrackToPlaylist(FragRhapsodyMyPlaylists.this.selectedPlaylistTarget, playlist);
                    }
                } else if(FragRhapsodyMyPlaylists.this.pickMode == 2 && FragRhapsodyMyPlaylists.this.selectedAlbumTarget != null) {
                    // An album with no tracks is ignored; addAlbumToPlaylist sends a copy of this
                    // list together with the playlist's current tracks, so this list is not changed.
                    if(FragRhapsodyMyPlaylists.this.selectedAlbumTarget.tracks == null || FragRhapsodyMyPlaylists.this.selectedAlbumTarget.tracks.size() == 0) {
                        return;
                    }

                    FragRhapsodyMyPlaylists.this.addAlbumToPlaylist(FragRhapsodyMyPlaylists.this.selectedAlbumTarget, playlist);
                }

            }
        });
        // Keeps the sticky section header in sync and pushes it up when the next section reaches it
        this.playlistListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(FragRhapsodyMyPlaylists.this.playlists != null && FragRhapsodyMyPlaylists.this.playlists.size() != 0) {
                    // Both values are character codes of sort letters, or -1 past the end. With
                    // letters A, A, B and firstVisibleItem 1, section is 'A', nextSection is 'B'
                    // and nextSecPosition is 2, which equals firstVisibleItem + 1, so the header
                    // may be pushed below.
                    int section = FragRhapsodyMyPlaylists.this.sectionCharAt(firstVisibleItem);
                    int nextSection = FragRhapsodyMyPlaylists.this.sectionCharAt(firstVisibleItem + 1);
                    int nextSecPosition = FragRhapsodyMyPlaylists.this.positionOfSection(nextSection);
                    // When the first visible row changes, the header returns to its resting place
                    // and shows the letter of its section's first row.
                    if(firstVisibleItem != FragRhapsodyMyPlaylists.this.lastFirstVisibleItem) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) FragRhapsodyMyPlaylists.this.titleLayout.getLayoutParams();
                        params.topMargin = 0;
                        FragRhapsodyMyPlaylists.this.titleLayout.setLayoutParams(params);
                        FragRhapsodyMyPlaylists.this.catalogTitleView.setText(FragRhapsodyMyPlaylists.this.playlists.get(FragRhapsodyMyPlaylists.this.positionOfSection(section)).getSortLetter());
                    }

                    // The next row starts a new section, so the header moves up by the overlap.
                    // With a 50 px header and the first row's bottom at 30, topMargin becomes -20.
                    // Once that bottom is at 50 or lower, a nonzero margin goes back to 0.
                    if(nextSecPosition == firstVisibleItem + 1) {
                        View childView = view.getChildAt(0);
                        if(childView != null) {
                            int titleHeight = FragRhapsodyMyPlaylists.this.titleLayout.getHeight();
                            int bottom = childView.getBottom();
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) FragRhapsodyMyPlaylists.this.titleLayout.getLayoutParams();
                            if(bottom < titleHeight) {
                                float pushedDistance = (float) (bottom - titleHeight);
                                params.topMargin = (int) pushedDistance;
                                FragRhapsodyMyPlaylists.this.titleLayout.setLayoutParams(params);
                            } else if(params.topMargin != 0) {
                                params.topMargin = 0;
                                FragRhapsodyMyPlaylists.this.titleLayout.setLayoutParams(params);
                            }
                        }
                    }

                    FragRhapsodyMyPlaylists.this.lastFirstVisibleItem = firstVisibleItem;
                }
            }
        });
    }

    /**
     * Builds a fresh create dialog on each call, first dismissing one still showing so only one is
     * open.
     */
    private void initRefreshModes() {
        if(this.inputDialog != null && this.inputDialog.isShowing()) {
            this.inputDialog.dismiss();
            this.inputDialog = null;
        }

        this.inputDialog = new InputDialog2(this.getActivity(), R.style.CustomDialog);
        this.inputDialog.setTitleText(SkinHelper.lookupString("napster_Create_New_Playlist"));
        this.inputDialog.setMessageText(SkinHelper.lookupString("napster_Enter_a_name_for_the_new_playlist"));
        this.inputDialog.setCancelButton(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Cancel"), ThemeColors.highlightColor);
        this.inputDialog.setConfirmButton(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Create"), ThemeColors.highlightColor);
        this.inputDialog.setOptionEnabled(false);
        // Hide the soft keyboard of the name field once the dialog goes away
        this.inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                FragRhapsodyMyPlaylists.this.hideKeyboard(FragRhapsodyMyPlaylists.this.inputDialog.inputEdit);
            }
        });
        this.inputDialog.setCreatePlaylistListener(new InputDialog2.CreatePlaylistListener() {
            public void onCancel() {
                FragRhapsodyMyPlaylists.this.inputDialog.dismiss();
            }

            // Dismissing also hides the keyboard through the dismiss listener; a name for which
            // StringUtils.isBlank is true sends no request.
            public void onConfirm(String text) {
                FragRhapsodyMyPlaylists.this.inputDialog.dismiss();
                if(!StringUtils.isBlank(text)) {
                    FragRhapsodyMyPlaylists.this.createPlaylist(text);
                }

            }
        });
        this.inputDialog.setInputChangeListener(new InputDialog2.InputChangeListener() {
            // Runs as the text changes; the create button is enabled, in the highlight color, only
            // while the field holds at least one character.
            public void onTextChanged(CharSequence s, Button okBtn) {
                if(s.length() > 0) {
                    okBtn.setTextColor(ThemeColors.highlightColor);
                    okBtn.setEnabled(true);
                } else {
                    okBtn.setTextColor(ThemeColors.secondaryColor);
                    okBtn.setEnabled(false);
                }

            }
        });
        this.inputDialog.show();
    }

    /**
     * Uses mContext from the base class; HIDE_NOT_ALWAYS leaves the keyboard up if the user opened
     * it explicitly.
     */
    protected void hideKeyboard(EditText edtView) {
        InputMethodManager imm = (InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Repeats onConfirm's blank check. The result goes to AddPlaylistCallback, which is created on
     * first use and then reused.
     */
    private void createPlaylist(String title) {
        if(!StringUtils.isBlank(title)) {
            if(this.addPlaylistCallback == null) {
                this.addPlaylistCallback = new FragRhapsodyMyPlaylists.AddPlaylistCallback();
            }

            RhapsodyApi.createPlaylistAndAddToLibrary(this.selectedUUID, title, this.addPlaylistCallback);
        }

    }

    /**
     * Applies theme colors, null-checking each view, so a view not yet looked up is skipped.
     */
    @Override
    public void initUtils() {
        if(this.createPlaylistText != null) {
            this.createPlaylistText.setTextColor(ThemeColors.primaryTextColor);
        }

        if(this.catalogTitleView != null) {
            this.catalogTitleView.setBackgroundColor(ThemeColors.secondaryColor);
            this.catalogTitleView.setTextColor(ThemeColors.primaryTextColor);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Loading starts only after the enter animation, and the library fetch is posted 150 ms later
     * on the base class's handler. PlaylistsCallback hides the loader on a non-empty result or on
     * failure.
     */
    @Override
    protected void onFragmentAnimationEnd() {
        super.onFragmentAnimationEnd();
        this.showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000L);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(FragRhapsodyMyPlaylists.this.playlistsCallback == null) {
                    FragRhapsodyMyPlaylists.this.playlistsCallback = new FragRhapsodyMyPlaylists.PlaylistsCallback();
                }

                RhapsodyApi.getAllPlaylistsInLibrary(FragRhapsodyMyPlaylists.this.selectedUUID, FragRhapsodyMyPlaylists.this.playlistsCallback, true);
            }
        }, 150L);
    }

    /**
     * Drops every entry whose id equals playlist's, scanning backwards so removals don't shift
     * indices still to be visited. It then relabels, resorts and redraws before asking the server
     * for the library again. Requires playlists to be non-null and ids to be non-null, since they
     * are compared with equals.
     */
    public void removePlaylist(RhapsodyPlaylist playlist) {
        for(int i = this.playlists.size() - 1; i >= 0; --i) {
            if(this.playlists.get(i).id.equals(playlist.id)) {
                this.playlists.remove(i);
            }
        }

        this.playlists = this.sortAndLabel(this.playlists);
        Collections.sort(this.playlists, this.comparator);
        this.playlistAdapter.setData(this.playlists);
        this.updateEmptyState(this.playlists);
        if(this.playlistsCallback == null) {
            this.playlistsCallback = new FragRhapsodyMyPlaylists.PlaylistsCallback();
        }

        RhapsodyApi.getAllPlaylistsInLibrary(this.selectedUUID, this.playlistsCallback, false);
    }

    /**
     * The header section comes from the first visible row before the data check, so a non-empty
     * list keeps the section being viewed. An empty list makes the header invisible but keeps its
     * space, and shows the create-playlists message.
     */
    private void updateEmptyState(List<RhapsodyPlaylist> data) {
        int section = this.sectionCharAt(this.playlistListView.getFirstVisiblePosition());
        if(data != null && data.size() != 0) {
            this.titleLayout.setVisibility(View.VISIBLE);
            this.showEmptyView4(this.cview, false, null);
            // Falls back to the first item if the list's sort letters no longer contain that
            // section, since positionOfSection then returns -1.
            int sectionPos = this.positionOfSection(section);
            this.catalogTitleView.setText(data.get(sectionPos < 0 ? 0 : sectionPos).getSortLetter());
        } else {
            this.titleLayout.setVisibility(View.INVISIBLE);
            this.showEmptyView4(this.cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Create_playlists_to_play_"));
        }

    }

    // Labels each playlist with the upper-case first letter of its name, or "#" when it is not A-Z
    private List<RhapsodyPlaylist> sortAndLabel(List<RhapsodyPlaylist> playlists) {
        // Keeps the input order and sets the letter on the same playlist objects, so callers still
        // sort the result. A name whose spelling starts with 'r' gets "R", and one starting with
        // '7' gets "#".
        List<RhapsodyPlaylist> list = new ArrayList();

        for(int i = 0; i < playlists.size(); ++i) {
            RhapsodyPlaylist playlist = playlists.get(i);
            String letter = CharacterParser.getInstance().getSpelling(playlists.get(i).name).substring(0, 1);
            letter = letter.toUpperCase();
            if(letter.matches("[A-Z]")) {
                playlist.setSortLetter(letter.toUpperCase());
            } else {
                playlist.setSortLetter("#");
            }

            list.add(playlist);
        }

        return list;
    }

    /**
     * Returns the code of the row's sort letter, 66 for "B", or -1 for an out-of-range position or
     * an empty list.
     */
    public int sectionCharAt(int position) {
        return this.playlists != null && this.playlists.size() != 0 && position >= 0 && position < this.playlists.size()?(int) this.playlists.get(position).getSortLetter().charAt(0):-1;
    }

    /**
     * Linear scan for the first row whose upper-cased sort letter has this code, which in a sorted
     * list is the section's first row. Returns -1 when none matches, as for -1 itself.
     */
    public int positionOfSection(int sectionChar) {
        if(this.playlists != null && this.playlists.size() != 0) {
            int secChar = -1;

            for(int i = 0; i < this.playlists.size(); ++i) {
                secChar = this.playlists.get(i).getSortLetter().toUpperCase().charAt(0);
                if(secChar == sectionChar) {
                    return i;
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    private void addTrackToPlaylist(final RhapsodyTrack track, final RhapsodyPlaylist playlist) {
        // The loader is hidden by the callback or, failing that, by this runnable after 5 seconds;
        // the runnable is not cancelled, so it runs after a quick reply too.
        WAApplication.instance.showLoading(this.getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Adding____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(FragRhapsodyMyPlaylists.this.getActivity(), false, null);
            }
        }, 5000L);
        RhapsodyApi.addTrackToPlaylist(this.selectedUUID, track.id, playlist.id, new EmptyResultCallback() {
            // The toast reads the track name, the localized "added to" text and the playlist name,
            // then the page navigates back.
            public void onSuccess(Object result) {
                String name = track.name + " " + SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_added_to") + " " + playlist.name;
                WAApplication.instance.showToast(FragRhapsodyMyPlaylists.this.getActivity(), true, name);
                WAApplication.instance.showLoading(FragRhapsodyMyPlaylists.this.getActivity(), false, null);
                FragmentNavigator.goBack(FragRhapsodyMyPlaylists.this.getActivity());
            }

            public void onFailure(Exception e) {
                String text = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Added_failed");
                WAApplication.instance.showToast(FragRhapsodyMyPlaylists.this.getActivity(), true, text);
                WAApplication.instance.showLoading(FragRhapsodyMyPlaylists.this.getActivity(), false, null);
            }
        });
    }

    private void addAlbumToPlaylist(final RhapsodyAlbum album, final RhapsodyPlaylist playlist) {
        WAApplication.instance.showLoading(this.getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Adding____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(FragRhapsodyMyPlaylists.this.getActivity(), false, null);
            }
        }, 5000L);
        // Fetches the playlist's current tracks, because the upload replaces the playlist's track
        // list; they are sent after the album's tracks in a new list, so album.tracks stays as is.
        RhapsodyApi.getTopTracks(playlist.id, new RhapsodyCallbacks.RhapsodyListCallback<RhapsodyTrack>() {
            public void onSuccess(List<RhapsodyTrack> tracks) {
                List<RhapsodyTrack> upload = new ArrayList<RhapsodyTrack>(album.tracks);
                if(tracks != null && tracks.size() != 0) {
                    upload.addAll(tracks);
                }

                // This also runs when the fetch returns no tracks, so the album's tracks are still
                // added.
                FragRhapsodyMyPlaylists.this.addAlbumTracksToPlaylist(album, upload, playlist);
            }

            // A failed fetch ends the addition, and no tracks are uploaded.
            public void onFailure(Throwable e) {
                String text = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Added_failed");
                WAApplication.instance.showToast(FragRhapsodyMyPlaylists.this.getActivity(), true, text);
                WAApplication.instance.showLoading(FragRhapsodyMyPlaylists.this.getActivity(), false, null);
            }
        }, false);
    }

    private void addAlbumTracksToPlaylist(final RhapsodyAlbum album, final List<RhapsodyTrack> tracks, final RhapsodyPlaylist playlist) {
        // tracks is the full list to send, the album's tracks first and then the fetched ones;
        // album is used only for the success toast.
        RhapsodyApi.addTracksToPlaylist(this.selectedUUID, tracks, playlist.id, new EmptyResultCallback() {
            public void onSuccess(Object result) {
                WAApplication.instance.showLoading(FragRhapsodyMyPlaylists.this.getActivity(), false, null);
                String name = album.name + " " + SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_added_to") + " " + playlist.name;
                WAApplication.instance.showToast(FragRhapsodyMyPlaylists.this.getActivity(), true, name);
                FragmentNavigator.goBack(FragRhapsodyMyPlaylists.this.getActivity());
            }

            public void onFailure(Exception e) {
                String text = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Added_failed");
                WAApplication.instance.showToast(FragRhapsodyMyPlaylists.this.getActivity(), true, text);
                WAApplication.instance.showLoading(FragRhapsodyMyPlaylists.this.getActivity(), false, null);
            }
        });
    }

    /**
     * Receives the created playlist, adds it to the local list at once, then fetches the full
     * library again through PlaylistsCallback.
     */
    class AddPlaylistCallback implements RhapsodyCallbacks.ItemResultCallback<RhapsodyPlaylist> {
        public void onFailure(Throwable e) {
        }

        /**
         * onFailure does nothing, so a failed create leaves the list unchanged and gives
         * the user no message.
         */
        public void onSuccess(RhapsodyPlaylist playlist) {
            if(playlist != null) {
                if(FragRhapsodyMyPlaylists.this.playlists == null) {
                    FragRhapsodyMyPlaylists.this.playlists = new ArrayList();
                }

                // Appending, then relabeling and sorting, puts the new playlist in its letter
                // section before the server refresh returns.
                FragRhapsodyMyPlaylists.this.playlists.add(playlist);
                FragRhapsodyMyPlaylists.this.playlists = FragRhapsodyMyPlaylists.this.sortAndLabel(FragRhapsodyMyPlaylists.this.playlists);
                Collections.sort(FragRhapsodyMyPlaylists.this.playlists, FragRhapsodyMyPlaylists.this.comparator);
                FragRhapsodyMyPlaylists.this.playlistAdapter.setData(FragRhapsodyMyPlaylists.this.playlists);
                FragRhapsodyMyPlaylists.this.updateEmptyState(FragRhapsodyMyPlaylists.this.playlists);
                if(FragRhapsodyMyPlaylists.this.playlistsCallback == null) {
                    FragRhapsodyMyPlaylists.this.playlistsCallback = new FragRhapsodyMyPlaylists.PlaylistsCallback();
                }

                RhapsodyApi.getAllPlaylistsInLibrary(FragRhapsodyMyPlaylists.this.selectedUUID, FragRhapsodyMyPlaylists.this.playlistsCallback, false);
            }

        }
    }

    // Orders "@" sections first, "#" sections last, letters alphabetically in between
    private class PlaylistComparator implements Comparator {
        private PlaylistComparator() {
        }

        /**
         * As a raw Comparator it casts both arguments, so only lists of RhapsodyPlaylist can be
         * sorted with it.
         */
        public int compare(Object o1, Object o2) {
            return this.comparePlaylists((RhapsodyPlaylist) o1, (RhapsodyPlaylist) o2);
        }

        /**
         * Puts "@" first and "#" last, and letters in between by compareTo. Equal labels compare
         * as 0.
         */
        public int comparePlaylists(RhapsodyPlaylist o1, RhapsodyPlaylist o2) {
            // Tracing "#" against "B": the labels differ, o1 is not "@" and o2 is not "#", then o1
            // is "#", so 1 is returned and "#" sorts after "B". Collections.sort is stable, so
            // playlists with the same letter keep their fetched order.
            return o1.getSortLetter().equals(o2.getSortLetter())?0:(!o1.getSortLetter().equals("@") && !o2.getSortLetter().equals("#")?(!o1.getSortLetter().equals("#") && !o2.getSortLetter().equals("@")?o1.getSortLetter().compareTo(o2.getSortLetter()):1):-1);
        }
    }

    class PlaylistsCallback implements RhapsodyCallbacks.RhapsodyListCallback {
        PlaylistsCallback() {
        }

        /**
         * A non-empty result replaces playlists with a labeled, sorted list and redraws. A null or
         * empty one shows the empty message and leaves the playlists field and adapter data as
         * they were.
         */
        public void onSuccess(List result) {
            if(result != null && result.size() != 0) {
                FragRhapsodyMyPlaylists.this.titleLayout.setVisibility(View.VISIBLE);
                FragRhapsodyMyPlaylists.this.showEmptyView4(FragRhapsodyMyPlaylists.this.cview, false, null);
                FragRhapsodyMyPlaylists.this.playlists = FragRhapsodyMyPlaylists.this.sortAndLabel(result);
                Collections.sort(FragRhapsodyMyPlaylists.this.playlists, FragRhapsodyMyPlaylists.this.comparator);
                FragRhapsodyMyPlaylists.this.playlistAdapter.setData(FragRhapsodyMyPlaylists.this.playlists);
                FragRhapsodyMyPlaylists.this.updateEmptyState(FragRhapsodyMyPlaylists.this.playlists);
                WAApplication.instance.showLoading(FragRhapsodyMyPlaylists.this.getActivity(), false, null);
            } else {
                FragRhapsodyMyPlaylists.this.titleLayout.setVisibility(View.INVISIBLE);
                FragRhapsodyMyPlaylists.this.showEmptyView4(FragRhapsodyMyPlaylists.this.cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Create_playlists_to_play_"));
            }

        }

        /**
         * Only hides the loader; the list already on screen stays.
         */
        public void onFailure(Throwable exception) {
            WAApplication.instance.showLoading(FragRhapsodyMyPlaylists.this.getActivity(), false, null);
        }
    }
}
