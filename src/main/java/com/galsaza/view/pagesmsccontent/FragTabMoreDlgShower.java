/*
 * Supplies fragments with a bottom popup of per-track options and the actions behind them, all
 * gated by the subclass's answer to hasMoreDialog. onCreate builds a list of SongOptionItem rows
 * from a skin string array chosen by getSongOptionType, and showDlg hands that list to a
 * SongOptionsPopup together with a matching click listener. Callers must first bind the track list
 * and selected index with setAlbumInfos or the three-argument showDlg, because the action methods
 * and setFavoriteOption read dlgSongOptions.albums at dlgSongOptions.selectedIndex. The visibility
 * setters and the click dispatch rely on fixed row positions, so the order of the skin array
 * decides which row each action lands on. Subclasses fill in the empty hook methods for
 * source-specific actions.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.AlbumFavoriteAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.service.DlnaService.QueueCallback;
import com.galsaza.utils.WifiInfoUtils;
import com.galsaza.view.dlg.SongOptionsPopup;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyLocalFolder;
import com.galsaza.view.pagesmsccontent.tidal.TabTidalMgtActivity;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTabMyMusicTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTidalArtistDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import config.AppConfig;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.QueueSourceType;

/**
 * Abstract because each subclass must answer hasMoreDialog. When it answers false, onCreate leaves
 * albumAction and dlgSongOptions null and the methods below return without touching them. The
 * answer therefore has to stay the same for the fragment's whole lifetime, or later calls would
 * reach a null popup.
 */
public abstract class FragTabMoreDlgShower extends RUDY_BaseFragment {

    public boolean bShowDlg = false;
    /**
     * Store for non-Tidal tracks. It is queried with isFavorite and written with addToFolder and
     * deleteFromFolder. It is created in onCreate only when hasMoreDialog is true.
     */
    protected AlbumFavoriteAction albumAction;
    /**
     * Popup reused across every show. Besides displaying the rows, it holds the bound album list
     * and selected index that the action methods read back.
     */
    protected SongOptionsPopup dlgSongOptions = null;
    /**
     * Rows of the popup, rebuilt in place by initOptionList. A row's position equals its key's
     * index in the skin array. For every index that has a case in the builder switch, option_Type
     * equals that position as well.
     */
    public List<SongOptionItem> moptionList = new ArrayList<>();

    /**
     * Values that getSongOptionType may return; each selects a skin array, a row layout and a
     * click listener. Any value other than 1, 2 or 4 falls through to the SONG_OPTIONS handling.
     */
    public static final int SONG_OPTIONS = 0;
    public static final int RHAPSODY_SONG_OPTIONS = 1;
    public static final int DEEZER_SONG_OPTIONS = 2;
    public static final int IHEARRADIO_SONG_OPTIONS = 4;

    /**
     * When true, the artist and album rows stay visible even if
     * AppConfig.hideArtistAndAlbumOptions is set. initOptionList reads it once when building the
     * rows, while setSingerOption and setAlbumOption read it again on every call.
     */
    public boolean bTidalInherit = false;
    /**
     * Keys of the string array loaded most recently. Each key is passed to SkinHelper.lookupString
     * to produce a row title.
     */
    public String[] strOptions;


    /**
     * Target folder for optionDel. While it is null, the fixed default folder name is used, the
     * same one optionFavorite writes to.
     */
    private String folderName = null;

    /**
     * Snapshot of the player's current queue. It is cleared and refilled on each successful browse
     * in optionNextPlay.
     */
    protected List<AlbumInfo> currentQueueList = new ArrayList<>();

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructed this fragment. The queue callbacks use it to run their UI updates on that
     * thread.
     */
    Handler uihd = new Handler();

    /**
     * Must return the same value on every call; see the class comment.
     */
    public abstract boolean hasMoreDialog();


