/*
 * Adds a set of tracks to one of the user's existing playlists or to a new one, then closes the
 * hosting activity. The caller must supply the release and its tracks through setRelease and
 * setTracks before the view is created, because initView joins the track ids and starts loading
 * playlists at once. Tapping a loaded playlist sends the joined ids to it. The more button asks
 * for a new name, then a privacy choice, and creates the playlist from the album id for several
 * tracks or from the joined ids for one. API callbacks post their UI work through the shared
 * handler, and the add and create callbacks finish the activity on both success and error.
 */
package com.galsaza.view.pagesmsccontent.qobuz.playlist;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.PlaylistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.InputDialog2;
import com.galsaza.view.dlg.OptionDialog;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;

import java.util.ArrayList;
import java.util.List;

public class FragAddPlaylist extends FragQobuzBase {
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    private ListView playlistListView = null;
    private TextView emptyView = null;
    private PlaylistAdapter adapter = null;
    /**
     * Bound to the looper of the thread that creates the fragment. API callbacks post through it
     * before touching views or the activity.
     */
    private Handler handler = new Handler();
    /**
     * Holds the comma-joined track ids that buildTrackIds fills during initView. It stays empty
     * when tracks is null or empty.
     */
    StringBuffer trackIds = new StringBuffer();
    private Resources resources = null;
    /**
     * Its title, artist_name and id feed the toast text, the default playlist name and the
     * album-based creation.
     */
    private QobuzNewReleasesItem release = new QobuzNewReleasesItem();
    private List<QobuzBaseItem> tracks = new ArrayList<QobuzBaseItem>();
    /**
     * Replaced by the loaded list in onPlaylistsLoaded, so a click position indexes the same list
     * the adapter shows.
     */
    private List<QobuzBaseItem> playlists = new ArrayList<QobuzBaseItem>();
    InputDialog2 dialog = null;


    public void setRelease(QobuzNewReleasesItem m) {
        this.release = m;
    }

    /**
     * Every element is cast to NewReleaseDetailTracks later, so all elements must be of that type.
     * Set this before onCreateView, or buildTrackIds finds nothing to join.
     */
    public void setTracks(List<QobuzBaseItem> m) {
        this.tracks = m;
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the view only once; later calls return the cached cview without
        // reloading playlists.
        if (cview == null) {
            // 通过inflater infalte一个xml来作为fragment的主布局
            cview = inflater.inflate(
                    R.layout.frag_qobuz_addplaylist, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        playlistListView = (ListView) cview.findViewById(R.id.vlist);
        emptyView = (TextView) cview.findViewById(R.id.vempty);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        moreButton.setBackgroundResource(R.drawable.select_icon_mymusic_edit_add);

        emptyView.setText(SkinHelper.lookupString("qobuz_No_Results"));
        titleView.setText(SkinHelper.lookupString("tidal_Add_to_Playlist").trim().toUpperCase());
        adapter = new PlaylistAdapter(getActivity(), this);

        // The ids are joined before any click can need them. loadPlaylists then shows the loading
        // indicator and starts the fetch.
        buildTrackIds();
        loadPlaylists();
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPullMode();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the whole hosting activity instead of returning to a previous
                // fragment.
                getActivity().finish();
            }
        });

