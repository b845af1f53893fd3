/*
 * Base fragment for the streaming-service content pages. It logs each lifecycle step, reapplies
 * pull-to-refresh settings, saves and restores scroll position, loads artwork through Glide, and
 * swaps fragments with a slide-in whose end calls a subclass hook. Most of it serves the inherited
 * song-options dialog: each option handler reads the entry at selectedIndex in
 * dlgSongOptions.albums, sends an asynchronous RhapsodyApi or PlayQueueHelper request for
 * selectedUUID, dismisses the dialog at once, and re-fetches the matching library list on success.
 * The update methods set paired option slots from those lists, and the show methods fetch a list
 * first, then update and show the dialog. A static mode flag shared by every instance picks the
 * service name, the login message watched in update, and the upgrade page.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.log.AppLog;
import com.galsaza.action.rhapsody.AccountProvider;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.action.rhapsody.ServiceUrls;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyStation;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.model.tidal.obervable.LoginStatus;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.service.DlnaService;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageBinder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragRhapsodyBase extends FragTabBackBase {

    /**
     * Process-wide flag shared by every fragment; it starts true and changes only through
     * setRhapsodyMode, which also keeps RhapsodyApi.serviceName in step with it.
     */
    private static boolean isRhapsodyMode = true;

    /**
     * Runtime simple name of the concrete subclass, not of this base class.
     */
    protected final String tag = getClass().getSimpleName();
    /**
     * listView, gridView and scrollView are never assigned in this class; each stays null unless
     * set elsewhere, and every use here checks for null first.
     */
    protected PTRListView listView;
    protected PTRGridView gridView;
    protected PTRScrollView scrollView;
    protected Resources resources;
    /**
     * Set to true on resume; this class never clears it again.
     */
    boolean resumed = false;
    /**
     * Vertical offset of scrollView, saved in onPause and scrolled back to in onActivityCreated;
     * it is 0 until the first pause.
     */
    int scrollY = 0;

    /**
     * Writes both the flag and RhapsodyApi.serviceName, so the API layer and getServiceName always
     * name the same one of the two services.
     */
    public static void setRhapsodyMode(boolean mode) {
        isRhapsodyMode = mode;
        RhapsodyApi.serviceName = (isRhapsodyMode ? "Rhapsody" : "AldiLife");
    }

    public static boolean isRhapsodyMode() {
        return isRhapsodyMode;
    }

    /**
     * Returns the same string pair that setRhapsodyMode writes, so source items, account lookups
     * and the track-source test in isCurrentTrack all match the API layer.
     */
    protected String getServiceName() {
        return isRhapsodyMode() ? "Rhapsody" : "AldiLife";
    }

    @Override
    public void initPageView(View contentView) {
        super.initPageView(contentView);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; onPause removes all its
     * pending posts, including delayed loading hides and the delayed favorites refresh.
     */
    protected Handler handler = new Handler();

    /**
     * Decodes the image as a bitmap and hands it to AlbumImageBinder.setBanner stretched with
     * FIT_XY; the config names the default artwork as placeholder and error image, and onError
     * adds nothing. When the fragment is detached getActivity is null and nothing is loaded.
     */
    protected void loadImage(ImageView imageView, String url) {
        if (getActivity() != null) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.defaultrahpsodyartwork_002)
                    .setErrorResId(R.drawable.defaultrahpsodyartwork_002)
                    .build();

            GlideMgtUtil.loadBitmap(getActivity(), url, config, new BitmapLoadingListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    AlbumImageBinder.setBanner(imageView, bitmap, ImageView.ScaleType.FIT_XY);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * Unlike loadImage, Glide puts the image straight into iv with no listener and no FIT_XY step;
     * the disk caching, default artwork and skip when detached are the same.
     */
    protected void loadImageResource(ImageView iv, String url) {

        if (getActivity() != null) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setPlaceHolderResId(R.drawable.defaultrahpsodyartwork_002)
                    .setErrorResId(R.drawable.defaultrahpsodyartwork_002)
                    .build();

            GlideMgtUtil.loadStringRes(getActivity(), iv, url, config, null);
        }
    }

    /**
     * Static so any caller can swap fragments without an instance; a null activity or fragment
     * manager makes it a no-op. The frag_left_in enter animation set here is the one
     * onCreateAnimation watches, so fragments shown this way receive onFragmentAnimationEnd.
     */
    public static void replaceFragment(FragmentActivity activity, int layoutResID, Fragment fragment, boolean backstack) {
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm != null) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // Custom animations apply only to operations added after them, so this call must
                // stay before replace.
                fragmentTransaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out);

                if (fragmentTransaction != null) {
                    fragmentTransaction.replace(layoutResID, fragment);

                    if (backstack) {
                        // A null name adds an unnamed back-stack entry, so Back reverses this
                        // replace.
                        fragmentTransaction.addToBackStack(null);
                    }

                    // commitAllowingStateLoss lets the swap go through even after the activity has
                    // saved its state, where commit would throw; such a change can be lost if the
                    // activity is later restored.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;

        if (nextAnim == 0) {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);

            if (enter && animation != null && nextAnim == R.anim.frag_left_in) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AppLog.AppLogger.log("MUZO-UI", "RHAPSODY " + FragRhapsodyBase.this.getClass().getSimpleName() + "  onFragAnimationEnd");
                        onFragmentAnimationEnd();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }

        return animation;
    }

    /**
     * Hook, empty here, called from the enter-animation listener when a frag_left_in slide-in
     * ends.
     */
    protected void onFragmentAnimationEnd() {
    }

    /**
     * Looks up both ids inside view rather than the fragment root, so view must contain
     * emtpy_layout or nothing happens. A blank text keeps the text view's current words, so
     * callers can toggle visibility alone.
     */
    protected void showEmptyView4(View view, boolean show, String text) {
        RelativeLayout layout;
        layout = (RelativeLayout) view.findViewById(R.id.emtpy_layout);

        if (layout != null) {
            layout.setVisibility(show ? View.VISIBLE : View.GONE);
            TextView tv = (TextView) view.findViewById(R.id.emtpy_textview);
            if (tv != null) {
                if (!StringUtils.isBlank(text)) tv.setText(text);
            }
        }
    }

    /**
     * With show true the global indicator is shown and a hide is scheduled after delay
     * milliseconds, so it clears itself without a second call; show false hides it at once. The
     * scheduled hide is dropped if onPause runs first.
     */
    protected void showLoading(String text, boolean show, long delay) {
        if (show) {
            WAApplication.instance.showLoading(getActivity(), true, text);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, delay);

        } else {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppLog.AppLogger.log("MUZO-UI", "RHAPSODY " + getClass().getSimpleName() + "  onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.AppLogger.log("MUZO-UI", "RHAPSODY " + getClass().getSimpleName() + "  onCreate");
        super.onCreate(savedInstanceState);
        // Taken from the application so it is usable while the fragment is detached, and filled
        // only once.
        if (resources == null)
            resources = WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLog.AppLogger.log("MUZO-UI", "RHAPSODY " + getClass().getSimpleName() + "  onViewCreated");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.AppLogger.log("MUZO-UI", "RHAPSODY " + getClass().getSimpleName() + "  onActivityCreated");

        // Posted rather than called so the scroll happens after the current message finishes; on
        // first creation scrollY is 0.
        if (scrollView != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.getRefreshableView().smoothScrollTo(0, scrollY);
                }
            });
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.AppLogger.log("MUZO-UI", "RHAPSODY " + getClass().getSimpleName() + "  onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.AppLogger.log("MUZO-UI", "RHAPSODY " + getClass().getSimpleName() + "  onResume");

        // Pull-to-refresh settings are reapplied on every resume, and Glide tasks cancelled in
        // onPause are resumed.
        initRefreshModes();

        resumed = true;

        GlideMgtUtil.resumeAllTasks(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.AppLogger.log("MUZO-UI", "RHAPSODY " + getClass().getSimpleName() + "  onPause");

        // Order matters: pending handler posts are dropped, image tasks for the activity are
        // cancelled, then the scroll offset is saved for onActivityCreated to restore.
        handler.removeCallbacksAndMessages(null);

        GlideMgtUtil.cancelAllTasks(getActivity());

        if (scrollView != null) {
            scrollY = scrollView.getRefreshableView().getScrollY();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.AppLogger.log("MUZO-UI", "RHAPSODY " + getClass().getSimpleName() + "  onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.AppLogger.log("MUZO-UI", "RHAPSODY " + getClass().getSimpleName() + "  onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.AppLogger.log("MUZO-UI", "RHAPSODY " + getClass().getSimpleName() + "  onDestroy");

        // Closes the option dialog so it does not outlive the fragment that showed it.
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLog.AppLogger.log("MUZO-UI", "RHAPSODY " + getClass().getSimpleName() + "  onDetach");
    }

    /**
     * Enables both pull ends with setJustScrolling(true) on each view present; the list's footer
     * loading text gets the percent_40_white colour and size 14. The scroll view is moved to y=20
     * each time this runs.
     */
    private void initRefreshModes() {

        if (gridView != null) {
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.setJustScrolling(true);
        }

        if (listView != null) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);

            listView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
            listView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }

        if (scrollView != null) {
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
            scrollView.setJustScrolling(true);
            scrollView.getRefreshableView().smoothScrollTo(0, 20);
        }
    }

    /**
     * Reads the list loadLibraryTracks returns for selectedUUID with limit 999 and offset 0, the
     * same arguments showTrackOptions fetches with, and looks for the track by trackId; slots 4
     * and 5 are always set opposite each other. Example: ids [a, b] with track b gives visible
     * true, hiding 4 and showing 5; a null or empty list shows 4 and hides 5.
     */
    protected void updateTrackOptions(RhapsodyTrack track) {
        boolean visible = false;

        List<RhapsodyTrack> list = RhapsodyApi.loadLibraryTracks(selectedUUID, 999, 0);

        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                // Compared with equals on the list element, so every element's trackId must be
                // non-null.
                if (list.get(i).trackId.equals(track.trackId)) {
                    visible = true;
                    break;
                }
            }

            setSongOptinoVisibilityRhapsody(4, !visible);
            setSongOptinoVisibilityRhapsody(5, visible);
        } else {
            setSongOptinoVisibilityRhapsody(4, true);
            setSongOptinoVisibilityRhapsody(5, false);
        }
    }

    /**
     * Fetches the library track list, then in onSuccess updateTrackOptions reads the list and the
     * dialog is shown. The dialog is updated only when none exists yet or it is still showing, so
     * one the user already closed is not reopened; failures show nothing.
     */
    protected void showTrackOptions(final RhapsodyTrack track) {
        RhapsodyApi.getAllTracksInLibrary(selectedUUID, 999, 0, new RhapsodyCallbacks.RhapsodyListCallback<RhapsodyTrack>() {
            @Override
            public void onSuccess(List<RhapsodyTrack> list) {
                if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
                    updateTrackOptions(track);
                    showDlg(cview);
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        }, false);
    }

    /**
     * Re-fetches the same 999-track library list with no callback; the add and remove handlers
     * call it after success.
     */
    protected void refreshTrackList() {
        RhapsodyApi.getAllTracksInLibrary(selectedUUID, 999, 0, null, false);
    }

    /**
     * Same scan as updateTrackOptions against loadMemberFavoriteTracks, driving slots 7 and 8: a
     * match hides 7 and shows 8, a null or empty list shows 7 and hides 8.
     */
    protected void updateTrackFavoriteOptions(RhapsodyTrack track) {
        boolean visible = false;

        List<RhapsodyTrack> list = RhapsodyApi.loadMemberFavoriteTracks(selectedUUID, 999, 0);

        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).trackId.equals(track.trackId)) {
                    visible = true;
                    break;
                }
            }

            setSongOptinoVisibilityRhapsody(7, !visible);
            setSongOptinoVisibilityRhapsody(8, visible);
        } else {
            setSongOptinoVisibilityRhapsody(7, true);
            setSongOptinoVisibilityRhapsody(8, false);
        }
    }

    /**
     * Sets slots 7 and 8 from the raw HTTP body returned for removeArtistFromLibrary with the
     * track id, not from a list; a failure takes the same path as a body without a match. Either
     * way the dialog is reshown only if absent or still showing.
     */
    protected void updateTrackCheckState(final RhapsodyTrack track) {
        RhapsodyApi.removeArtistFromLibrary(selectedUUID, track.trackId, new EmptyResultCallback() {

            @Override
            public void onSuccess(Object object) {
                if (object != null) {
                    HttpResponse response = (HttpResponse) object;
                    if (response != null) {
                        // Both tests run on the lower-cased body, so upper-case text matches too;
                        // a body of [] contains neither and shows 7, hides 8.
                        String resposneBody = response.body;
                        // a body naming an id or track means the track is already a favorite
                        if (resposneBody.toLowerCase().contains("id") || resposneBody.toLowerCase().contains("tra")) {
                            setSongOptinoVisibilityRhapsody(7, false);
                            setSongOptinoVisibilityRhapsody(8, true);
                        } else {
                            setSongOptinoVisibilityRhapsody(7, true);
                            setSongOptinoVisibilityRhapsody(8, false);
                        }

                        if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
                            showDlg(cview);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                setSongOptinoVisibilityRhapsody(7, true);
                setSongOptinoVisibilityRhapsody(8, false);
                if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
                    showDlg(cview);
                }
            }
        });
    }

    /**
     * Waits 2000 ms, then re-fetches the favorites list with no callback; the run is lost if
     * onPause clears the handler first.
     */
    protected void refreshTracksDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RhapsodyApi.getMemberFavoriteTracks(selectedUUID, 999, 0, null, false);
            }
        }, 2000);
    }

    /**
     * Station version of the same scan, keyed on stationId against loadProgrammedStations and
     * driving slots 11 and 12.
     */
    protected void updatePlaylistOptions(RhapsodyStation track) {
        boolean visible = false;

        List<RhapsodyStation> list = RhapsodyApi.loadProgrammedStations(selectedUUID);

        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).stationId.equals(track.stationId)) {
                    visible = true;
                    break;
                }
            }

            setSongOptinoVisibilityRhapsody(11, !visible);
            setSongOptinoVisibilityRhapsody(12, visible);
        } else {
            setSongOptinoVisibilityRhapsody(11, true);
            setSongOptinoVisibilityRhapsody(12, false);
        }
    }

    /**
     * Unlike the track and album versions, a null or empty station list leaves the dialog
     * untouched, so nothing is shown.
     */
    protected void showPlaylistOptions(final RhapsodyStation station) {
        RhapsodyApi.getAllProgrammedStationsInLibrary(selectedUUID,
                new RhapsodyCallbacks.RhapsodyListCallback() {
                    @Override
                    public void onSuccess(List list) {
                        if (list != null && list.size() != 0) {
                            if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
                                updatePlaylistOptions(station);
                                showDlg(cview);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                }
        );
    }

    protected void refreshPlaylists() {
        // The cast fixes the static type of the null argument, which Java needs when more than one
        // overload could accept null.
        RhapsodyApi.getAllProgrammedStationsInLibrary(selectedUUID, (RhapsodyCallbacks.RhapsodyListCallback) null);
    }

    /**
     * Album version of the scan, keyed on albumId against loadLibraryAlbums and driving slots 13
     * and 14.
     */
    protected void updateAlbumOptions(RhapsodyAlbum album) {
        boolean visible = false;

        List<RhapsodyAlbum> list = RhapsodyApi.loadLibraryAlbums(selectedUUID);

        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).albumId.equals(album.albumId)) {
                    visible = true;
                    break;
                }
            }

            setSongOptinoVisibilityRhapsody(13, !visible);
            setSongOptinoVisibilityRhapsody(14, visible);
        } else {
            setSongOptinoVisibilityRhapsody(13, true);
            setSongOptinoVisibilityRhapsody(14, false);
        }
    }

    /**
     * Updates and shows the dialog after any successful fetch, whatever the list size; failures
     * are ignored.
     */
    protected void showAlbumOptions(final RhapsodyAlbum album) {
        RhapsodyApi.getAllAlbumsInLibrary(selectedUUID,
                new RhapsodyCallbacks.RhapsodyListCallback() {
                    @Override
                    public void onSuccess(List list) {
                        if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
                            updateAlbumOptions(album);
                            showDlg(cview);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                }, false);
    }

    /**
     * Re-fetches the library album list with no callback; the album-wide add and remove handlers
     * call it.
     */
    protected void refreshStations() {
        RhapsodyApi.getAllAlbumsInLibrary(selectedUUID, null, false);
    }

    /**
     * Each option handler starts the same way: hasMoreDialog must pass and the entry at
     * selectedIndex must be a RhapsodyAlbumInfo, otherwise it returns and leaves the dialog open.
     * Here the selection's albumId opens FragRhapsodyAlbumDetail in R.id.vfrag with a back-stack
     * entry.
     */
    @Override
    public void optionViewAlbumRhapsody() {
        if (!hasMoreDialog()) return;

        AlbumInfo selectedInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (selectedInfo == null || !(selectedInfo instanceof RhapsodyAlbumInfo))
            return;

        RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) selectedInfo;

        FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
        fragment.setAlbumId(info.RhapsodyTracks.albumId);
        replaceFragment(getActivity(), R.id.vfrag, fragment, true);

        // Dismissed once the replace has been requested, so the detail page appears without the
        // dialog.
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    /**
     * Opens the playlist picker in R.id.vfrag with the selected track as target, passing 1 and a
     * null third argument to setPickTarget.
     */
    @Override
    public void optionAddToPlaylistRhapsody() {
        if (!hasMoreDialog()) return;

        AlbumInfo selectedInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (selectedInfo == null || !(selectedInfo instanceof RhapsodyAlbumInfo))
            return;

        RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) selectedInfo;

        FragRhapsodyMyPlaylists fragment = new FragRhapsodyMyPlaylists();
        fragment.setPickTarget(1, info.RhapsodyTracks, null);
        replaceFragment(getActivity(), R.id.vfrag, fragment, true);

        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    /**
     * The add runs asynchronously while the dialog is dismissed right away; on success a toast
     * names the track and the library list is re-fetched, and failures are silent.
     */
    @Override
    public void optionAddToMyMusicRhapsody() {
        if (!hasMoreDialog()) return;

        AlbumInfo selectedInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (selectedInfo == null || !(selectedInfo instanceof RhapsodyAlbumInfo))
            return;

        final RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) selectedInfo;

        RhapsodyApi.addAlbumToLibrary(selectedUUID, info.RhapsodyTracks.trackId, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object o) {
                // The toast is the track name, a space and the localized napster_added_to_library
                // text, for example "Song A" followed by that text.
                String toast = info.RhapsodyTracks.trackName + " " + SkinHelper.lookupString("napster_added_to_library");
                WAApplication.instance.showToast(getActivity(), true, toast);
                refreshTrackList();
            }

            @Override
            public void onFailure(Exception error) {
            }
        });

        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    /**
     * Sends deleteTrackFromPlaylist for the track id; on success library tracks are re-fetched and
     * subclasses are told through onTrackOptionChanged with operation 2.
     */
    @Override
    public void optionRemoveFromMyMusicRhapsody() {
        if (!hasMoreDialog()) return;

        AlbumInfo selectedInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (selectedInfo == null || !(selectedInfo instanceof RhapsodyAlbumInfo))
            return;

        final RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) selectedInfo;

        RhapsodyApi.deleteTrackFromPlaylist(selectedUUID, info.RhapsodyTracks.trackId, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object o) {
                refreshTrackList();
                onTrackOptionChanged(info.RhapsodyTracks, 2);
            }

            @Override
            public void onFailure(Exception error) {
            }
        });

        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    /**
     * Hook, empty here; optionRemoveFromMyMusicRhapsody passes 2 and
     * optionRemoveFromFavoritesRhapsody passes 0.
     */
    protected void onTrackOptionChanged(RhapsodyTrack track, int operation) {
    }

    /**
     * Needs getActivity for the request; on success the toast joins the track name, the localized
     * added-to text and the lower-cased favorites label with spaces, and the favorites list is
     * re-fetched after 2 s.
     */
    @Override
    public void optionAddToFavoritesRhapsody() {
        if (!hasMoreDialog()) return;

        AlbumInfo selectedInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (selectedInfo == null || !(selectedInfo instanceof RhapsodyAlbumInfo))
            return;

        final RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) selectedInfo;

        RhapsodyApi.addTrackToFavorites(selectedUUID, getActivity(),
                info.RhapsodyTracks.trackId, new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);

                        String toast = info.RhapsodyTracks.trackName + " " +
                                SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_added_to") + " "
                                + SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Favorites").toLowerCase();
                        WAApplication.instance.showToast(getActivity(), true, toast);
                        refreshTracksDelayed();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        super.onFailure(error);
                    }
                }
        );

        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    /**
     * Sends removePlaylistFromLibrary with the track id; success schedules the delayed favorites
     * re-fetch and calls onTrackOptionChanged with 0.
     */
    @Override
    public void optionRemoveFromFavoritesRhapsody() {
        if (!hasMoreDialog()) return;

        AlbumInfo selectedInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (selectedInfo == null || !(selectedInfo instanceof RhapsodyAlbumInfo))
            return;

        final RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) selectedInfo;

        RhapsodyApi.removePlaylistFromLibrary(selectedUUID,
                info.RhapsodyTracks.trackId, new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        refreshTracksDelayed();
                        onTrackOptionChanged(info.RhapsodyTracks, 0);
                    }

                    @Override
                    public void onFailure(Exception error) {
                    }
                }
        );

        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    /**
     * Works on the selection's RhapsodyStation, not its track: removeAlbumFromLibrary with the
     * stationId, then on success the station list is re-fetched and onPlaylistOptionChanged is
     * called.
     */
    @Override
    public void optionRemoveFromMyStationsRhapsody() {
        if (!hasMoreDialog()) return;

        AlbumInfo selectedInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (selectedInfo == null || !(selectedInfo instanceof RhapsodyAlbumInfo))
            return;

        final RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) selectedInfo;
        RhapsodyApi.removeAlbumFromLibrary(selectedUUID,
                info.RhapsodyStation.stationId, new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        refreshPlaylists();
                        onPlaylistOptionChanged(info.RhapsodyStation);
                    }

                    @Override
                    public void onFailure(Exception error) {
                    }
                }
        );

        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    /**
     * Hook, empty here, called after a station removal succeeds.
     */
    protected void onPlaylistOptionChanged(RhapsodyStation station) {
    }

    /**
     * Adds the selection's station by stationId; on success stations are re-fetched first, then a
     * toast shows the station name with the localized added text.
     */
    @Override
    public void optionAddToMyStationsRhapsody() {
        if (!hasMoreDialog()) return;

        AlbumInfo selectedInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (selectedInfo == null || !(selectedInfo instanceof RhapsodyAlbumInfo))
            return;

        final RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) selectedInfo;
        RhapsodyApi.addPlaylistToLibrary(selectedUUID,
                info.RhapsodyStation.stationId,
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        refreshPlaylists();
                        String message = info.RhapsodyStation.stationName
                                + " " + SkinHelper.lookupString("napster_Add_to_My_Stations");
                        WAApplication.instance.showToast(getActivity(), true, message);
                    }

                    @Override
                    public void onFailure(Exception error) {
                    }
                });

        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    /**
     * Works on the selection's RhapsodyAlbum: addArtistToLibrary with its albumId, then
     * refreshStations re-fetches library albums; neither outcome shows a toast.
     */
    @Override
    public void optionAddAllToMyMusicRhapsody() {
        if (!hasMoreDialog()) return;

        AlbumInfo selectedInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (selectedInfo == null || !(selectedInfo instanceof RhapsodyAlbumInfo))
            return;

        final RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) selectedInfo;

        RhapsodyApi.addArtistToLibrary(selectedUUID, info.RhapsodyAlbum.albumId,
                new EmptyResultCallback() {

                    @Override
                    public void onSuccess(Object o) {
                        refreshStations();
                    }

                    @Override
                    public void onFailure(Exception error) {
                    }
                });

        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    /**
     * Counterpart of optionAddAllToMyMusicRhapsody: removeStationFromLibrary with the albumId,
     * then a re-fetch and onStationOptionChanged with the album.
     */
    @Override
    public void optionRemoveAllFromMyMusicRhapsody() {
        if (!hasMoreDialog()) return;

        AlbumInfo selectedInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (selectedInfo == null || !(selectedInfo instanceof RhapsodyAlbumInfo))
            return;

        final RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) selectedInfo;

        RhapsodyApi.removeStationFromLibrary(selectedUUID,
                info.RhapsodyAlbum.albumId, new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        refreshStations();
                        onStationOptionChanged(info.RhapsodyAlbum);
                    }

                    @Override
                    public void onFailure(Exception error) {
                    }
                });

        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    /**
     * Hook, empty here, receiving the album from optionRemoveAllFromMyMusicRhapsody after success.
     */
    protected void onStationOptionChanged(RhapsodyAlbum station) {
    }

    /**
     * The subscription is checked before the selection is read, so a suspended or expired account
     * sees the upgrade dialog and nothing is queued, with the option dialog left open.
     */
    @Override
    public void optionPlayTrackRadioRhapsody() {
        if (!hasMoreDialog()) return;

        if (checkSubscription()) return;

        AlbumInfo selectedInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (selectedInfo == null || !(selectedInfo instanceof RhapsodyAlbumInfo))
            return;

        RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) selectedInfo;
        RhapsodyTrack track = info.RhapsodyTracks;

        NapsterSourceItem sourceItem = new NapsterSourceItem();
        // The source name is the track name plus " Station", for example "Song A Station";
        // loginUserName comes from the stored account for selectedUUID and the current service
        // name.
        sourceItem.Name = track.trackName + " Station";
        sourceItem.Source = getServiceName();
        RhapsodyGetUserInfoItem userInfo =
                AccountProvider.getInstance().getUserInfo(selectedUUID, getServiceName());
        sourceItem.loginUserName = userInfo.username;
        // The station-tracks URL is a format string whose placeholder receives the track id.
        sourceItem.SearchUrl = String.format(ServiceUrls.getRhapsodyStationTracksUrl(), track.trackId);
        sourceItem.isRadio = false;

        AlbumInfo pl = new AlbumInfo();
        // Arrays.asList gives a fixed-size list holding one new, empty AlbumInfo; the queue is
        // replaced from index 0 with it and the source above.
        final List<AlbumInfo> playlist = Arrays.asList(pl);
        PlayQueueHelper.replaceQueueFromIndex(sourceItem, playlist, 0);

        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }

        // replaceQueueFromIndex takes no callback, so the indicator is timed by showLoadingOverlay
        // rather than tied to the result.
        showLoadingOverlay(true);
    }

    /**
     * Inserts the selection after the current track. After hasMoreDialog, each guard that fails
     * dismisses the dialog and returns: the device must report a SONGLIST-NETWORK or
     * SONGLIST-LOCAL play medium (toast), the selection must be a RhapsodyAlbumInfo (no toast),
     * and it must not be the track now playing (toast).
     */
    @Override
    public void optionNextToPlayRhapsody() {
        if (!hasMoreDialog()) return;

        final DeviceItem device = WAApplication.instance.selectedDevice;
        // Same medium test as updateNextToPlayOption, so an enabled slot 6 and this guard always
        // agree.
        if (device == null || (!(device.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK"))
                && !(device.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL")))) {

            WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Unable_to_complete_this_operation"));

            if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                dlgSongOptions.dismiss();
            }
            return;
        }

        AlbumInfo selectedInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
        if (selectedInfo == null || !(selectedInfo instanceof RhapsodyAlbumInfo)) {
            if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                dlgSongOptions.dismiss();
            }
            return;
        }

        final RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) selectedInfo;

        // Read again from the selected device, which the first guard has already checked for null.
        final AlbumInfo current = WAApplication.instance.selectedDevice.devInfoExt.getAlbumInfo();
        // A selection that matches the now-playing title, album and artist is refused with a
        // toast, so the current track is not queued behind itself. The current album info must not
        // be null here.
        if (TextUtils.equals(current.title, info.title) && TextUtils.equals(current.album, info.album)
                && TextUtils.equals(current.artist, info.artist)) {
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_The_music_is_playing"));

            if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                dlgSongOptions.dismiss();
            }
            return;
        }

        // This indicator is hidden only by the callbacks below; browseCurrentQueue is asynchronous
        // and the dialog is dismissed at the end of this method before any result arrives.
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Please_wait"));

        PlayQueueHelper.browseCurrentQueue(new DlnaService.QueueCallback() {
            @Override
            public void onSuccess(SourceCurrentQueueItem response) {
                // totalIndex counts queue entries before the first match. Example: queue [X, Y, Z]
                // with the selection matching Y ends with totalIndex 1 and bExist true; no match
                // leaves bExist false.
                int totalIndex = 0;
                boolean bExist = false;
                // currentQueueList is inherited and refilled from response.tracksList on every
                // browse.
                if (currentQueueList != null)
                    currentQueueList.clear();

                for (int i = 0; i < response.tracksList.size(); i++) {
                    AlbumInfo albumInfo = response.tracksList.get(i);
                    currentQueueList.add(albumInfo);
                }

                // An empty queue hides the progress dialog, shows a failure toast and returns.
                if (currentQueueList != null && currentQueueList.size() > 0) {
                    for (AlbumInfo ai : currentQueueList) {
                        // Title and album must match exactly, but a match on artist or on creator
                        // is enough, looser than the now-playing check above.
                        if (TextUtils.equals(ai.title, info.title) && TextUtils.equals(ai.album, info.album)
                                && (TextUtils.equals(ai.artist, info.artist) || TextUtils.equals(ai.creator, info.creator))) {
                            bExist = true;
                            break;
                        }

                        totalIndex++;
                    }
                } else {
                    // The empty-queue and error paths post to handler so the indicator and toast
                    // change on the handler's looper; the playTrackAtCurrentIndex callbacks change
                    // them directly.
                    handler.post(new Runnable() {
                        public void run() {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Added_failed"));
                        }
                    });
                    return;
                }

                // Not yet queued: the selection goes straight to playTrackAtCurrentIndex with a
                // CurrentQueue source, empty SearchUrl and Quality "2".
                if (bExist == false) {
                    final SourceItemBase source = new SourceItemBase();
                    source.Name = "CurrentQueue";
                    source.Source = getServiceName();
                    source.SearchUrl = "";
                    source.isRadio = false;
                    source.Quality = "2";

                    PlayQueueHelper.playTrackAtCurrentIndex(source, info, 1, new ServiceCallback() {
                        @Override
                        public void onSuccess(Map resp) {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            String message = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Next_To_Play") + " " + info.RhapsodyTracks.trackName;
                            WAApplication.instance.showToast(getActivity(), true, message);
                        }

                        @Override
                        public void onFailure(Throwable tx) {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Added_failed"));
                        }
                    });
                } else {
                    // Already queued: index is totalIndex + 1, so Y in the example gives
                    // fetchQueueRange(2, 2). Its result map is not read; on success the same
                    // insert as the other branch follows.
                    final int index = totalIndex + 1;
                    PlayQueueHelper.fetchQueueRange(index, index, new ServiceCallback() {

                        @Override
                        public void onSuccess(Map result) {
                            final SourceItemBase source = new SourceItemBase();
                            source.Name = "CurrentQueue";
                            source.Source = getServiceName();
                            source.SearchUrl = "";
                            source.isRadio = false;
                            source.Quality = "2";

                            PlayQueueHelper.playTrackAtCurrentIndex(source, info, 1, new ServiceCallback() {
                                @Override
                                public void onSuccess(Map resp) {
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                    String message = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Next_To_Play") + " " + info.RhapsodyTracks.trackName;
                                    WAApplication.instance.showToast(getActivity(), true, message);
                                }

                                @Override
                                public void onFailure(Throwable tx) {
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Added_failed"));
                                }
                            });
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            handler.post(new Runnable() {
                                public void run() {
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Added_failed"));
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable error) {
                handler.post(new Runnable() {
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Added_failed"));
                    }
                });
            }
        });

        // Runs right after the browse request is issued, not after it completes.
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    /**
     * The host activity must be a MusicContentPagersActivity or the cast throws. showCtMenu(true)
     * runs whatever show is, show false hides nothing, and with show true the indicator clears
     * itself after 4000 ms unless onPause drops that post.
     */
    protected void showLoadingOverlay(boolean show) {
        ((MusicContentPagersActivity) getActivity()).showCtMenu(true);

        if (show) {
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"));

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 4000);
        }
    }

    /**
     * True only when a device is selected, its track source contains getServiceName(), and its
     * album info is a RhapsodyAlbumInfo whose TrackId equals trackId; a TrackId of "0" never
     * matches, even when trackId is "0".
     */
    protected boolean isCurrentTrack(String trackId) {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null)
            return false;

        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
        String trackSrc = devInfoExt.getDlnaTrackSource();

        if (!trackSrc.contains(getServiceName()))
            return false;

        if (devInfoExt.albumInfo instanceof RhapsodyAlbumInfo) {
            RhapsodyAlbumInfo albumInfo = (RhapsodyAlbumInfo) devInfoExt.albumInfo;
            if (albumInfo == null || albumInfo.TrackId.equals("0"))
                return false;

            if (albumInfo.TrackId.equals(trackId))
                return true;
        }

        return false;
    }

    /**
     * Slot 6 is always made visible, then enabled or disabled by the play-medium test that
     * optionNextToPlayRhapsody enforces.
     */
    protected void updateNextToPlayOption() {
        setSongOptinoVisibilityRhapsody(6, true);

        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device != null && (device.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                || device.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            setSongOptionEnableRhapsody(6, true);
        } else {
            setSongOptionEnableRhapsody(6, false);
        }
    }

    /**
     * Fixed at 1 for every page built on this class.
     */
    @Override
    protected int getSongOptionType() {
        return 1;
    }

    /**
     * Holds at most one upgrade dialog; showUpgradeDialog replaces a showing one, and both dismiss
     * helpers drop the reference.
     */
    private ConfirmDialog upgradeDialog = null;

    /**
     * Returns true when the action must stop: the stored account for selectedUUID is suspended, or
     * its state upper-cased contains EXPIRED. Example: state "expired" becomes "EXPIRED" and
     * blocks, while "ACTIVE" passes. The stored user info and its state must be non-null.
     */
    protected boolean checkSubscription() {
        RhapsodyGetUserInfoItem userInfo =
                AccountProvider.getInstance().getUserInfo(selectedUUID, getServiceName());

        if (userInfo.isSuspended || userInfo.state.toUpperCase().contains("EXPIRED")) {
            // show upgrade dialog
            showUpgradeDialog();

            return true;
        }

        return false;
    }


    private void showUpgradeDialog() {
        // A showing dialog is closed before a new one is built, so two never stack and the
        // listener always refers to the current one.
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }

        upgradeDialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);

        upgradeDialog.show();
        // The title may wrap, and width_10 margins are set on both sides; the cast needs
        // titleView's parent to be a LinearLayout.
        upgradeDialog.titleView.setSingleLine(false);

        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) upgradeDialog.titleView.getLayoutParams();
        params.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
        params.rightMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);

        upgradeDialog.titleView.setLayoutParams(params);

        upgradeDialog.setTitle(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Upgrade_today_for_unlimited_access_to_endless_music_"));

        String message = SkinHelper.lookupString("napster_Unlimited_access_to_millions_of_songs")
                + " " + SkinHelper.lookupString("napster_Download_any_song__album_or_playlist")
                + " " + SkinHelper.lookupString("napster_Play_on_mobile__web_and_home_audio_devices");

        upgradeDialog.setMessage(message);
        upgradeDialog.setCancelText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Not_right_now"));
        upgradeDialog.setOkText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Upgrade"));
        upgradeDialog.setCancelVisible(true);
        // Touches outside do not close it; only the two buttons do.
        upgradeDialog.setCanceledOnTouchOutside(false);

        upgradeDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void clickCancel() {
                upgradeDialog.dismiss();
            }

            // The upgrade button opens the web page for the current mode in whichever app handles
            // ACTION_VIEW for that address.
            @Override
            public void clickOption() {
                upgradeDialog.dismiss();

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(isRhapsodyMode() ? "http://account.rhapsody.com"
                        : "https://www.aldilife.com/de/aktion"));
                FragRhapsodyBase.this.startActivity(intent);
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageItem) {
            MessageItem item = (MessageItem) data;

            if (isRhapsodyMode && item.getType() == MessageType.Type_Napster_Login_Status) {
                LoginStatus status = item.getMessage();
                AppLog.AppLogger.log("MUZO-UI", "RHAPSODY logout update：" + status.loggedIn);

                if (!status.loggedIn) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialogs();
                        }
                    });
                }
            } else if (!isRhapsodyMode && item.getType() == MessageType.Type_AldiLife_Login_Status) {
                LoginStatus status = item.getMessage();
                AppLog.AppLogger.log("MUZO-UI", "RHAPSODY Aldi logout update：" + status.loggedIn);

                if (!status.loggedIn) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialogs();
                        }
                    });
                }
            } else if (item.getType() == MessageType.Type_Napster_Account_Is_In_Use_In_Another_Location) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllDialogs();
                    }
                });
            }
        }
    }

    /**
     * dismissDialogs and dismissAllDialogs have the same body in this class: close the option
     * dialog if showing, and close and drop the upgrade dialog.
     */
    protected void dismissDialogs() {
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }

        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
    }

    protected void dismissAllDialogs() {
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }

        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
    }

    /**
     * Sets the localized cancel label on an existing option dialog before the base class shows it.
     */
    @Override
    protected void showDlg(View cview) {
        if (dlgSongOptions != null) {
            dlgSongOptions.setCancelText(SkinHelper.lookupString("napster_Cancel"));
        }

        super.showDlg(cview);
    }
}