    /**
     * Affects only rows built or reset after this call, so call it before onCreate, or follow it
     * with initOptionList or the artist and album setters.
     */
    public void setTidalInherit(boolean bValue) {
        bTidalInherit = bValue;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * The popup must exist before showDlg or any setter that reads dlgSongOptions is called.
     * getActivity is non-null here because a fragment's onCreate runs after it is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasMoreDialog()) {
            albumAction = new AlbumFavoriteAction();
            initOptionList();

            dlgSongOptions = new SongOptionsPopup(getActivity());
        }
    }

    /**
     * Subclasses override this to choose RHAPSODY_SONG_OPTIONS, DEEZER_SONG_OPTIONS or
     * IHEARRADIO_SONG_OPTIONS. showDlg calls it again on every show, so the value must match the
     * one used by initOptionList, or the listener will not fit the rows.
     */
    protected int getSongOptionType() {
        return SONG_OPTIONS;
    }

    /**
     * Rebuilds moptionList for the current option type. A null array from SkinHelper leaves the
     * previous rows untouched rather than clearing them.
     */
    public void initOptionList() {
        if (hasMoreDialog()) {
            if (getSongOptionType() == RHAPSODY_SONG_OPTIONS) {
                initOptionListRhapsody();
            } else if (getSongOptionType() == DEEZER_SONG_OPTIONS) {
                initOptionListDeezer();
            } else if (getSongOptionType() == IHEARRADIO_SONG_OPTIONS) {
                initOptionListIHeartRadio();
            } else {
                // Default layout. For example, with ten keys, rows 0 to 9 get the types 0, -1, -1,
                // 3, 4, 5, 6, 7, 8, 9. Rows 1 and 2 fall to the default case, so they are hidden,
                // disabled and never dispatched. Any key past index 9 likewise becomes an inert
                // row.
                strOptions = SkinHelper.getStringArray("song_options");
                if (strOptions != null) {
                    if (moptionList != null)
                        moptionList.clear();

                    for (int i = 0; i < strOptions.length; i++) {
                        SongOptionItem item = new SongOptionItem();
                        item.strTitle = SkinHelper.lookupString(strOptions[i]);

                        switch (i) {
                            case 0:
                                // The delete row starts hidden; setDelOption turns it on for
                                // screens that allow removal.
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
                                // When the config flag is set and bTidalInherit is false, the
                                // artist row is hidden from the start. The album row below follows
                                // the same rule.
                                if (AppConfig.hideArtistAndAlbumOptions && false == bTidalInherit)
                                    item.bVisible = false;
                                item.option_Type = 6;
                                item.icon_ID = R.drawable.icon_option4;
                                break;
                            case 7:
                                item.bVisible = true;
                                item.bEnable = true;
                                if (AppConfig.hideArtistAndAlbumOptions && false == bTidalInherit)
                                    item.bVisible = false;
                                item.option_Type = 7;
                                item.icon_ID = R.drawable.icon_option5;
                                break;

                            case 8:
                                // unfavorite
                                item.bVisible = false;
                                item.bEnable = true;
                                item.option_Type = 8;
                                item.icon_ID = R.drawable.icon_option7_an;
                                break;

                            case 9:
                                // preset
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

                        // Every key yields a row, inert ones included. This keeps list positions
                        // aligned with array indices for the fixed-position setters below.
                        moptionList.add(item);
                    }
                }
            }
        }
    }

    /**
     * Layout for RHAPSODY_SONG_OPTIONS. Rows 0 to 14 get an option_Type equal to their position,
     * and all of them start hidden, so the subclass must reveal the rows it wants through
     * setSongOptinoVisibilityRhapsody. Rows past 14 are inert.
     */
    private void initOptionListRhapsody() {
        strOptions = SkinHelper.getStringArray("napster_song_options_array");
        if (strOptions != null) {
            if (moptionList != null)
                moptionList.clear();

            for (int i = 0; i < strOptions.length; i++) {
                SongOptionItem item = new SongOptionItem();
                item.strTitle = SkinHelper.lookupString(strOptions[i]);

                switch (i) {
                    case 0:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 0;
                        item.icon_ID = R.drawable.icon_option_save_playlist;
                        break;
                    case 1:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 1;
                        item.icon_ID = R.drawable.icon_option0;
                        break;
                    case 2:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 2;
                        item.icon_ID = R.drawable.icon_option2;
                        break;
                    case 3:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 3;
                        item.icon_ID = R.drawable.icon_option0;
                        break;
                    case 4:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 4;
                        item.icon_ID = R.drawable.icon_option_12;
                        break;
                    case 5:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 5;
                        item.icon_ID = R.drawable.icon_option_12;
                        break;
                    case 6:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 6;
                        item.icon_ID = R.drawable.icon_option3;
                        break;
                    case 7:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 7;
                        item.icon_ID = R.drawable.icon_option1;
                        break;
                    case 8:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 8;
                        item.icon_ID = R.drawable.icon_option0;
                        break;
                    case 9:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 9;
                        item.icon_ID = R.drawable.icon_option5_an;
                        break;
                    case 10:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 10;
                        item.icon_ID = R.drawable.icon_option_play_track_radio;
                        break;
                    case 11:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 11;
                        item.icon_ID = R.drawable.icon_option_play_track_radio;
                        break;
                    case 12:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 12;
                        item.icon_ID = R.drawable.icon_option_play_track_radio;
                        break;
                    case 13:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 13;
                        item.icon_ID = R.drawable.icon_option8;
                        break;
                    case 14:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 14;
                        item.icon_ID = R.drawable.icon_option0;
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
    }

    /**
     * Layout for DEEZER_SONG_OPTIONS. Rows 0 to 7 carry their own position as option_Type and all
     * start hidden. ExtendedOptionListener forwards exactly those eight types to
     * songOptionClicked.
     */
    private void initOptionListDeezer() {
        strOptions = SkinHelper.getStringArray("deezer_song_options_array");
        if (strOptions != null) {
            if (moptionList != null)
                moptionList.clear();

            for (int i = 0; i < strOptions.length; i++) {
                SongOptionItem item = new SongOptionItem();
                item.strTitle = SkinHelper.lookupString(strOptions[i]);

                switch (i) {
                    case 0:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 0;
                        item.icon_ID = R.drawable.icon_option1;
                        break;
                    case 1:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 1;
                        item.icon_ID = R.drawable.icon_option0;
                        break;
                    case 2:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 2;
                        item.icon_ID = R.drawable.icon_option2;
                        break;
                    case 3:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 3;
                        item.icon_ID = R.drawable.icon_option0;
                        break;
                    case 4:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 4;
                        item.icon_ID = R.drawable.icon_option0;
                        break;
                    case 5:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 5;
                        item.icon_ID = R.drawable.icon_option3;
                        break;
                    case 6:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 6;
                        item.icon_ID = R.drawable.icon_option4;
                        break;
                    case 7:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 7;
                        item.icon_ID = R.drawable.icon_option5_an;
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
    }

    /**
     * Layout for IHEARRADIO_SONG_OPTIONS. Only rows 0 to 2 are active, all hidden at first, and
     * BasicOptionListener forwards those three.
     */
    private void initOptionListIHeartRadio() {
        strOptions = SkinHelper.getStringArray("iheartradio_song_options_array");
        if (strOptions != null) {
            if (moptionList != null)
                moptionList.clear();

            for (int i = 0; i < strOptions.length; i++) {
                SongOptionItem item = new SongOptionItem();
                item.strTitle = SkinHelper.lookupString(strOptions[i]);

                switch (i) {
                    case 0:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 0;
                        item.icon_ID = R.drawable.icon_option7_an;
                        break;
                    case 1:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 1;
                        item.icon_ID = R.drawable.icon_option1;
                        break;
                    case 2:
                        item.bVisible = false;
                        item.bEnable = true;
                        item.option_Type = 2;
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
    }

    /**
     * Binds the tracks first so that the action methods triggered from the popup read the right
     * entry.
     */
    protected void showDlg(View view, List<AlbumInfo> albums, int index) {
        setAlbumInfos(albums, index);
        showDlg(view);
    }

    /**
     * The action methods later read these values back through dlgSongOptions.albums and
     * selectedIndex, so index must be a valid position in albums.
     */
    protected void setAlbumInfos(List<AlbumInfo> albums, int index) {
        if (hasMoreDialog())
            dlgSongOptions.setAlbumInfo(albums, index);
    }

    /**
     * Shows the popup anchored at the bottom centre of the window that contains view. A new
     * listener is installed on every call, so a changed getSongOptionType takes effect at the next
     * show.
     */
    protected void showDlg(View view) {

        if (hasMoreDialog()) {
            // Together, the two tests mean that only the SONG_OPTIONS layout refreshes the
            // next-play row's enabled flag from the selected device before showing.
            if (getSongOptionType() != RHAPSODY_SONG_OPTIONS) {
                if (getSongOptionType() == SONG_OPTIONS) {
                    setNextPlayOptionStatus();
                }
            }
            // The rows are passed after that refresh, so the popup shows the current enabled flag
            // of row 5.
            dlgSongOptions.setOptions(moptionList);
            dlgSongOptions.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            dlgSongOptions.setCancelListener(new SongOptionsPopup.OnCancelListener() {
                @Override
                public void onCancel() {
                    optionCancel();
                }
            });
            // The listener choice mirrors the builder choice in initOptionList, so each
            // option_Type value maps to the action intended for that layout.
            if (getSongOptionType() == RHAPSODY_SONG_OPTIONS) {
                dlgSongOptions.setItemListener(new RhapsodyOptionListener());
            } else if (getSongOptionType() == DEEZER_SONG_OPTIONS) {
                dlgSongOptions.setItemListener(new ExtendedOptionListener());
            } else if (getSongOptionType() == IHEARRADIO_SONG_OPTIONS) {
                dlgSongOptions.setItemListener(new BasicOptionListener());
            } else {
                // Default dispatch for SONG_OPTIONS. Types 0, 3, 4 and 5 run actions implemented
                // here. Types 6 and 7 act only for Tidal tracks, and 8 and 9 go to empty hooks.
                // The -1 of inert rows matches no case, so tapping such a row does nothing.
                dlgSongOptions.setItemListener(new SongOptionsPopup.OnOptionItemClickListener() {
                    @Override
                    public void onItemClick(int index, List<SongOptionItem> items) {
                        switch (items.get(index).option_Type) {
                            case 0:
                                optionDel();
                                break;
                            case 3:
                                optionFavorite();
                                break;
                            case 4:
                                optionCustomList();
                                break;
                            case 5:
                                optionNextPlay();
                                break;
                            case 6:
                                optionSinger();
                                break;
                            case 7:
                                optionAlbum();
                                break;
                            case 8:
                                optionUnfavorite();
                                break;
                            case 9:
                                optionPreset();
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Listener for IHEARRADIO_SONG_OPTIONS. Because the builder sets option_Type to the row
     * position, songOptionClicked receives that position, from 0 to 2.
     */
    class BasicOptionListener implements SongOptionsPopup.OnOptionItemClickListener {
        @Override
        public void onItemClick(int index, List<SongOptionItem> items) {
            switch (items.get(index).option_Type) {
                case 0:
                    songOptionClicked(0);
                    break;
                case 1:
                    songOptionClicked(1);
                    break;
                case 2:
                    songOptionClicked(2);
                    break;
            }
        }
    }

    /**
     * Listener for DEEZER_SONG_OPTIONS. It forwards types 0 to 7 unchanged, so songOptionClicked
     * receives the row's position in the deezer array.
     */
    class ExtendedOptionListener implements SongOptionsPopup.OnOptionItemClickListener {
        @Override
        public void onItemClick(int index, List<SongOptionItem> items) {
            switch (items.get(index).option_Type) {
                case 0:
                    songOptionClicked(0);
                    break;
                case 1:
                    songOptionClicked(1);
                    break;
                case 2:
                    songOptionClicked(2);
                    break;
                case 3:
                    songOptionClicked(3);
                    break;
                case 4:
                    songOptionClicked(4);
                    break;
                case 5:
                    songOptionClicked(5);
                    break;
                case 6:
                    songOptionClicked(6);
                    break;
                case 7:
                    songOptionClicked(7);
                    break;
            }
        }
    }

    /**
     * Listener for RHAPSODY_SONG_OPTIONS. It maps each of the 15 row types to its own hook; every
     * hook is empty here for subclasses to fill.
     */
    class RhapsodyOptionListener implements SongOptionsPopup.OnOptionItemClickListener {
        @Override
        public void onItemClick(int index, List<SongOptionItem> items) {
            switch (items.get(index).option_Type) {
                case 0:
                    optionSavePlaylistRhapsody();
                    break;
                case 1:
                    optionDeletePlaylistRhapsody();
                    break;
                case 2:
                    optionAddToPlaylistRhapsody();
                    break;
                case 3:
                    optionRemoveFromPlaylistRhapsody();
                    break;
                case 4:
                    optionAddToMyMusicRhapsody();
                    break;
                case 5:
                    optionRemoveFromMyMusicRhapsody();
                    break;
                case 6:
                    optionNextToPlayRhapsody();
                    break;
                case 7:
                    optionAddToFavoritesRhapsody();
                    break;
                case 8:
                    optionRemoveFromFavoritesRhapsody();
                    break;
                case 9:
                    optionViewAlbumRhapsody();
                    break;
                case 10:
                    optionPlayTrackRadioRhapsody();
                    break;
                case 11:
                    optionAddToMyStationsRhapsody();
                    break;
                case 12:
                    optionRemoveFromMyStationsRhapsody();
                    break;
                case 13:
                    optionAddAllToMyMusicRhapsody();
                    break;
                case 14:
                    optionRemoveAllFromMyMusicRhapsody();
                    break;

            }
        }
    }

    /**
     * Hook for the DEEZER and IHEARRADIO layouts; index is the option type, which equals the row
     * position. The listeners do not dismiss the popup, so an override that should close it must
     * call dismiss itself.
     */
    protected void songOptionClicked(int index) {

    }

    public void optionUnfavorite() {

    }

    public void optionPreset() {

    }

    /**
     * Called from the cancel listener that showDlg installs on every show.
     */
    public void optionCancel() {

    }

    /**
     * Removes the selected track from a folder. Tracks whose sourceType is "Tidal" go to the
     * delTidalFavorites hook instead. The popup is dismissed in both cases. The bound entry must
     * have a non-null sourceType, since equals is called on it.
     */
    public void optionDel() {
        if (hasMoreDialog()) {
            AlbumInfo info = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);

            if (info.sourceType.equals("Tidal")) {
                delTidalFavorites();
            } else {
                // Without a folderName this uses the same default folder that optionFavorite adds
                // to, so by default delete and favorite act on one folder.
                if (folderName == null) {
                    albumAction.deleteFromFolder(info, "@Favorite5_@_2_@_0Default");
                } else {
                    albumAction.deleteFromFolder(info, folderName);
                }
            }

            dlgSongOptions.dismiss();
        }
    }


    public void delTidalFavorites() {

    }

    /**
     * For non-Tidal tracks, adds the selected track to the default folder. If albumAction already
     * reports it as a favorite, the failure toast is shown instead, so no duplicate is added.
     */
    public void optionFavorite() {
        if (hasMoreDialog()) {

            AlbumInfo info = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);

            if (info.sourceType.equals("Tidal")) {
                addTidalFavorites();
            } else {
                boolean found = albumAction.isFavorite(info);
                if (!found) {
                    albumAction.addToFolder(info, "@Favorite5_@_2_@_0Default");
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Added_successfully"));
                } else {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Added_failed"));
                }
            }

            dlgSongOptions.dismiss();
        }
    }

    public void addTidalFavorites() {

    }

    /**
     * Opens a playlist picker. Tidal tracks go to TabTidalMgtActivity, with the track under the
     * ADD_TO_PLAYLIST extra. Other tracks get a FragTabMyLocalFolder in add mode that holds the
     * track as pending, pushed onto R.id.vfrag with a back-stack entry so that Back returns here.
     */
    public void optionCustomList() {
        if (hasMoreDialog()) {

            AlbumInfo info = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);

            if (info.sourceType.equals("Tidal")) {
                Intent _intent = new Intent(getActivity(), TabTidalMgtActivity.class);
                _intent.putExtra("ADD_TO_PLAYLIST", info);
                startActivity(_intent);
            } else {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                FragTabMyLocalFolder tab = new FragTabMyLocalFolder();
                tab.setAddMode(true);
                tab.setPendingAlbum(info);
                tab.setTopLevel(true);
                trans.add(R.id.vfrag, tab);
                trans.addToBackStack(null);
                // commitAllowingStateLoss lets the commit run even after the activity has saved
                // its state; if that state is later restored, this transaction is lost.
                trans.commitAllowingStateLoss();
                FragmentNavigator.hideFragment(getActivity(), this);
            }
            dlgSongOptions.dismiss();
        }
    }

    /**
     * Queues the selected track to play after the current one. Row 5 must be enabled, which
     * setNextPlayOptionStatus() sets from the selected device. If it is not, the tap does nothing
     * and the popup stays open.
     */
    public void optionNextPlay() {
        if (hasMoreDialog()) {
            if (moptionList.get(5).bEnable) {
                AlbumInfo info = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
                String hostIP = null;

                // Only LOCAL tracks look up this phone's Wi-Fi address. When an address is found,
                // resolveAlbumUris returns the track rebuilt with it. A null address leaves info
                // as it was.
                if (info.sourceType.equals(QueueSourceType.LOCAL)) {
                    hostIP = WifiInfoUtils.getIpAddress(WAApplication.instance);
                }

                if (hostIP != null) {
                    info = PlayQueueHelper.resolveAlbumUris(info.sourceType, hostIP, info);
                }

                DeviceItem dev = WAApplication.instance.selectedDevice;
                // Same device test as setNextPlayOptionStatus(): the selected device's play medium
                // must contain SONGLIST-NETWORK or SONGLIST-LOCAL. Otherwise the
                // unable-to-complete toast is shown and the popup stays open.
                if (dev != null
                        && (dev.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") ||
                        dev.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
                    AlbumInfo current = WAApplication.instance.selectedDevice.devInfoExt.getAlbumInfo();
                    // A track whose title, album and artist all equal those the device reports as
                    // current is not queued again. TextUtils.equals treats two nulls as equal, so
                    // missing fields on both sides also count as a match.
                    if (TextUtils.equals(current.title, info.title)
                            && TextUtils.equals(current.album, info.album)
                            && TextUtils.equals(current.artist, info.artist)) {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_The_music_is_playing"));
                    } else {

                        final AlbumInfo nextTrack = info;

                        // The loading indicator stays up until one of the callbacks below hides
                        // it. The browse-failure and fetch-failure paths post that work through
                        // uihd.
                        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("content_Please_wait"));
                        PlayQueueHelper.browseCurrentQueue(new QueueCallback() {

                            @Override
                            public void onSuccess(SourceCurrentQueueItem item) {
                                if (currentQueueList != null) {
                                    currentQueueList.clear();
                                }

                                // When an entry has neither a creator nor an artist, both are set
                                // to "<unknown>". The comparisons below then meet that text
                                // instead of empty fields.
                                for (int i = 0; i < item.tracksList.size(); i++) {
                                    AlbumInfo aInfo = item.tracksList.get(i);
                                    if (TextUtils.isEmpty(aInfo.creator) && TextUtils.isEmpty(aInfo.artist)) {
                                        aInfo.creator = "<unknown>";
                                        aInfo.artist = "<unknown>";
                                    }

                                    currentQueueList.add(aInfo);
                                }


                                // An empty queue only hides the loading indicator shown above and
                                // reports that the track could not be added.
                                if (currentQueueList != null && currentQueueList.size() > 0) {

                                    boolean found = false;
                                    // 1-based position of the track in the current queue
                                    int index = 1;
                                    // Example: for the queue [A, B, C] with nextTrack matching B,
                                    // the loop stops at index 2; with no match, found stays false.
                                    // A match needs an equal title and album, plus either an equal
                                    // artist or an equal creator.
                                    for (AlbumInfo aInfo : currentQueueList) {
                                        if (aInfo.title.equals(nextTrack.title)
                                                && aInfo.album.equals(nextTrack.album)
                                                && (aInfo.artist.equals(nextTrack.artist) || aInfo.creator.equals(nextTrack.creator))) {
                                            found = true;
                                            break;
                                        }

                                        index++;
                                    }

                                    // If the track is not in the queue yet, it is inserted
                                    // directly through playTrackAtCurrentIndex. The source item is
                                    // named CurrentQueue and has an empty source and search URL.
                                    if (!found) {
                                        SourceItemBase nextItem = new SourceItemBase();
                                        nextItem.Name = "CurrentQueue";
                                        nextItem.Source = "";
                                        nextItem.SearchUrl = "";
                                        nextItem.isRadio = false;
                                        nextItem.Quality = "2";

                                        PlayQueueHelper.playTrackAtCurrentIndex(nextItem, nextTrack, 1, new ServiceCallback() {
                                            @Override
                                            public void onSuccess(Map maps) {
                                                WAApplication.instance.showLoading(getActivity(), false, null);
                                                WAApplication.instance.showToast(getActivity(), true,
                                                        SkinHelper.lookupString("content_Next_To_Play") + " " + nextTrack.title);
                                            }

                                            @Override
                                            public void onFailure(Throwable msg) {
                                                WAApplication.instance.showLoading(getActivity(), false, null);
                                                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Added_failed"));
                                            }
                                        });
                                    } else {
                                        // If the track is already queued, the single entry at that
                                        // 1-based position is fetched first; the track is then
                                        // inserted the same way as in the branch above.
                                        PlayQueueHelper.fetchQueueRange(index, index, new ServiceCallback() {
                                            @Override
                                            public void onSuccess(Map maps) {

                                                SourceItemBase nextItem = new SourceItemBase();
                                                nextItem.Name = "CurrentQueue";
                                                nextItem.Source = "";
                                                nextItem.SearchUrl = "";
                                                nextItem.isRadio = false;
                                                nextItem.Quality = "2";

                                                PlayQueueHelper.playTrackAtCurrentIndex(nextItem, nextTrack, 1, new ServiceCallback() {
                                                    @Override
                                                    public void onSuccess(Map maps) {
                                                        WAApplication.instance.showLoading(getActivity(), false, null);
                                                        WAApplication.instance.showToast(getActivity(), true,
                                                                SkinHelper.lookupString("content_Next_To_Play") + " " + nextTrack.title);
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable msg) {
                                                        WAApplication.instance.showLoading(getActivity(), false, null);
                                                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Added_failed"));
                                                    }
                                                });

                                            }

                                            @Override
                                            public void onFailure(Throwable msg) {
                                                uihd.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        WAApplication.instance.showLoading(getActivity(), false, null);
                                                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Added_failed"));
                                                    }
                                                });
                                            }
                                        });
                                    }
                                } else {
                                    uihd.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            WAApplication.instance.showLoading(getActivity(), false, null);
                                            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Added_failed"));
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(Throwable msg) {
                                // A failed browse ends the same way as an empty queue: the loading
                                // indicator is hidden and the failure toast is shown, both posted
                                // to uihd.
                                uihd.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WAApplication.instance.showLoading(getActivity(), false, null);
                                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Added_failed"));
                                    }
                                });

                            }
                        });

                        // Dismissed right after the browse starts and before any callback runs, so
                        // the user sees the outcome only as a toast.
                        dlgSongOptions.dismiss();
                    }
                } else {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Unable_to_complete_this_operation"));
                }
            }
        }
    }

    /**
     * Opens the artist page for Tidal tracks, built from info.artist and info.Singer_ID. For any
     * other source nothing happens and the popup stays open.
     */
    private void optionSinger() {
        if (hasMoreDialog()) {
            AlbumInfo info = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
            if (info.sourceType.equals("Tidal")) {
                FragTidalArtistDetail pageArtistAlbums = new FragTidalArtistDetail();
                TiDalMainBaseItem artistItem = new TiDalMainBaseItem();
                artistItem.name = info.artist;
                artistItem.id = info.Singer_ID;
                pageArtistAlbums.setArtistItem(artistItem, "artists");
                // The artist page is shown on R.id.vfrag, and this fragment is then hidden rather
                // than removed, so it is still there underneath.
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, pageArtistAlbums, true);
                FragmentNavigator.hideFragment(getActivity(), this);
                dlgSongOptions.dismiss();

            }
        }
    }

    /**
     * Opens the album track list for Tidal tracks, converting the selected AlbumInfo with
     * covert2TracksBaseItem. Other sources are ignored and the popup stays open.
     */
    private void optionAlbum() {
        if (hasMoreDialog()) {
            AlbumInfo info = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
            if (info.sourceType.equals("Tidal")) {
                FragTabMyMusicTracksDetail pageTrackList = new FragTabMyMusicTracksDetail();
                pageTrackList.setItemInfo(TiDalTracksBaseItem.covert2TracksBaseItem(info), "albums", false, true);
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, pageTrackList, true);
                FragmentNavigator.hideFragment(getActivity(), this);
                dlgSongOptions.dismiss();
            }
        }
    }

    /**
     * Toggles row 0, the delete row. moptionList must already reach that position, or get throws
     * IndexOutOfBoundsException. The same precondition holds for every fixed-position setter
     * below.
     */
    public void setDelOption(boolean bShow) {
        if (hasMoreDialog()) {
            if (true == bShow) {
                moptionList.get(0).bVisible = true;
            } else {
                moptionList.get(0).bVisible = false;
            }
        }
    }

    /**
     * Sets row 3, the favorite row. It is hidden when AppConfig.hideFavoriteOption is set;
     * otherwise it is shown only if the bound track is not yet a favorite. setAlbumInfos must be
     * called first, because this reads the selected entry.
     */
    public void setFavoriteOption() {
        if (hasMoreDialog()) {
            if (AppConfig.hideFavoriteOption) {
                moptionList.get(3).bVisible = false;
            } else {

                int index = dlgSongOptions.selectedIndex;
                AlbumInfo info = dlgSongOptions.albums.get(index);

                if (true == albumAction.isFavorite(info)) {
                    moptionList.get(3).bVisible = false;
                } else {
                    moptionList.get(3).bVisible = true;
                }
            }
        }
    }

    /**
     * Row 6. When the config flag is set and bTidalInherit is false, a true argument is
     * overridden, matching the rule initOptionList applied when building the row.
     */
    public void setSingerOption(boolean bShow) {
        if (hasMoreDialog()) {
            if (true == AppConfig.hideArtistAndAlbumOptions && false == bTidalInherit) {
                bShow = false;
            }

            if (true == bShow) {
                moptionList.get(6).bVisible = true;
            } else {
                moptionList.get(6).bVisible = false;
            }
        }
    }

    /**
     * Row 7, under the same override as setSingerOption.
     */
    public void setAlbumOption(boolean bShow) {
        if (hasMoreDialog()) {
            if (true == AppConfig.hideArtistAndAlbumOptions && false == bTidalInherit) {
                bShow = false;
            }

            if (true == bShow) {
                moptionList.get(7).bVisible = true;
            } else {
                moptionList.get(7).bVisible = false;
            }
        }
    }

    /**
     * Row 4, the custom-list row; no config flag overrides it.
     */
    public void setCustomListOption(boolean bShow) {
        if (hasMoreDialog()) {
            moptionList.get(4).bVisible = bShow;
        }
    }

    /**
     * Enables row 5 only when a device is selected and its play medium lists SONGLIST-NETWORK or
     * SONGLIST-LOCAL. optionNextPlay checks this flag, and showDlg calls this method before every
     * SONG_OPTIONS show. The selected device's devInfoExt and play medium must be non-null.
     */
    public void setNextPlayOptionStatus() {
        if (hasMoreDialog()) {
            DeviceItem dev = WAApplication.instance.selectedDevice;
            if (dev != null
                    && (
                    dev.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                            ||
                            dev.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))
                    ) {
                moptionList.get(5).bEnable = true;
            } else {
                moptionList.get(5).bEnable = false;
            }
        }
    }

    /**
     * Sets the visibility of row 5, not its enabled flag, so a hidden row may still be enabled.
     */
    public void setNextPlayOptionStatus(boolean bShow) {
        if (hasMoreDialog()) {
            if (bShow) {
                moptionList.get(5).bVisible = true;
            } else {
                moptionList.get(5).bVisible = false;
            }
        }
    }

    /**
     * Empty hooks for the RHAPSODY_SONG_OPTIONS rows. RhapsodyOptionListener calls them by option
     * type, and subclasses override the ones whose rows they reveal.
     */
    public void optionDeletePlaylistRhapsody() {
    }

    public void optionSavePlaylistRhapsody() {
    }

    public void optionAddToMyMusicRhapsody() {
    }

    public void optionRemoveFromMyMusicRhapsody() {
    }

    public void optionAddToPlaylistRhapsody() {
    }

    public void optionRemoveFromPlaylistRhapsody() {
    }

    public void optionNextToPlayRhapsody() {
    }

    public void optionAddToFavoritesRhapsody() {
    }

    public void optionViewAlbumRhapsody() {
    }

    public void optionPlayTrackRadioRhapsody() {
    }

    public void optionRemoveFromFavoritesRhapsody() {
    }

    public void optionAddToMyStationsRhapsody() {
    }

    public void optionRemoveFromMyStationsRhapsody() {
    }

    public void optionAddAllToMyMusicRhapsody() {
    }

    public void optionRemoveAllFromMyMusicRhapsody() {
    }

    /**
     * Sets the enabled flag of any row by position; index must lie within moptionList.
     */
    public void setSongOptionEnableRhapsody(int index, boolean bEnable) {
        if (hasMoreDialog()) {
            moptionList.get(index).bEnable = bEnable;
        }
    }

    /**
     * Sets the visibility of one row by position. This is how RHAPSODY rows, which all start
     * hidden, are revealed.
     */
    public void setSongOptinoVisibilityRhapsody(int index, boolean bVisible) {
        if (hasMoreDialog()) {
            moptionList.get(index).bVisible = bVisible;
        }
    }

    /**
     * Varargs form; for example, passing true, 2 and 6 shows rows 2 and 6. Passing no indices
     * leaves the list unchanged.
     */
    public void setSongOptinoVisibilityRhapsody(boolean bVisible, int... indexs) {
        if (hasMoreDialog()) {
            for (int i = 0; i < indexs.length; i++) {
                moptionList.get(indexs[i]).bVisible = bVisible;
            }
        }
    }
}
