/*
 * Shows the tracks of one playlist in a pull-to-refresh list with a header holding the cover image
 * and option, preset and play buttons, and lets the user play, queue for an alarm, preset, save,
 * delete or remove tracks. The caller must supply the playlist before the view is built, and may
 * also supply preloaded tracks, the ownership flag and the owning playlists screen. Once the entry
 * animation ends, preloaded tracks are shown or fetched through RhapsodyApi, and showTracks feeds
 * the adapter. The tracks field is shared by the list, the option dialogs and the callbacks, which
 * replace it after edits and resync the play button.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.rhapsody.AccountProvider;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.action.rhapsody.ServiceUrls;
import com.galsaza.adapter.rhapsody.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.rhapsody.dialog.DialogUtil;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.QueueItem;

public class FragRhapsodyPlaylistTracks extends FragRhapsodyBase
{
    /**
     * Title bar container from the shared layout; made visible because this screen uses the title,
     * back and more buttons.
     */
    View headerView;
    private LayoutInflater inflater = null;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;

    private RhapsodyPlaylist playlist = null;
    private View headerLayout = null;
    private Button optionButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    private ImageView headerImage = null;
    private TrackListAdapter adapter = null;
    /**
     * Current track list; set by setTracks, showTracks or a successful removal, and read by
     * clicks, play toggling and saving.
     */
    private List<RhapsodyTrack> tracks = null;
    /**
     * Controls whether removal and deletion are offered and allowed; both option handlers check it
     * again before calling the API.
     */
    private boolean ownPlaylist = false;
    /**
     * Optional owning screen; after a successful delete the playlist is removed from it so that
     * list stays current.
     */
    private FragRhapsodyMyPlaylists myPlaylists = null;

    public void setPlaylist(RhapsodyPlaylist playlist)
    {
        this.playlist = playlist;
    }

    public void setTracks(List<RhapsodyTrack> tracks)
    {
        this.tracks = tracks;
    }

    public void setOwnPlaylist(boolean own)
    {
        this.ownPlaylist = own;
    }

    /**
     * An editable playlist is one of the user's own: it offers removing tracks and deleting it.
     */
    public void setEditable(boolean editable)
    {
        // Writes the same flag as setOwnPlaylist, so whichever of the two is called last decides.
        this.ownPlaylist = editable;
    }

    public void setMyPlaylists(FragRhapsodyMyPlaylists playlists)
    {
        this.myPlaylists = playlists;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view tree is built once and kept in cview, so a later onCreateView returns the same
        // views with their listeners already bound.
        if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            // A separate inflater tied to the activity is kept for the header layout inflated in
            // initRefreshModes.
            this.inflater = LayoutInflater.from(getActivity());
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView()
    {
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Needs playlist set before the view is created; a null playlist throws here.
        titleView.setText(this.playlist.name.toUpperCase());
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        initPageView(cview);
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
        // Divider height 0 hides the divider even though a colour drawable is set.
        listView.getRefreshableView().setDividerHeight(0);
        initRefreshModes();
    }

    private void initRefreshModes()
    {
        // Header row that scrolls with the list; it stays hidden until showTracks receives at
        // least one track.
        headerLayout = inflater.inflate(R.layout.rhapsody_header_layout, null);
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.errorCount, resources.getDimensionPixelOffset(R.dimen.width_150)));
        headerImage = (ImageView) headerLayout.findViewById(R.id.vcontent_header_img);
        optionButton = (Button) headerLayout.findViewById(R.id.voption);
        // In alarm mode the option button stays in the layout but is invisible, so the other
        // buttons keep their positions.
        optionButton.setVisibility(bAlarmMode ? View.INVISIBLE : View.VISIBLE);
        presetButton = (Button) headerLayout.findViewById(R.id.vpreset);
        playButton = (Button) headerLayout.findViewById(R.id.vplay);

        // With the preset button gone, the play button is pinned to the parent's right edge with a
        // margin so it takes the freed spot.
        if (AppConfig.hidePreset || bAlarmMode)
        {
            presetButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams playParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
            playParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            playParams.rightMargin = resources.getDimensionPixelSize(R.dimen.width_40);
            playButton.setLayoutParams(playParams);
        }

        // The header is added before the adapter is set, which older ListView versions require for
        // header views.
        listView.getRefreshableView().addHeaderView(headerLayout);
        headerLayout.setVisibility(View.GONE);
        adapter = new TrackListAdapter(this);
        adapter.setAlarmMode(bAlarmMode);
        adapter.setItemListener(loadListener);
        listView.setAdapter(adapter);
        // The cover image is requested at once, before any tracks load.
        loadHeaderImage();
    }

    TrackListAdapter.TrackItemListener loadListener = new TrackListAdapter.TrackItemListener()
    {

        // pos indexes the adapter's list; the tracks are converted to AlbumInfo so the shared
        // song-options dialog can show them, then options are toggled by index, with option 3
        // following ownPlaylist.
        @Override
        public void onMoreClick(int pos, List<RhapsodyTrack> tracks)
        {
            // Guards tracks.get(pos) below against an empty or missing list.
            if ((tracks == null) || (tracks.size() == 0))
            {
                return;
            }

            List<AlbumInfo> tracks1 = new ArrayList<AlbumInfo>();
            for (RhapsodyTrack track : tracks)
            {
                tracks1.add(RhapsodyAlbumInfo.convert(track, getServiceName()));
            }

            setAlbumInfos(tracks1, pos);
            setSongOptinoVisibilityRhapsody(0, false);
            setSongOptinoVisibilityRhapsody(1, false);
            setSongOptinoVisibilityRhapsody(2, true);
            setSongOptinoVisibilityRhapsody(3, ownPlaylist);
            // Per-track updates run after setAlbumInfos so they act on the selected track before
            // the dialog opens.
            updateTrackOptions(tracks.get(pos));
            showTrackOptions(tracks.get(pos));
            updateTrackFavoriteOptions(tracks.get(pos));
            updateTrackCheckState(tracks.get(pos));
            updateNextToPlayOption();
            setSongOptinoVisibilityRhapsody(9, true);
            setSongOptinoVisibilityRhapsody(10, true);
            showDlg(cview);
        }
    };

    @Override
    public void optionRemoveFromPlaylistRhapsody()
    {
        if (hasMoreDialog() && ownPlaylist)
        {
            if (tracks == null || tracks.size() == 0)
            {
                return;
            }
            int pos = dlgSongOptions.selectedIndex;
            List<RhapsodyTrack> tmp = new ArrayList<RhapsodyTrack>();
            RhapsodyTrack removed = null;
            for (int i = 0; i < tracks.size(); i++)
            {
                if (pos == i)
                {
                    removed = tracks.get(i);
                }
                else
                {
                    tmp.add(tracks.get(i));
                }
            }

            // Removing the only track leaves nothing to write, so this branch calls
            // removeTrackFromLibrary with the playlist id instead of addTracksToPlaylist.
            if (tmp.size() == 0)
            {
                RhapsodyApi.removeTrackFromLibrary(selectedUUID, playlist.id, new RemoveTrackCallback(tmp, removed));
            }
            else
            {
                RhapsodyApi.addTracksToPlaylist(selectedUUID, tmp, playlist.id, new RemoveTrackCallback(tmp, removed));
            }

            // The dialog is dismissed right after the request is sent, without waiting for the
            // result.
            if (dlgSongOptions != null && dlgSongOptions.isShowing())
            {
                dlgSongOptions.dismiss();
            }
        }
    }

    @Override
    public void bindSlots()
    {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        optionButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // A failed subscription check stops playback here.
                if (checkSubscription())
                {
                    return;
                }

                // List positions count header rows first, so they are subtracted; with one header,
                // tapping position 1 gives index 0, and taps on a header give a negative index and
                // are ignored.
                int index = arg2 - listView.getRefreshableView().getHeaderViewsCount();
                if (index < 0 || index >= tracks.size())
                {
                    return;
                }
                if (playlist != null)
                {
                    // The source item carries the playlist URL and login name rather than the
                    // track data.
                    NapsterSourceItem item = new NapsterSourceItem();
                    item.Name = playlist.name;
                    item.Source = getServiceName();
                    item.loginUserName = AccountProvider.getInstance().getAccount(selectedUUID, getServiceName()).username;
                    // The encoded string is the second format argument of the playlist tracks URL
                    // and is reused unchanged in every such URL in this class.
                    item.SearchUrl = String.format(ServiceUrls.getRhapsodyPlaylistTracksUrl(), playlist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");//playlist url
                    if (bAlarmMode)
                    {
                        // Alarm mode hands the chosen entry to the alarm screen instead of
                        // starting playback.
                        sendToAlarm(item, index);
                    }
                    else
                    {
                        // One blank AlbumInfo per loaded track, so the list passed with the
                        // playlist item has the same length as the shown list and index points
                        // into it.
                        List<AlbumInfo> tmp = new ArrayList<AlbumInfo>();
                        for (int i = 0; i < tracks.size(); i++)
                        {
                            tmp.add(new AlbumInfo());
                        }
                        PlayQueueHelper.replaceQueueFromIndex(item, tmp, index);
                        // The overlay is shown after the queue is replaced.
                        showLoadingOverlay(true);
                    }
                }
            }
        });
    }

    @Override
    public void initUtils()
    {

    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (v == backButton)
            {
                // Back pops this fragment off the navigation stack.
                FragmentNavigator.popBack(getActivity());
            }
            else if (v == moreButton)
            {
                FragRhapsodySearch fragment = new FragRhapsodySearch();
                // More opens a search screen, added to the back stack.
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
            else if (v == optionButton)
            {
                showPlaylistOptions();
            }
            else if (v == playButton)
            {
                togglePlayPause();
            }
            else if (v == presetButton)
            {
                showUpgradeDialog();
            }
        }
    };


    private void showUpgradeDialog()
    {
        // Builds a preset entry that points at the playlist URL and cover image, with no album
        // list, stream URL or metadata, then passes it to PubPresetFuc.
        if (playlist != null)
        {
            PresetModeItem item = new PresetModeItem();
            item.activity = getActivity();
            item.parent = cview;

            // Search, page and page count are all zero, since the URL already selects the
            // playlist.
            item.search_id = 0;
            item.searchUrl = String.format(ServiceUrls.getRhapsodyPlaylistTracksUrl(), playlist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");/*playlist url*/
            item.title = playlist.name;
            item.search_page = 0;
            item.page_count = 0;
            item.strImgUrl = String.format("http://direct-ns.rhapsody.com/imageserver/v2/playlists/%s/albums/images/500x500.jpeg?montage=1x1", playlist.id);
            item.albumlist = null;
            item.queueName = playlist.name;
            item.sourceType = getServiceName();
            item.Url = null;
            item.Metadata = null;
            item.isRadio = false;
            item.loginUserName = AccountProvider.getInstance().getAccount(selectedUUID, getServiceName()).username;
            PubPresetFuc fuc = new PubPresetFuc();
            fuc.doPresetRadios(item);
        }
    }

    /**
     * Three cases: in alarm mode the whole playlist is sent to the alarm from its first track; if
     * the device is playing from this list, play and pause are toggled; otherwise the queue is
     * replaced with this playlist.
     */
    private void togglePlayPause()
    {
        if (bAlarmMode)
        {
            if (playlist != null)
            {
                SourceItemBase newItem = new SourceItemBase();
                newItem.Name = playlist.name;
                newItem.Source = getServiceName();
                newItem.SearchUrl = String.format(ServiceUrls.getRhapsodyPlaylistTracksUrl(), playlist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");/*playlist url*/
                // Index 0 becomes trackIndex 1 in sendToAlarm, the first track.
                sendToAlarm(newItem, 0);
            }
        }
        else
        {
            DeviceItem _deviceItem = WAApplication.instance.selectedDevice;
            if (_deviceItem != null)
            {
                final DeviceInfoExt devInfoExt = _deviceItem.devInfoExt;
                // isPlayingFromList also refreshes the play button as a side effect.
                if (isPlayingFromList(tracks))
                {
                    String status = devInfoExt.getDlnaPlayStatus();
                    // STOPPED and PAUSED_PLAYBACK both lead to play, PLAYING leads to pause; any
                    // other status sends no command and is written back unchanged.
                    if (status.equals("STOPPED"))
                    {
                        WAApplication.instance.getPlayer().play();
                        status = "PLAYING";
                    }
                    else if (status.equals("PLAYING"))
                    {
                        WAApplication.instance.getPlayer().pause();
                        status = "PAUSED_PLAYBACK";
                    }
                    else if (status.equals("PAUSED_PLAYBACK"))
                    {
                        WAApplication.instance.getPlayer().play();
                        status = "PLAYING";
                    }
                    // The new status is stored locally at once so the button and later toggles see
                    // it before the device reports back.
                    devInfoExt.setDlnaPlayStatusByLocal(status);
                    updatePlayButton(status);
                }
                else
                {
                    if (checkSubscription())
                    {
                        return;
                    }
                    if (playlist != null)
                    {
                        NapsterSourceItem item = new NapsterSourceItem();
                        item.Name = playlist.name;
                        item.Source = getServiceName();
                        item.loginUserName = AccountProvider.getInstance().getAccount(selectedUUID, getServiceName()).username;
                        item.SearchUrl = String.format(ServiceUrls.getRhapsodyPlaylistTracksUrl(), playlist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");//playlist url
                        // A single blank AlbumInfo at index 0 starts the playlist from its first
                        // track.
                        PlayQueueHelper.replaceQueueFromIndex(item, Arrays.asList(new AlbumInfo()), 0);
                        showLoadingOverlay(true);
                    }
                }

            }
        }

    }

    /**
     * Wraps the item as an alarm selection; trackIndex is one-based, so row index 2 is sent as 3.
     * The activity cast holds only when the fragment runs inside the alarm music picker, and the
     * callers reach this only with bAlarmMode set.
     */
    private void sendToAlarm(SourceItemBase item, int index)
    {
        QueueItem pItem = new QueueItem();
        pItem.searchUrl = item.SearchUrl;
        pItem.trackIndex = index + 1;
        ListItem atem = new ListItem(getServiceName(), pItem);
        atem.setTitle(item.Name);
        ((AlarmMusicSelectActivity) (getActivity())).notifySelection(atem);
    }

    /**
     * Returns true only when the selected device's current source contains this service's name and
     * some track id here is the current track; the first match also sets the button from the
     * device status.
     */
    private boolean isPlayingFromList(List<RhapsodyTrack> tracks)
    {
        DeviceItem _deviceItem = WAApplication.instance.selectedDevice;
        if (_deviceItem != null)
        {
            final DeviceInfoExt devInfoExt = _deviceItem.devInfoExt;
            if (devInfoExt.getDlnaTrackSource().contains(getServiceName()))
            {
                if (tracks == null || tracks.size() == 0)
                {
                    // An empty or missing list on a matching source resets the button to the
                    // STOPPED state.
                    updatePlayButton("STOPPED");
                    return false;
                }
                else
                {
                    for (int i = 0; i < tracks.size(); i++)
                    {
                        if (isCurrentTrack(tracks.get(i).id))
                        {
                            updatePlayButton(devInfoExt.getDlnaPlayStatus());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only the three named states change the drawable; other statuses and alarm mode leave it as
     * it is.
     */
    private void updatePlayButton(String status)
    {
        if (!bAlarmMode)
        {
            if (status.equals("STOPPED"))
            {
                playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            }
            else if (status.equals("PLAYING"))
            {
                playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
            }
            else if (status.equals("PAUSED_PLAYBACK"))
            {
                playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            }
        }

    }

    /**
     * Reuses the song-options dialog for the whole playlist: options 0 and 1 are mutually
     * exclusive on ownPlaylist and 2 through 14 are all hidden.
     */
    private void showPlaylistOptions()
    {
        List<AlbumInfo> tmp = new ArrayList<AlbumInfo>();
        tmp.add(RhapsodyAlbumInfo.convert(playlist));
        setAlbumInfos(tmp, 0);
        setSongOptinoVisibilityRhapsody(1, ownPlaylist);
        setSongOptinoVisibilityRhapsody(0, !ownPlaylist);
        setSongOptinoVisibilityRhapsody(false, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
        showDlg(cview);
    }

    @Override
    public void optionDeletePlaylistRhapsody()
    {
        // Deletion needs the options dialog and an own playlist, and always asks for confirmation
        // first.
        if (hasMoreDialog() && ownPlaylist)
        {
            if (playlist != null)
            {
                confirmDeletePlaylist(playlist);
            }
        }
    }

    /**
     * Created lazily on the first confirmed delete and reused afterwards.
     */
    DeleteCallback deleteCallback;

    private void confirmDeletePlaylist(final RhapsodyPlaylist playlist)
    {
        // Cancel only closes the dialog; the option button closes it and sends the delete request.
        DialogUtil.showOptions(getActivity(), SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Delete_Playlist"), SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Are_you_sure_you_want_to_delete_this_playlist_")
                , SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Cancel"), SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Delete"),
                new ConfirmDialog.ConfirmDialogListener()
                {

                    @Override
                    public void clickCancel()
                    {
                        DialogUtil.dismissDialog();
                    }

                    @Override
                    public void clickOption()
                    {
                        DialogUtil.dismissDialog();
                        if (deleteCallback == null)
                        {
                            deleteCallback = new DeleteCallback();
                        }

                        RhapsodyApi.deletePlaylist(selectedUUID, playlist.id, deleteCallback);
                    }
                });
    }

    /**
     * Created on first use and reused for later saves.
     */
    PlaylistCallback saveCallback;

    @Override
    public void optionSavePlaylistRhapsody()
    {
        // Saving makes a new playlist with the same name; PlaylistCallback then copies the loaded
        // tracks into it.
        if (hasMoreDialog())
        {
            if (playlist != null)
            {
                if (saveCallback == null)
                {
                    saveCallback = new PlaylistCallback();
                }
                RhapsodyApi.createPlaylistAndAddToLibrary(selectedUUID, playlist.name, saveCallback);
            }
        }
    }

    class PlaylistCallback implements RhapsodyCallbacks.ItemResultCallback<RhapsodyPlaylist>
    {

        @Override
        public void onSuccess(RhapsodyPlaylist t)
        {
            // Tracks are only copied when the new playlist came back and this screen has tracks
            // loaded; otherwise the empty playlist stays as created.
            if (t != null && tracks != null && tracks.size() != 0)
            {
                addToMyMusic(tracks, t);
            }
        }

        @Override
        public void onFailure(Throwable arg0)
        {
            // On failure the options dialog is closed through handler, with no message to the
            // user.
            handler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    if (dlgSongOptions != null && dlgSongOptions.isShowing())
                    {
                        dlgSongOptions.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Created on first use and shared by every save.
     */
    SaveCallback addToLibraryCallback = null;

    private void addToMyMusic(List<RhapsodyTrack> tracks, RhapsodyPlaylist t)
    {
        if (tracks == null || tracks.size() == 0)
        {
            return;
        }
        // The dialog is closed through handler while the track copy request is sent from the
        // calling thread.
        handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                if (dlgSongOptions != null && dlgSongOptions.isShowing())
                {
                    dlgSongOptions.dismiss();
                }
            }
        });
        if (addToLibraryCallback == null)
        {
            addToLibraryCallback = new SaveCallback();
        }
        // Adds every loaded track to the newly created playlist.
        RhapsodyApi.addTracksToPlaylist(selectedUUID, tracks, t.id, addToLibraryCallback);
    }

    class SaveCallback extends EmptyResultCallback
    {

        @Override
        public void onSuccess(Object result)
        {
            // The success message is built from a localized string and shown as a toast.
            String msg = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Playlist_saved_to_My_Music");
            WAApplication.instance.showToast(getActivity(), true, msg);
        }

        @Override
        public void onFailure(Exception error)
        {
        }

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onFragmentAnimationEnd()
    {
        // Loading starts only after the entry animation, and the extra 150 ms delay lets it finish
        // before the list is filled.
        super.onFragmentAnimationEnd();
        if (this.playlist != null)
        {
            showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
            handler.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    // Preloaded tracks from setTracks skip the network; otherwise the tracks are
                    // fetched with tracksCallback, which closes the loading indicator itself.
                    if (tracks != null && tracks.size() != 0)
                    {
                        showTracks(tracks);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                    else
                    {
                        if (tracksCallback == null)
                        {
                            tracksCallback = new TracksCallback();
                        }
                        RhapsodyApi.getTopTracks(playlist.id, tracksCallback, true);
                    }
                }
            }, 150);
        }
    }

    TracksCallback tracksCallback = null;

    /**
     * A non-empty list shows the header, hides the empty view, stores the list and resyncs the
     * play button; an empty or null list hides the header, shows the localized no-tracks message
     * and clears the adapter.
     */
    private void showTracks(List<RhapsodyTrack> tracks)
    {
        if (tracks != null && tracks.size() != 0)
        {
            this.headerLayout.setVisibility(View.VISIBLE);
            showEmptyView4(cview, false, null);
            this.tracks = tracks;
            adapter.setTracks(this.tracks);
            // Called for its side effect of updating the play button.
            isPlayingFromList(this.tracks);
        }
        else
        {
            this.headerLayout.setVisibility(View.GONE);
            showEmptyView4(cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_No_tracks_in_this_playlist"));
            adapter.setTracks((List<RhapsodyTrack>) null);
            isPlayingFromList((List<RhapsodyTrack>) null);
        }
    }

    private void loadHeaderImage()
    {
        if (this.playlist != null)
        {
            // The cover URL is built from the playlist id, the same way showUpgradeDialog builds
            // its image URL.
            String url = String.format("http://direct-ns.rhapsody.com/imageserver/v2/playlists/%s/albums/images/500x500.jpeg?montage=1x1", this.playlist.id);
            loadImage(headerImage, url);
        }
    }

    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        // Only fragment-hide menu messages are handled here; everything else is left to the base
        // class.
        if (data instanceof MessageMenuObject)
        {
            MessageMenuObject msg = (MessageMenuObject) data;
            MessageMenuType type = msg.getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE)
            {
                // On a hide message, rows are redrawn and the play button resynced through
                // handler, so the current-track mark follows any playback change made meanwhile.
                handler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        adapter.notifyDataSetChanged();
                        isPlayingFromList(tracks);
                    }
                });
            }

        }
    }

    /**
     * Carries the list without the removed track and the removed track itself, so success can
     * update the screen and name the track in the message.
     */
    class RemoveTrackCallback extends EmptyResultCallback
    {
        private List<RhapsodyTrack> tracks;
        private RhapsodyTrack track;

        public RemoveTrackCallback(List<RhapsodyTrack> newTracks, RhapsodyTrack removed)
        {
            this.tracks = newTracks;
            this.track = removed;
        }

        @Override
        public void onSuccess(Object result)
        {
            // The shortened list replaces the fragment's list and is shown at once, and a fresh
            // fetch is then started.
            FragRhapsodyPlaylistTracks.this.tracks = tracks;
            showTracks(FragRhapsodyPlaylistTracks.this.tracks);
            if (tracksCallback == null)
            {
                tracksCallback = new TracksCallback();
            }
            RhapsodyApi.getTopTracks(playlist.id, tracksCallback, false);
            // The message is the removed track's name followed by two localized strings, the
            // second in upper case.
            String msg = track.name + " " + SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_remove_from") + " " + SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Playlists").toUpperCase();
            WAApplication.instance.showToast(getActivity(), true, msg);
        }

        @Override
        public void onFailure(Exception error)
        {

        }
    }

    /**
     * Callback for track fetches; it closes the loading indicator on both outcomes.
     */
    class TracksCallback implements RhapsodyCallbacks.RhapsodyListCallback<RhapsodyTrack>
    {
        private int retryCount = 0;


        @Override
        public void onSuccess(List<RhapsodyTrack> t)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // A success resets the failure count before showing the tracks.
            retryCount = 0;
            showTracks(t);
        }

        @Override
        public void onFailure(Throwable t)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
            retryCount++;
            if (retryCount >= 3)
            {
            }
        }

    }

    /**
     * On success it closes the options dialog, drops the playlist from the owning screen if one
     * was set, and leaves this screen, all posted through handler.
     */
    class DeleteCallback extends EmptyResultCallback
    {

        @Override
        public void onSuccess(Object result)
        {
            // Without a handler nothing is posted, so none of these steps run.
            if (handler != null)
            {
                handler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (dlgSongOptions != null && dlgSongOptions.isShowing())
                        {
                            dlgSongOptions.dismiss();
                        }
                        if (FragRhapsodyPlaylistTracks.this.myPlaylists != null)
                        {
                            FragRhapsodyPlaylistTracks.this.myPlaylists.removePlaylist(playlist);
                        }
                        FragmentNavigator.popBack(getActivity());
                    }
                });
            }
        }

        @Override
        public void onFailure(Exception error)
        {


        }
    }
}
