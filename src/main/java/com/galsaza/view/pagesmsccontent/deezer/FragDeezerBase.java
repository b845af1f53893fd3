/*
 * Base fragment for the Deezer browsing screens. It combines fragment navigation, pull-to-refresh
 * setup, loading overlays and the per-song options menu. A subclass assigns listView, gridView or
 * scrollView before onActivityCreated so those views get configured. It then calls showSongOptions
 * or requestFavoriteStatus for a tapped entry. Option indexes 0 to 7 link updateFavoriteOptions
 * and updateOptionVisibility, which set visibility, with songOptionClicked, which sends the choice
 * to a handler that reads the selected DeezerAlbumInfo from dlgSongOptions. Those handlers act
 * through DeezerAuth.fetchEntry, fragment replacement or PlayQueueHelper. Delayed UI work goes
 * through the shared handler, which onDestroyView clears.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.deezer.DeezerManager;
import com.galsaza.action.deezer.DeezerUserStore;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.model.tidal.obervable.LoginStatus;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.service.DlnaService;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerBase extends FragTabBackBase {
    /**
     * Holds the simple name of the runtime subclass, not of this base class, because getClass() is
     * evaluated on the actual instance.
     */
    protected final String className = getClass().getSimpleName();
    /**
     * These three pull-to-refresh views stay null unless a subclass assigns them;
     * onActivityCreated configures only the ones that are non-null, so a subclass must set them
     * before that callback.
     */
    protected PTRListView listView;
    protected PTRGridView gridView;
    protected PTRScrollView scrollView;

    /**
     * Created when the fragment is constructed and bound to that thread's Looper; every delayed
     * hide and every login-status dispatch in this class goes through it, so onDestroyView can
     * cancel them all at once.
     */
    protected Handler handler = new Handler();
    protected Resources resources = WAApplication.instance.getResources();
    /**
     * Swaps the fragment into contentLayoutId with the slide animations and does nothing when
     * activity is null. Only enter and exit animations are set, so popping the back stack plays no
     * custom pop animation. commitAllowingStateLoss lets this run after the activity has saved its
     * state without throwing, but the transaction is then not kept if the activity is restored.
     * Because the enter animation is frag_left_in, onCreateAnimation in the new fragment calls
     * onFragInAnimationEnd once the slide ends.
     */
    public static void replaceFragment(FragmentActivity activity, int contentLayoutId, Fragment fragment, boolean tobackstack) {
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm != null) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.frag_left_in,R.anim.frag_left_out);
                if (fragmentTransaction != null) {
                    fragmentTransaction.replace(contentLayoutId, fragment);
                    if (tobackstack) {
                        // A null back-stack name lets the Back key restore the previous fragment
                        // without naming the entry.
                        fragmentTransaction.addToBackStack(null);
                    }
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void initPageView(View rootview) {
        super.initPageView(rootview);

    }

    /**
     * Same replacement as replaceFragment, but the animation is an optional fade. A fade enter is
     * not frag_left_in, so fragments shown this way never get onFragInAnimationEnd; with animated
     * false no custom animation is set at all.
     */
    public static void replaceFragmentAnimated(FragmentActivity activity, int contentLayoutId, Fragment fragment, boolean tobackstack, boolean animated) {
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm != null) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                if (animated) {
                    fragmentTransaction.setCustomAnimations(R.anim.frag_fade_in, R.anim.frag_fade_out);
                }
                if (fragmentTransaction != null) {
                    fragmentTransaction.replace(contentLayoutId, fragment);
                    if (tobackstack) {
                        fragmentTransaction.addToBackStack(null);
                    }
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;
        // A nextAnim of 0 means the transaction set no custom animation, so the default from the
        // superclass is kept.
        if (nextAnim == 0) {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            // Only the entering side of a slide-in gets the listener, so the hook runs once, on
            // the new fragment, after its slide finishes; exit animations and fade transitions
            // never trigger it.
            if (enter && anim != null && nextAnim == R.anim.frag_left_in) {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onFragInAnimationEnd();
                    }
                });
            }
        }

        return anim;
    }

    /**
     * Empty hook for subclasses that want to defer work, such as loading, until the slide-in
     * transition has finished.
     */
    protected void onFragInAnimationEnd() {

    }

    /**
     * Shows or hides the empty-state layout inside v. The text is replaced only when info is
     * non-blank, so a null or blank info keeps whatever text the view already had.
     */
    protected void showEmptyView2(View v, boolean visible, String info) {


        RelativeLayout emptyLayout = (RelativeLayout) v.findViewById(R.id.emtpy_layout);
        emptyLayout.setBackgroundColor(Color.parseColor("#141414"));
        if (emptyLayout != null) {
            emptyLayout.setVisibility(visible?View.VISIBLE: View.GONE);
            TextView infoText = (TextView) v.findViewById(R.id.emtpy_textview);

            if (infoText != null && !StringUtils.isBlank(info)) {
                infoText.setTextColor(resources.getColor(R.color.dark_gray));
                infoText.setText(info);
            }
        }
    }

    /**
     * With bShow true, it shows the overlay and schedules a hide after delayms, so the overlay
     * disappears even if nobody hides it. With bShow false, it hides at once. A later false call
     * does not remove the scheduled hide, which will still fire.
     */
    protected void showLoadingWithDelay(String info, boolean bShow, long delayms) {
        if (bShow) {
            WAApplication.instance.showLoading(getActivity(), true, info);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, delayms);
        } else {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    /**
     * The host activity is cast to MusicContentPagersActivity, so this only works inside that
     * activity. showCtMenu(true) runs whatever bShow is. When bShow is true the overlay hides
     * itself after a fixed 3000 ms; when it is false nothing is hidden.
     */
    protected void showLoadingDialog(boolean bShow) {
        ((MusicContentPagersActivity)getActivity()).showCtMenu(true);
        if (bShow) {
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 3000);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each present view gets pull-to-refresh at both ends. Its end loading layout (the footer,
        // since the proxy is requested with false, true) gets a 40%-white colour and a text size
        // of 14.
        if (listView != null) {
            listView.setJustScrolling(true);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
            listView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }

        if (gridView != null) {
            gridView.setJustScrolling(true);
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
            gridView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }

        if (scrollView != null) {
            scrollView.setJustScrolling(true);
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
            scrollView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
            scrollView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every pending runnable on this handler, including those posted by subclasses.
        // Scheduled overlay hides and login callbacks therefore never run after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Observer callback. Only Deezer login-status messages are handled, and every other
     * notification is left to the superclass. The status is captured as final and re-posted
     * through handler, so the hooks run on the handler's thread even when the notification arrives
     * on another thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageItem) {
            MessageItem messageItem = (MessageItem) data;
            if (messageItem.getType() == MessageType.Type_Deezer_Login_Status) {
                final LoginStatus status = messageItem.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!status.loggedIn) {
                            onDeezerLoginFailed();
                        } else {
                            onDeezerLoginSucceeded(status.message);
                        }
                    }
                });
            }
        }
    }

    /**
     * The default reaction only closes the options dialog; subclasses that override this should
     * call super to keep that dismissal.
     */
    protected void onDeezerLoginFailed() {
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    /**
     * userId is the message carried by the login status; the base version ignores it and only
     * closes the options dialog.
     */
    protected void onDeezerLoginSucceeded(String userId) {
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
    }

    /**
     * Skips loading when the fragment is detached, because getActivity() is then null. The default
     * artwork is used both while loading and on error, and both the source and transformed bitmaps
     * are kept in the disk cache (strategy ALL).
     */
    protected void loadArtwork(ImageView imageView, String url) {
        if (getActivity() != null) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setAsBitmap(true).
                    setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setPlaceHolderResId(getDefaultArtworkResId())
                    .setErrorResId(getDefaultArtworkResId())
                    .build();

            GlideMgtUtil.loadStringRes(getActivity(), imageView, url, config, null);
        }
    }

    /**
     * Subclasses override this to change the placeholder and error image used by loadArtwork.
     */
    protected int getDefaultArtworkResId() {
        return R.drawable.defaultrahpsodyartwork_deezer_002;
    }

    @Override
    protected int getSongOptionType() {
        return 2;
    }

    @Override
    protected void songOptionClicked(int index) {
        // The superclass runs first, then the index chooses the action. The mapping must match the
        // option order that updateFavoriteOptions (0 to 4) and updateOptionVisibility (5) use; any
        // index outside 0 to 7 does nothing here.
        super.songOptionClicked(index);

        if (index == 0) {
            // Add to favorites
            addToFavorites();
        } else if (index == 1) {
            // Remove from favorites
            removeFromFavorites();
        } else if (index == 2) {
            // Add to playlist
            addToPlaylist();
        } else if (index == 3) {
            // Remove from playlist
            removeFromPlaylist();
        } else if (index == 4) {
            // Delete from playlist
            deleteFromPlaylist();
        } else if (index == 5) {
            // Play next
            playNextSong();
        } else if (index == 6) {
            // Show artist detail
            showArtistDetail();
        } else if (index == 7) {
            // Show album detail
            showAlbumDetail();
        }
    }

    /**
     * The song comes from dlgSongOptions.albums at the dialog's own selectedIndex, not from this
     * class's selectedIndex field. The first action whose url contains favorite.insert is
     * requested by its uri, and FavoriteOptionCallback shows the server's message and retries on
     * errors. The dialog closes whether or not a matching action was found; if the entry has no
     * actions, the dialog stays open.
     */
    protected void addToFavorites() {
        if (hasMoreDialog()) {
            AlbumInfo albumInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof DeezerAlbumInfo) {
                DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) albumInfo;
                if (deezerAlbumInfo.deezerEntry != null && deezerAlbumInfo.deezerEntry.actions != null
                        && deezerAlbumInfo.deezerEntry.actions.size() != 0) {
                    int i;
                    for (i = 0; i < deezerAlbumInfo.deezerEntry.actions.size(); i++) {
                        DeezerEntry action = deezerAlbumInfo.deezerEntry.actions.get(i);
                        // The match is on url, but the request goes to uri; the same uri is handed
                        // to the callback so a retry repeats the identical request.
                        if (action.url.contains("favorite.insert")) {
                            // Add song to favorites
                            DeezerAuth.fetchEntry(action.uri, new FavoriteOptionCallback(action.uri));
                            break;
                        }
                    }

                    if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                        dlgSongOptions.dismiss();
                    }

                    return;
                }
            }
        }
    }

    /**
     * Mirrors addToFavorites but looks for favorite.remove; the dialog again closes even when no
     * such action exists.
     */
    protected void removeFromFavorites() {
        if (hasMoreDialog()) {
            AlbumInfo albumInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof DeezerAlbumInfo) {
                DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) albumInfo;
                if (deezerAlbumInfo.deezerEntry != null && deezerAlbumInfo.deezerEntry.actions != null
                        && deezerAlbumInfo.deezerEntry.actions.size() != 0) {
                    int i;
                    for (i = 0; i < deezerAlbumInfo.deezerEntry.actions.size(); i++) {
                        DeezerEntry action = deezerAlbumInfo.deezerEntry.actions.get(i);
                        if (action.url.contains("favorite.remove")) {
                            // Remove song from favorites
                            DeezerAuth.fetchEntry(action.uri, new FavoriteOptionCallback(action.uri));
                            break;
                        }
                    }

                    if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                        dlgSongOptions.dismiss();
                    }

                    return;
                }
            }
        }
    }

    /**
     * Empty here; subclasses that list playlist contents override it to handle option 4.
     */
    protected void deleteFromPlaylist() {

    }

    /**
     * Opens the playlist picker with the first playlist.insert action and puts it on the back
     * stack in R.id.vfrag. The dialog is dismissed after the navigation has been committed.
     */
    protected void addToPlaylist() {
        if (hasMoreDialog()) {
            AlbumInfo albumInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof DeezerAlbumInfo) {
                DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) albumInfo;
                if (deezerAlbumInfo.deezerEntry != null && deezerAlbumInfo.deezerEntry.actions != null
                        && deezerAlbumInfo.deezerEntry.actions.size() != 0) {
                    int i;
                    for (i = 0; i < deezerAlbumInfo.deezerEntry.actions.size(); i++) {
                        DeezerEntry action = deezerAlbumInfo.deezerEntry.actions.get(i);
                        if (action.url.contains("playlist.insert")) {
                            // Open the playlist picker for this song
                            FragDeezerAddToPlaylist fragDeezerAddToPlaylist = new FragDeezerAddToPlaylist();
                            fragDeezerAddToPlaylist.setPlaylist(action);
                            AppLog.logger.log("MUZO-UI", "Deezer add to playlist:" + action.uri);
                            replaceFragment(getActivity(), R.id.vfrag, fragDeezerAddToPlaylist, true);
                            break;
                        }
                    }

                    if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                        dlgSongOptions.dismiss();
                    }

                    return;
                }
            }
        }
    }

    /**
     * Empty here; handles option 3 only in subclasses that override it.
     */
    protected void removeFromPlaylist() {

    }

    /**
     * Queues the selected song to play next on the selected device. That device must report a DLNA
     * play medium containing SONGLIST-NETWORK or SONGLIST-LOCAL; otherwise a toast says the
     * operation is impossible. A song that matches the device's current track is refused.
     * Otherwise the current queue is browsed and searched for the song before
     * playTrackAtCurrentIndex is called. The dialog is dismissed right after the browse starts,
     * before any result arrives.
     */
    protected void playNextSong() {
        if (hasMoreDialog()) {
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem != null && (
                    deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                            || deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
                final AlbumInfo selectInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
                if (selectInfo instanceof DeezerAlbumInfo) {
                    final AlbumInfo albumInfo = WAApplication.instance.selectedDevice.devInfoExt.getAlbumInfo();
                    final DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) selectInfo;
                    if (deezerAlbumInfo.deezerEntry != null && deezerAlbumInfo.deezerEntry.track != null) {
                        // The song counts as already playing only when title, album and artist all
                        // equal those of the device's current album info.
                        if (albumInfo.title.equals(deezerAlbumInfo.title) && albumInfo.album.equals(deezerAlbumInfo.album) && albumInfo.artist.equals(deezerAlbumInfo.artist)) {
                            // the song is playing on the device
                            WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_The_music_is_playing"));

                            if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                                dlgSongOptions.dismiss();
                            }

                            return;
                        } else {
                            // The overlay shown here is hidden only by the queue callbacks below,
                            // on both success and failure.
                            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Please_wait"));
                            PlayQueueHelper.browseCurrentQueue(new DlnaService.QueueCallback() {
                                @Override
                                public void onSuccess(SourceCurrentQueueItem currentQueueItem) {
                                    // The queue is rebuilt from scratch on each call, so
                                    // currentQueueList mirrors the device queue exactly in its
                                    // order.
                                    if (currentQueueList != null) {
                                        currentQueueList.clear();
                                    }

                                    for (int i = 0; i < currentQueueItem.tracksList.size(); i++) {
                                        AlbumInfo info = currentQueueItem.tracksList.get(i);
                                        currentQueueList.add(info);
                                    }

                                    if (currentQueueList != null) {
                                        boolean contains = false;
                                        // 1-based position of the song in the current queue
                                        int insertIndex = 1;
                                        // insertIndex ends as the 1-based position of the first
                                        // match. With queue [A, B, C] and C selected, the loop
                                        // stops with insertIndex 3 and contains true. With D
                                        // selected it runs out with insertIndex 4 and contains
                                        // false.
                                        for (AlbumInfo info : currentQueueList) {
                                            // A queue item matches on title and album plus either
                                            // the same artist or the same creator, so tracks whose
                                            // artist field differs can still match on creator.
                                            if (info.title.equals(selectInfo.title) && info.album.equals(selectInfo.album) &&
                                                    (info.artist.equals(selectInfo.artist) || info.creator.equals(selectInfo.creator))) {
                                                contains = true;
                                                break;
                                            }
                                            insertIndex++;
                                        }

                                        // Describes the current queue as the target source, with
                                        // empty Source and SearchUrl and not a radio, and is
                                        // shared by both branches below.
                                        final SourceItemBase sourceItem = new SourceItemBase();
                                        sourceItem.Name = "CurrentQueue";
                                        sourceItem.Source = "";
                                        sourceItem.SearchUrl = "";
                                        sourceItem.isRadio = false;

                                        if (!contains) {
                                            // The same argument 1 is passed whether the song is
                                            // new or already queued; insertIndex only picks the
                                            // range that fetchQueueRange reads first.
                                            PlayQueueHelper.playTrackAtCurrentIndex(sourceItem, selectInfo, 1, new ServiceCallback() {
                                                @Override
                                                public void onSuccess(Map result) {
                                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                                    // The toast joins the localized prefix and the
                                                    // Deezer entry name with a single space.
                                                    String str = SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Next_To_Play") + " " + deezerAlbumInfo.deezerEntry.name;
                                                    WAApplication.instance.showToast(getActivity(), true, str);
                                                }

                                                @Override
                                                public void onFailure(Throwable error) {
                                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Append_song_failed"));
                                                }
                                            });

                                            return;
                                        }

                                        // The song is already queued at insertIndex
                                        PlayQueueHelper.fetchQueueRange(insertIndex, insertIndex, new ServiceCallback() {
                                            @Override
                                            public void onSuccess(Map data) {
                                                PlayQueueHelper.playTrackAtCurrentIndex(sourceItem, selectInfo, 1, new ServiceCallback() {
                                                    @Override
                                                    public void onSuccess(Map result) {
                                                        WAApplication.instance.showLoading(getActivity(), false, null);
                                                        String str = SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Next_To_Play") + " " + deezerAlbumInfo.deezerEntry.name;
                                                        WAApplication.instance.showToast(getActivity(), true, str);
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable error) {
                                                        WAApplication.instance.showLoading(getActivity(), false, null);
                                                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Append_song_failed"));
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(Throwable error) {
                                                // The failure paths post the overlay and toast
                                                // through handler, while the success paths call them
                                                // straight from the callback.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        WAApplication.instance.showLoading(getActivity(), false, null);
                                                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Append_song_failed"));
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            WAApplication.instance.showLoading(getActivity(), false, null);
                                            WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Append_song_failed"));
                                        }
                                    });
                                }
                            });

                            if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                                dlgSongOptions.dismiss();
                            }

                            return;
                        }
                    } else {
                        // A Deezer item without an entry or without a track cannot be queued, so
                        // the user gets the not-available toast instead.
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));

                        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                            dlgSongOptions.dismiss();
                        }

                        return;
                    }
                } else {
                    // A selected item that is not a DeezerAlbumInfo is dropped silently: the
                    // dialog closes with no toast.
                    if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                        dlgSongOptions.dismiss();
                    }
                }
            } else {
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance,
                        0, "deezer_Unable_to_complete_this_operation"));

                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Navigates to the artist page only when the entry carries an artist. Otherwise the dialog
     * stays open and nothing happens.
     */
    protected void showArtistDetail() {
        if (hasMoreDialog()) {
            AlbumInfo albumInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof DeezerAlbumInfo) {
                DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) albumInfo;
                // The dialog is dismissed before the replacement so it does not stay over the new
                // fragment.
                if (deezerAlbumInfo.deezerEntry != null && deezerAlbumInfo.deezerEntry.artist != null) {
                    if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                        dlgSongOptions.dismiss();
                    }
                    FragDeezerArtistDetail fragDeezerArtistDetail = new FragDeezerArtistDetail();
                    fragDeezerArtistDetail.setArtist(deezerAlbumInfo.deezerEntry.artist);
                    replaceFragment(getActivity(), R.id.vfrag, fragDeezerArtistDetail, true);
                }
            }
        }
    }

    /**
     * Same flow as showArtistDetail, but for the entry's album; an entry without an album leaves
     * the dialog open.
     */
    protected void showAlbumDetail() {
        if (hasMoreDialog()) {
            AlbumInfo albumInfo = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof DeezerAlbumInfo) {
                DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) albumInfo;
                if (deezerAlbumInfo.deezerEntry != null && deezerAlbumInfo.deezerEntry.album != null) {
                    if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                        dlgSongOptions.dismiss();
                    }
                    FragDeezerAlbumDetail fragDeezerAlbumDetail = new FragDeezerAlbumDetail();
                    fragDeezerAlbumDetail.setAlbum(deezerAlbumInfo.deezerEntry.album);
                    replaceFragment(getActivity(), R.id.vfrag, fragDeezerAlbumDetail, true);
                }
            }
        }
    }

    /**
     * Sets bVisible on each listed option in order. Once index 5 is reached, false is applied to
     * it and to every later index in the same call. For example, setOptionsVisible(true, 4, 5, 6)
     * shows 4 and hides 5 and 6, and setOptionsVisible(true, 5) hides option 5.
     */
    protected void setOptionsVisible(boolean bVisible, int ... indexes) {
        if (hasMoreDialog()) {
            if (indexes != null) {
                for (int i = 0; i < indexes.length; i++) {
                    int index = indexes[i];
                    if (moptionList.get(index) != null) {
                        if (index == 5) {
                            // always hide; also applies to the indexes that follow
                            bVisible = false;
                        }
                        moptionList.get(index).bVisible = bVisible;
                    }
                }
            }
        }
    }

    /**
     * Changes only the enabled flag, so an option can be visible but disabled, or hidden but
     * enabled.
     */
    protected void setOptionEnabled(int index, boolean bEnable) {
        if (hasMoreDialog() && moptionList.get(index) != null) {
            moptionList.get(index).bEnable = bEnable;
        }
    }

    /**
     * Option 5 (play next) ends up hidden by the index-5 rule in setOptionsVisible. Its enabled
     * flag still follows the device, so a later visibility change shows it already in the right
     * state.
     */
    protected void updateOptionVisibility() {
        // Hide play next menu by default.
        setOptionsVisible(true, 5);

        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null && (
                deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                        || deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            setOptionEnabled(5, true);
        } else {
            /*
            * no device, or the device plays from another media source: disable the play next button
            * */
            setOptionEnabled(5, false);
        }
    }

    /**
     * Sets the visibility of options 0 to 4 from the entry's action URLs, compared in lower case.
     * Each action sets at most one flag, the first that matches in the order insert, remove,
     * playlist insert, playlist remove, playlist delete. For example, URLs containing
     * favorite.remove and playlist.insert show options 1 and 2 and hide 0, 3 and 4. Null or empty
     * actions hide all five, and option 5 is never touched.
     */
    protected void updateFavoriteOptions(List<DeezerEntry> actions) {
        if (actions != null && actions.size() != 0) {
            boolean bAddToFavorites = false;
            boolean bRemoveFromFavorites = false;
            boolean bAddToPlaylist = false;
            boolean bRemoveFromPlaylist = false;
            boolean bDeleteFromPlaylist = false;

            int i;
            for (i = 0; i < actions.size(); i++) {
                DeezerEntry action = actions.get(i);
                if (action.url.toLowerCase().contains("favorite.insert")) {
                    bAddToFavorites = true;
                } else if (action.url.toLowerCase().contains("favorite.remove")) {
                    bRemoveFromFavorites = true;
                } else if (action.url.toLowerCase().contains("playlist.insert")) {
                    bAddToPlaylist = true;
                } else if (action.url.toLowerCase().contains("playlist.remove")) {
                    bRemoveFromPlaylist = true;
                } else if (action.url.toLowerCase().contains("playlist.delete")) {
                    bDeleteFromPlaylist = true;
                }
            }

            setOptionsVisible(bAddToFavorites, 0);
            setOptionsVisible(bRemoveFromFavorites, 1);
            setOptionsVisible(bAddToPlaylist, 2);
            setOptionsVisible(bRemoveFromPlaylist, 3);
            setOptionsVisible(bDeleteFromPlaylist, 4);
        } else {
            setOptionsVisible(false, 0, 1, 2, 3, 4);
        }
    }

    /**
     * Index of the most recent entry sent to requestFavoriteStatus with a non-blank uri.
     * FavoriteStatusCallback ignores replies for any other index, so only the latest tap can open
     * the menu. The initial -1 matches no entry.
     */
    protected int selectedIndex = -1;
    /**
     * Fetches the entry again by its uri to get its current favorite actions. The callback merges
     * these into the list and reopens the menu. A blank uri leaves selectedIndex unchanged and
     * sends no request.
     */
    protected void requestFavoriteStatus(List<DeezerEntry> entries, int index) {
        if (entries != null && entries.get(index) != null) {
            String uri = entries.get(index).uri;
            if (!StringUtils.isBlank(uri)) {
                selectedIndex = index;
                DeezerAuth.fetchEntry(uri, new FavoriteStatusCallback(entries.get(index).uri, index, entries));
            }
        }
    }

    /**
     * Replaces base's favorite.insert and favorite.remove actions with those from other, changing
     * base in place and returning it. Removal runs backwards so deleting an item does not shift
     * items not yet visited. For example, base [favorite.insert, playlist.insert] and other
     * [favorite.remove] give [playlist.insert, favorite.remove]. If either list is null or empty,
     * base comes back unchanged.
     */
    private static DeezerEntry mergeFavorites(DeezerEntry base, DeezerEntry other) {
        if (base.actions != null && base.actions.size() != 0
                && other.actions != null && other.actions.size() != 0) {
            for (int i = base.actions.size() - 1; i >= 0; --i) {
                DeezerEntry action = base.actions.get(i);
                if (action.url.toLowerCase().contains("favorite.insert")
                        || action.url.toLowerCase().contains("favorite.remove")) {
                    base.actions.remove(i);
                }
            }

            for (int i = 0; i < other.actions.size(); i++) {
                DeezerEntry action = other.actions.get(i);
                if (action.url.toLowerCase().contains("favorite.insert")
                        || action.url.toLowerCase().contains("favorite.remove")) {
                    base.actions.add(action);
                }
            }
        }

        return base;
    }

    /**
     * Wraps the entry as a one-item album list at position 0 so the dialog and the option handlers
     * read this song. The cast assumes DeezerAlbumInfo.convert returns a DeezerAlbumInfo. The
     * options are adjusted before showDlg so the dialog opens with the right set.
     */
    protected void showSongOptions(List<DeezerEntry> entries, int index) {
        if (entries == null || entries.get(index) == null) {
            return;
        }

        DeezerEntry entry = entries.get(index);
        DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) DeezerAlbumInfo.convert(entry);

        setAlbumInfos(Arrays.asList(new AlbumInfo[]{deezerAlbumInfo}), 0);

        // update favorite options visibility
        updateFavoriteOptions(entry.actions);

        // show options
        showDlg(cview);
    }

    /**
     * Notified only when the device reports an existing Deezer login.
     */
    interface LoginCallback {
        void onDone();
    }

    /**
     * Asks the device for its Deezer user. Only the Auto_Define message saves the user for the
     * device and calls back; action timeout, not login and failures are only logged, so callback
     * never runs in those cases. A null callback is allowed.
     */
    protected void loadDeezerUser(final LoginCallback callback) {
        DeezerManager.getInstance().getUserInfo("Deezer", new DeezerManager.DeezerCallback() {
            @Override
            public void onSuccess(DeezerUserInfoItem deezerUserInfoItem) {
                AppLog.logger.log("MUZO-UI", "Deezer 从盒子获取用户信息成功！！！");
                if (deezerUserInfoItem.msg.equals("Auto_Define")) {
                    AppLog.logger.log("MUZO-UI", "Deezer 盒子已经有Deezer用户登录！！！      msg: " + deezerUserInfoItem.toString());
                    DeezerUserStore.getInstance().saveUserInfoForDevice(deezerUserInfoItem);
                    if (callback != null) {
                        callback.onDone();
                    }
                } else if (deezerUserInfoItem.msg.equals("action timeout")) {
                    AppLog.logger.log("MUZO-UI", "Deezer 用户登录超时！！！");
                } else if (deezerUserInfoItem.msg.equals("not login")) {
                    AppLog.logger.log("MUZO-UI", "Deezer 盒子没有Deezer用户登录！！！");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                AppLog.logger.log("MUZO-UI", "Deezer 从盒子获取用户信息失败！！！");
            }
        });
    }

    /**
     * Shows the server message for a favorite change and retries failures. The same instance is
     * passed back to fetchEntry, so retryCount adds up over the retries: errors 1 to 3 retry and
     * the fourth gives up. That makes at most four requests, after which the device login info is
     * reloaded.
     */
    class FavoriteOptionCallback implements DeezerAuth.Callback2<DeezerEntry> {
        private String url;
        private int retryCount = 0;
        public FavoriteOptionCallback(String url) {
            this.url = url;
        }

        @Override
        public void onResult(DeezerEntry entry) {
            // A null result is ignored: no toast and no retry.
            if (entry != null) {
                retryCount = 0;

                WAApplication.instance.showToast(getActivity(), true, entry.message);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            retryCount++;

            if (retryCount <= 3) {
                if (!StringUtils.isBlank(url)) {
                    DeezerAuth.fetchEntry(url, this);
                }
            } else {
                AppLog.logger.log("MUZO-UI", "Deezer FragDeezerBase中favoriteOption失败超过3次");
                // The login info is reloaded without a callback, so nothing follows it in this
                // class.
                loadDeezerUser(null);
            }
        }
    }

    /**
     * Carries the entry index and list so the reply can be merged back into the right row. Retries
     * follow the same rule as FavoriteOptionCallback, at most four requests in total, before the
     * device login info is reloaded.
     */
    class FavoriteStatusCallback implements DeezerAuth.Callback2<DeezerEntry> {
        private String url;
        private int index;
        private List<DeezerEntry> entries;
        private int retryCount = 0;

        public FavoriteStatusCallback(String url, int index, List<DeezerEntry> entries) {
            this.url = url;
            this.index = index;
            this.entries = entries;
        }

        @Override
        public void onResult(DeezerEntry entry) {
            if (entry != null) {
                retryCount = 0;

                // A reply is dropped when the dialog exists but is no longer showing, so closing
                // the dialog cancels its effect. A null dialog is not checked here and lets the
                // reply through.
                if (dlgSongOptions != null && !dlgSongOptions.isShowing()) {
                    return;
                }

                // A reply for an older tap is ignored so it cannot overwrite the menu of the newer
                // selection.
                if (selectedIndex != index) {
                    return;
                }

                // The merged entry is written back into the caller's list, so later menus for this
                // row start from the fresh favorite state.
                DeezerEntry merged = mergeFavorites(entries.get(index), entry);
                entries.set(index, merged);

                showSongOptions(entries, index);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            retryCount++;
            if (retryCount <= 3) {
                if (!StringUtils.isBlank(url)) {
                    DeezerAuth.fetchEntry(url, this);
                }
                return;
            }

            AppLog.logger.log("MUZO-UI", "Deezer FragDeezerBase中获取Favorite状态失败超过3次");
            loadDeezerUser(null);
        }
    }
}