        adapter.setOnItemClickListener(new PlaylistAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clicks do nothing without tracks. With more than one track the toast names
                // release.title, and with one it names that track's title. For example, two tracks
                // from release X added to playlist P give "X", the looked-up phrase, then "P".
                if (tracks != null && tracks.size() > 0) {
                    final String playlistId = ((QobuzPlaylistItem) playlists.get(position)).id;
                    String message = tracks.size() > 1 ?
                            (release.title + " " + SkinHelper.lookupString("qobuz_added_to") + " " + ((QobuzPlaylistItem) playlists.get(position)).name) :
                            (((NewReleaseDetailTracks) tracks.get(0)).title + " " + SkinHelper.lookupString("qobuz_added_to") + " " + ((QobuzPlaylistItem) playlists.get(position)).name);
                    addToPlaylist(playlistId, message);
                }
            }
        });
    }

    /**
     * Opens a name input prefilled with the release's "artist_name - title". A blank name just
     * closes the dialog, while a non-blank one moves on to the privacy choice.
     */
    private void applyPullMode() {
        dialog = new com.galsaza.view.dlg.InputDialog2(getActivity(), R.style.CustomDialog);
        dialog.setTitle(SkinHelper.lookupString("qobuz_New_playlist"));
        dialog.setMessage(SkinHelper.lookupString("qobuz_Enter_a_name_for_this_playlist"));
        dialog.setDefaultText(release.artist_name + " - " + release.title);
        dialog.setNegativeButton(SkinHelper.lookupString("qobuz_Cancel"), config.ThemeColors.accentColor);
        dialog.setPositiveButton(SkinHelper.lookupString("qobuz_Create"), config.ThemeColors.accentColor);

        dialog.setCancelable(true);
        dialog.setCreatePlaylistListener(new InputDialog2.CreatePlaylistListener() {

            @Override
            public void onConfirm(String playlistName) {
                dialog.dismiss();
                if (!StringUtils.isBlank(playlistName)) {
                    showPrivacyDialog(playlistName);
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });

        dialog.setInputChangeListener(new InputDialog2.InputChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, Button vbtnOK) {

            }
        });

        dialog.show();
    }

    public void initUtils() {
        showLogoutDialog();
    }

    private void showLogoutDialog() {

    }

    /**
     * The three options map to the isPublic and isCollaborative arguments: Private is 0/0, Public
     * is 1/0 and Collaborative is 0/1. With several tracks the playlist is created from
     * release.id, and with a single track from the joined trackIds.
     */
    private void showPrivacyDialog(final String name) {
        int color = resources.getColor(R.color.color_44a1dc);
        final OptionDialog dlg = new OptionDialog(getActivity())
                .reset().setCancelable(true)
                .setHeaderColor(color)
                .setTouchOutsideCancel(true);
        dlg.setTitle("");

        dlg.setCancelText(SkinHelper.lookupString("qobuz_Cancel"));
        dlg.addOption(SkinHelper.lookupString("qobuz_Private"),
                resources.getColor(R.color.color_44a1dc),
                new OptionDialog.OnChoiceListener() {
                    @Override
                    public void onChoice(int position) {
                        if (tracks != null && tracks.size() > 0) {
                            if (tracks.size() > 1) {
                                String message = release.title + " " + SkinHelper.lookupString("qobuz_added_to") + " " + name;
                                addTracksToPlaylist(release.id, name, 0, 0, message);
                            } else {
                                String message = ((NewReleaseDetailTracks) tracks.get(0)).title + " " + SkinHelper.lookupString("qobuz_added_to") + " " + name;
                                addTracksToNewPlaylist(trackIds.toString(), name, 0, 0, message);
                            }
                        }
                    }
                });

        dlg.addOption(SkinHelper.lookupString("qobuz_Public"),
                resources.getColor(R.color.color_44a1dc),
                new OptionDialog.OnChoiceListener() {
                    @Override
                    public void onChoice(int position) {
                        if (tracks != null && tracks.size() > 0) {
                            if (tracks.size() > 1) {
                                String message = release.title + " " + SkinHelper.lookupString("qobuz_added_to") + " " + name;
                                addTracksToPlaylist(release.id, name, 1, 0, message);
                            } else {
                                String message = ((NewReleaseDetailTracks) tracks.get(0)).title + " " + SkinHelper.lookupString("qobuz_added_to") + " " + name;
                                addTracksToNewPlaylist(trackIds.toString(), name, 1, 0, message);
                            }
                        }
                    }
                });

        dlg.addOption(SkinHelper.lookupString("qobuz_Collaborative"),
                resources.getColor(R.color.color_44a1dc),
                new OptionDialog.OnChoiceListener() {
                    @Override
                    public void onChoice(int position) {
                        if (tracks != null && tracks.size() > 0) {
                            if (tracks.size() > 1) {
                                String message = release.title + " " + SkinHelper.lookupString("qobuz_added_to") + " " + name;
                                addTracksToPlaylist(release.id, name, 0, 1, message);
                            } else {
                                String message = ((NewReleaseDetailTracks) tracks.get(0)).title + " " + SkinHelper.lookupString("qobuz_added_to") + " " + name;
                                addTracksToNewPlaylist(trackIds.toString(), name, 0, 1, message);
                            }
                        }
                    }
                });

        // Dismissing this option dialog finishes the activity, so leaving the privacy choice also
        // leaves the screen.
        dlg.setOnDismissListener(new OptionDialog.DismissListener() {

            @Override
            public void onDismiss() {
                getActivity().finish();
            }
        });

        dlg.show();
    }

    /**
     * Creates the playlist through QobuzApi.createPlaylist, passing the album id rather than track
     * ids. Success shows the toast and then finishes, while an error finishes without any message.
     */
    private void addTracksToPlaylist(String albumId, String playlistName, int isPublic, int isCollaborative, final String message) {
        QobuzApi.createPlaylist(playlistName, "", isPublic, isCollaborative, albumId, new QobuzApi.ListCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showToast(getActivity(), true, message);
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onError(Throwable error, int errorcode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                });
            }
        });
    }

    /**
     * Same flow as addTracksToPlaylist, but the new playlist is created directly from the
     * comma-joined track ids through createPlaylistWithTracks.
     */
    private void addTracksToNewPlaylist(String trackIds, String playlistName, int isPublic, int isCollaborative, final String message) {
        QobuzApi.createPlaylistWithTracks(playlistName, "", isPublic, isCollaborative, trackIds, new QobuzApi.ListCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> item) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showToast(getActivity(), true, message);
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onError(Throwable error, int errorcode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                });
            }
        });
    }

    // joins the track ids into a comma separated list
    private void buildTrackIds() {
        // Blank ids are skipped, and each separator is added by index against the last element.
        // For example, ids 11, 22 and 33 give "11,22,33". Null or empty tracks leave the buffer
        // untouched.
        if (tracks != null && tracks.size() > 0) {
            trackIds = new StringBuffer();
            for (int i = 0; i < tracks.size(); i++) {
                NewReleaseDetailTracks m = (NewReleaseDetailTracks) tracks.get(i);
                if (!StringUtils.isBlank(m.id)) {
                    trackIds.append(m.id);
                    if (i < tracks.size() - 1) {
                        trackIds.append(",");
                    }
                }
            }
        }
    }

    /**
     * Sends the joined ids to an existing playlist. getActivity is checked because it returns null
     * once the fragment is detached, which can happen before the callback runs. On success the
     * activity is finished before the toast is requested.
     */
    private void addToPlaylist(String playlistId, final String message) {
        if (tracks != null && tracks.size() > 0) {
            QobuzApi.addTracksToPlaylist(playlistId, trackIds.toString(), new QobuzApi.ListCallback() {
                @Override
                public void onSuccess(List<QobuzBaseItem> item) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                    WAApplication.instance.showToast(getActivity(), true, message);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable error, int errorcode) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                                getActivity().finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * The loading indicator is hidden on success and on error. A failed load with no playlists
     * shown yet shows the empty view.
     */
    private void loadPlaylists() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Please_wait"));
        // The empty view is hidden while loading, and only the error path can show it again.
        emptyView.setVisibility(View.GONE);
        QobuzApi.loadUserPlaylists(true,
                new QobuzApi.ListCallback() {
                    @Override
                    public void onSuccess(List<QobuzBaseItem> m) {
                        // Success work is handed to onPlaylistsLoaded, which posts it to the
                        // handler.
                        onPlaylistsLoaded(m);
                    }

                    @Override
                    public void onError(Throwable error, int errorcode) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                // Shows the empty view only when no earlier load has filled
                                // playlists, so a failed reload keeps a list that is already
                                // shown.
                                if (playlists == null || playlists.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * If adapter or handler is missing, it only hides the loading indicator and drops the result.
     * Otherwise, on the handler's thread, it stores the list as playlists, hides loading and binds
     * the adapter. The adapter is attached to the list view only here, so the list stays blank
     * until the first successful load. An empty successful result leaves the empty view hidden.
     */
    private void onPlaylistsLoaded(final List<QobuzBaseItem> m) {
        if (adapter == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }

        if (handler == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                playlists = m;
                WAApplication.instance.showLoading(getActivity(), false, null);
                adapter.setItems(m);
                adapter.notifyDataSetChanged();
                playlistListView.setAdapter(adapter);
            }
        });
    }
}
