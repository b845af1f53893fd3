/*
 * Base page for the Tidal screens, with shared behaviour for the pages built on it. On each resume
 * it sets pull-to-refresh modes on whichever grid, list or scroll view a page has assigned. It
 * builds the song-options menu and handles its "play next" action. That action browses the
 * selected device's current queue, looks for the chosen track, and then asks the play queue to
 * insert it. Adding a favourite sends a Tidal request behind a loading indicator that has a
 * 15-second fallback. A login-status message from the observed source opens one static dialog that
 * leads to the login page. The instance handler carries callback work back to its own thread.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.action.tidal.TidalSessionStore;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.TrackList;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.tidal.obervable.LoginStatus;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.service.DlnaService;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.utils.WifiInfoUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.ConfirmDialog2;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import config.AppConfig;

public class FragTidalBase extends FragTabBackBase {
    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs the fragment, and the runnables posted to it run there.
     */
    private Handler handler = new Handler();

    @Override
    public void initPageView(View view) {
        super.initPageView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a refresh view that a page assigns before resuming gets the
        // settings below.
        this.setupRefreshModes();
    }

    @Override
    public void optionNextPlay() {
        // Index 5 is the item initOptionList builds when i is 5, because that method appends one
        // item per string in order after clearing the list.
        if (moptionList.get(5).bEnable) {
            AlbumInfo alb = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
            String ip = null;
            // Only REMOTE_LOCAL sources get the phone's Wi-Fi IP and have their URIs resolved
            // against it. For any other source, or when no IP is returned, alb is used unchanged.
            if (alb.sourceType.equals(org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL)) ip = WifiInfoUtils.getIpAddress(WAApplication.instance);
            if (ip != null) alb = PlayQueueHelper.resolveAlbumUris(alb.sourceType, ip, alb);

            DeviceItem selDevice = WAApplication.instance.selectedDevice;
            // A device that reports neither songlist play medium cannot take an appended track.
            // Having no selected device is treated the same way.
            if (selDevice == null || (!selDevice.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") && !selDevice.devInfoExt.getDlnaPlayMedium()
                    .contains("SONGLIST-LOCAL"))) {
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("txt_msg_unable_append"));
                return;
            }

            AlbumInfo playingAlb = WAApplication.instance.selectedDevice.devInfoExt.getAlbumInfo();
            // The same title, album and artist as the device's playing item counts as already
            // playing, and nothing is queued.
            if (playingAlb.title.equals(alb.title) && playingAlb.album.equals(alb.album) && playingAlb.artist.equals(alb.artist)) {
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_The_music_is_playing"));
                return;
            }


            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Please_wait"));
            // A separate local is needed because alb may be reassigned above, and the anonymous
            // callbacks below need a variable that is never reassigned.
            AlbumInfo targetAlb = alb;
            PlayQueueHelper.browseCurrentQueue(new DlnaService.QueueCallback() {
                @Override
                public void onSuccess(SourceCurrentQueueItem currentQueueItem) {
                    // The device's queue replaces the list's contents. When both creator and
                    // artist are empty, each is set to "<unknown>" so the comparison below has
                    // strings on both sides.
                    if (currentQueueList != null) currentQueueList.clear();
                    for (int i = 0; i < currentQueueItem.tracksList.size(); i++) {
                        AlbumInfo item = currentQueueItem.tracksList.get(i);
                        if (TextUtils.isEmpty(item.creator) && TextUtils.isEmpty(item.artist)) {
                            item.creator = "<unknown>";
                            item.artist = "<unknown>";
                        }
                        currentQueueList.add(item);
                    }

                    // Without a queue list this hides the loading indicator and returns. An empty
                    // queue goes on below and the track is inserted as next.
                    if (currentQueueList == null) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        return;
                    }

                    // 1-based position of the track in the current queue
                    int index = 1;
                    boolean contains = false;
                    for (AlbumInfo album : currentQueueList) {
                        // A queue entry matches when title and album are equal and either artist
                        // or creator is equal. index stops at that entry, or ends at size + 1 when
                        // nothing matches.
                        if (album.title.equals(targetAlb.title) && album.album.equals(targetAlb.album) && (album.artist.equals(targetAlb.artist) || album.creator
                                .equals(targetAlb.creator))) {
                            contains = true;
                            break;
                        }

                        index++;
                    }

                    // When the track is absent it goes straight to playTrackAtCurrentIndex with
                    // the fixed value 1. The computed index is not used on this path.
                    if (!contains) {
                        // Describes the current queue as the target source. The same values are
                        // built again in the other branch.
                        SourceItemBase mSavePlayQueueItem = new SourceItemBase();
                        mSavePlayQueueItem.Name = "CurrentQueue";
                        mSavePlayQueueItem.Source = "";
                        mSavePlayQueueItem.SearchUrl = "";
                        mSavePlayQueueItem.isRadio = false;
                        mSavePlayQueueItem.Quality = "2";
                        PlayQueueHelper.playTrackAtCurrentIndex(mSavePlayQueueItem, targetAlb, 1, new ServiceCallback() {
                            @Override
                            public void onSuccess(Map map) {
                                String text = SkinHelper.lookupString("tidal_Next_To_Play") + " " + targetAlb.title;
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                WAApplication.instance.showToast(getActivity(), true, text);
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Added_failed"));
                            }
                        });
                    } else {
                        int indexPosition = index;
                        // When the track is present, that single queue entry is fetched first. For
                        // example, a match at the third entry gives fetchQueueRange(3, 3). On
                        // success the same insertion as the absent case runs.
                        PlayQueueHelper.fetchQueueRange(indexPosition, indexPosition, new ServiceCallback() {
                            @Override
                            public void onSuccess(Map map) {
                                SourceItemBase mSavePlayQueueItem = new SourceItemBase();
                                mSavePlayQueueItem.Name = "CurrentQueue";
                                mSavePlayQueueItem.Source = "";
                                mSavePlayQueueItem.SearchUrl = "";
                                mSavePlayQueueItem.isRadio = false;
                                mSavePlayQueueItem.Quality = "2";

                                PlayQueueHelper.playTrackAtCurrentIndex(mSavePlayQueueItem, targetAlb, 1, new ServiceCallback() {
                                    @Override
                                    public void onSuccess(Map map) {
                                        String text = SkinHelper.lookupString("tidal_Next_To_Play") + " " + targetAlb.title;
                                        WAApplication.instance.showLoading(getActivity(), false, null);
                                        WAApplication.instance.showToast(getActivity(), true, text);
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        WAApplication.instance.showLoading(getActivity(), false, null);
                                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Added_failed"));
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                // Failures are posted through handler, so the hide-and-toast work
                                // runs on that handler's thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WAApplication.instance.showLoading(getActivity(), false, null);
                                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Added_failed"));
                                    }
                                });
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Added_failed"));
                        }
                    });
                }
            });


            // The options dialog closes as soon as the browse request is started, without waiting
            // for any callback.
            dlgSongOptions.dismiss();
        }
    }

    @Override
    public void initOptionList() {
        // strOptions is assigned even when the array is null. The method then returns before the
        // existing option list is touched.
        String[] arrayString = SkinHelper.getStringArray("tidal_songs_options");
        strOptions = arrayString;
        if (arrayString == null) return;

        if (moptionList != null) moptionList.clear();

        // Each string position gets fixed settings. Positions 1, 2 and any above 9 fall to the
        // default case, which makes them hidden and disabled with type -1.
        for (int i = 0; i < arrayString.length; i++) {
            SongOptionItem item = new SongOptionItem();
            item.strTitle = SkinHelper.lookupString(arrayString[i]);

            switch (i) {
                case 0:
                    item.bVisible = false;
                    item.bEnable = true;
                    item.option_Type = 0;
                    item.icon_ID = R.drawable.icon_option0;
                    break;

                case 3:
                    item.bVisible = true;
                    item.bEnable = true;
                    item.option_Type = 3;
                    item.icon_ID = R.drawable.icon_option1;
                    break;

                case 4:
                    item.bVisible = true;
                    item.bEnable = true;
                    item.option_Type = 4;
                    item.icon_ID = R.drawable.icon_option2;
                    break;

                case 5:
                    item.bVisible = true;
                    item.bEnable = true;
                    item.option_Type = 5;
                    item.icon_ID = R.drawable.icon_option3;
                    break;

                case 6:
                    item.bVisible = true;
                    item.bEnable = true;
                    item.option_Type = 6;
                    item.icon_ID = R.drawable.icon_option4;
                    // Under restrictTidalOptions, options 6 and 7 stay enabled but are hidden
                    // unless bTidalInherit is set.
                    if (AppConfig.restrictTidalOptions && !bTidalInherit) {
                        item.bVisible = false;
                    }
                    break;

                case 7:
                    item.bVisible = true;
                    item.bEnable = true;
                    item.option_Type = 7;
                    item.icon_ID = R.drawable.icon_option5;
                    if (AppConfig.restrictTidalOptions && !bTidalInherit) {
                        item.bVisible = false;
                    }
                    break;

                case 8:
                    item.bVisible = false;
                    item.bEnable = true;
                    item.option_Type = 8;
                    item.icon_ID = R.drawable.icon_option7_an;
                    break;

                case 9:
                    item.bVisible = false;
                    item.bEnable = true;
                    item.option_Type = 9;
                    item.icon_ID = R.drawable.icon_option6_an;
                    break;

                default:
                    item.bVisible = false;
                    item.bEnable = false;
                    item.option_Type = -1;
                    item.icon_ID = 0;
                    break;
            }

            moptionList.add(item);
        }
    }

    @Override
    public void addTidalFavorites() {
        super.addTidalFavorites();

        // The delayed runnable hides the loading indicator after 15000 ms if no answer arrives. It
        // is never removed, so it also runs after an early answer.
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Add____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);

        AlbumInfo selectedItem = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        // The user id and session token come from the current user held in the session store. The
        // track id is the song_id turned into a string.
        String userId = TidalSessionStore.getInstance().getCurrentUserInfo().userId;
        String token = TidalSessionStore.getInstance().getCurrentUserInfo().sessionId;
        String id = selectedItem.song_id + "";

        // The track is posted as type "tracks" under the key "trackId", and the answer arrives in
        // addFavoritesCallback.
        TidalRequests.addToFavorites(userId, "tracks", "trackId", id, token, addFavoritesCallback);
    }

    /**
     * The add favorites callback
     */
    private TidalRequests.StringCallback addFavoritesCallback = new TidalRequests.StringCallback() {
        @Override
        public void onSuccess(String result) {
            if (handler != null) handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Added_successfully"));
                }
            });
        }

        @Override
        public void onFailure(Throwable error) {
            if (handler != null) handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("tidal_Added_failed"));
                }
            });
        }
    };

    /**
     * Sets the refresh modes.
     */
    private void setupRefreshModes() {
        // Mode.BOTH enables pulling from both ends. The loading layouts chosen by the (false,
        // true) proxy get a 40% white text colour.
        if (gridView != null) {
            gridView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.setJustScrolling(true);
        }

        if (listView != null) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);
            listView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
            // Only the list view also sets the text size of those loading layouts, to 14.
            listView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }

        if (scrollView != null) {
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
            scrollView.setJustScrolling(true);
        }
    }

    /**
     * These stay null until a page assigns them, and only non-null ones are configured in
     * setupRefreshModes.
     */
    protected PTRGridView gridView;

    protected PTRListView listView;

    protected PTRScrollView scrollView;

    /**
     * Checked when the posted runnable runs, not when the message arrives. While it is true, no
     * login dialog is shown.
     */
    public static boolean loginDialogSuppressed = false;
    /**
     * Static, so one dialog instance is shared by all pages built on this class.
     */
    private static ConfirmDialog2 loginDialog = null;
    private void showLoginStatusDialog(final LoginStatus status) {
        if (handler != null) handler.post(new Runnable() {
            @Override
            public void run() {
                if (loginDialogSuppressed) return;
                // Only a logged-out status continues past this line. loggedIn is therefore false
                // below, and the ternary always picks the logout text.
                if (status.loggedIn == true) return;
                if (loginDialog == null || loginDialog.getOwnerActivity() != getActivity()) {
                    // The dialog is built with the current page's activity and reused by later
                    // pages of that same activity.
                    loginDialog = new ConfirmDialog2(getActivity());
                    loginDialog.setOwnerActivity(getActivity());
                }

                // A status that arrives while the dialog is already open does not reconfigure it
                // or show it again.
                if (loginDialog.isShowing()) return;
                loginDialog.setConfirmText(SkinHelper.lookupString("tidal_I_got_it"));
                loginDialog.setCancelVisible(false);
                String tip = status.loggedIn ? "" : SkinHelper.lookupString("tidal_Tidal_account_has_logout");
                loginDialog.setContentText(tip);

                // Confirming closes the dialog and then posts the switch to the login page in
                // R.id.vfrag.
                loginDialog.setDialogListener(new ConfirmDialog2.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(final Dialog dialog) {
                        dialog.dismiss();
                        if (handler != null) handler.post(new Runnable() {
                            @Override
                            public void run() {
                                FragTiDalLogin frag = new FragTiDalLogin();
                                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, frag, false);
                            }
                        });
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                loginDialog.show();
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only a MessageItem of the login-status type is handled here. Its payload is passed on as
        // a LoginStatus.
        if (data instanceof MessageItem) {
            MessageItem msg = (MessageItem) data;
            if (msg.getType() == MessageType.Type_Tidal_Login_Status) {
                showLoginStatusDialog(msg.getMessage());
            }
        }
    }

    @Override
    protected void showDlg(View parent) {
        // The cancel label is set before super.showDlg so that it is in place when the dialog
        // appears.
        if (dlgSongOptions != null) dlgSongOptions.setCancelText(SkinHelper.lookupString("tidal_Cancel"));
        super.showDlg(parent);
    }

    /**
     * Rotate the {@code list} the given {@code distance}, with the answer
     * returned in a new list as to not modify the {@code list} in place.
     */
    protected List<AlbumInfo> rotateList(List<AlbumInfo> list, int distance) {
        // Returns the same list, not a copy, for null, empty or distance 0.
        // Otherwise distance must be between 1 and size-1. For example, [a,b,c,d] with distance 1
        // gives [b,c,d,a].
        if (list == null || list.size() == 0 || distance == 0) return list;
        List<AlbumInfo> newList = new ArrayList<AlbumInfo>();
        newList.addAll(list.subList(distance, list.size()));
        newList.addAll(list.subList(0, distance));
        return newList;
    }

    /**
     * The entry at distance moves to the front. For example, distance 2 on [a, b, c] gives [c, a,
     * b]. The rotated tracks are wrapped with the source as a "Tidal" item titled by source.Name
     * and handed to the host activity. That activity must be an AlarmMusicSelectActivity, or the
     * cast fails.
     */
    protected void showAlarmMusicSelect(SourceItemBase source, List<AlbumInfo> trackList, int distance) {
        List<AlbumInfo> track = rotateList(trackList, distance);
        TrackList trackListInfo = new TrackList(source, track);
        ListItem projectListItem = new ListItem("Tidal", trackListInfo);
        projectListItem.setTitle(source.Name);
        ((AlarmMusicSelectActivity) getActivity()).notifySelection(projectListItem);
    }
}
