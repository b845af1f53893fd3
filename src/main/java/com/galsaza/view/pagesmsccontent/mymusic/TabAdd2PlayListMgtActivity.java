/*
 * Lets the user add the songs passed in the ADD_TO_PLAYLIST intent extra to the favorites list or
 * to one saved playlist. onCreate builds the views, then builds the list adapter from the playlist
 * and song stores. Favorites come first unless config hides them. Tapping a row adds each song not
 * already in that list, shows a toast and finishes. The header's more button opens a dialog that
 * creates a new empty playlist and appends it to playlistItems.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.AlbumFavoriteAction;
import com.galsaza.action.MusicFolderDao;
import com.galsaza.adapter.AddToPlaylistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MusicFolderItem;
import com.galsaza.model.RecentlyMgtInfo;
import com.galsaza.utils.InputValidator;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.InputDialog;
import com.galsaza.view.header.HeaderPageView;
import com.galsaza.view.header.PageViewInitializer;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TabAdd2PlayListMgtActivity extends Activity implements PageViewInitializer {
    View headerView;
    RelativeLayout contentLayout;
    RelativeLayout rootLayout;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    private ListView listView = null;
    MusicFolderDao playlistManager;
    AlbumFavoriteAction songListManager;
    /**
     * The list passed to the adapter's setItems. New playlists are appended here and then
     * notifyDataSetChanged is called.
     */
    List<MusicFolderItem> playlistItems = null;
    InputDialog inputDialog;
    /**
     * Read from the intent when the views are created, and iterated on each row tap.
     */
    List<RecentlyMgtInfo> songsToAdd = null;
    private Resources resources = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tabmusic_add2playlist);
        this.initViews();
        this.bindListeners();
        this.initData();
    }

    public void initViews() {
        this.resources = WAApplication.instance.getResources();
        this.contentLayout = (RelativeLayout) findViewById(R.id.vcontent);
        this.rootLayout = (RelativeLayout) findViewById(R.id.vrootcontent);
        this.headerView = findViewById(R.id.vheader);
        this.backButton = (Button) findViewById(R.id.vback);
        this.titleView = (TextView) findViewById(R.id.vtitle);
        this.moreButton = (Button) findViewById(R.id.vmore);
        this.moreButton.setVisibility(View.VISIBLE);
        this.listView = (ListView) findViewById(R.id.vlist);
        this.titleView.setText(SkinHelper.lookupString("mymusic_Add_to_playlist").toUpperCase());
        // Must run after resources and moreButton are assigned above, since initPageView reads
        // both.
        this.initPageView(this.rootLayout);
        this.playlistManager = new MusicFolderDao();
        this.inputDialog = new InputDialog(this);
        this.songListManager = new AlbumFavoriteAction();
        this.songsToAdd = (List) this.getIntent().getSerializableExtra("ADD_TO_PLAYLIST");
        this.listView.setAdapter(this.buildPlaylistAdapter());
    }

    /**
     * Applies the shared header setup, then tints the add icon on the more button with the theme's
     * normal and pressed colors.
     */
    public void initPageView(View view) {
        PageViewInitializer instance = new HeaderPageView();
        if (instance != null) {
            instance.initPageView(view);
        }
        Drawable dr = this.resources.getDrawable(R.drawable.select_icon_mymusic_edit_add);
        Drawable d = SkinHelper.mutateDrawable(dr);
        ColorStateList cl = SkinHelper.createPressedColorList(ThemeColors.normalColor, ThemeColors.pressedColor);
        Drawable d2 = SkinHelper.tintDrawableWithList(d, cl);
        this.moreButton.setBackground(d2);
    }

    public void bindListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                TabAdd2PlayListMgtActivity.this.finish();
            }
        });
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                TabAdd2PlayListMgtActivity.this.showCreatePlaylistDialog();
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Adding and finishing happen on the same tap, so the activity closes even when
                // nothing was added.
                TabAdd2PlayListMgtActivity.this.addSongToPlaylist(position);
                TabAdd2PlayListMgtActivity.this.finish();
            }
        });
    }

    public void initData() {
        this.initEmptyState();
    }

    private void initEmptyState() {
    }

    /**
     * Rows are favorites, unless hidden, followed by each folder in the order queryFolderNames
     * returns. Each row carries its song count and uses its first song as the cover.
     */
    private AddToPlaylistAdapter buildPlaylistAdapter() {
        this.playlistItems = new ArrayList();
        List<String> playlists = this.playlistManager.queryFolderNames();
        // The favorites list is stored under this literal key, and addSongToPlaylist writes to the
        // same key.
        List<AlbumInfo> favoriteSongs = this.songListManager.querySongs("@Favorite5_@_2_@_0Default");
        String favoriteName = SkinHelper.lookupString("mymusic_Favorites");
        MusicFolderItem favorite_item = new MusicFolderItem(favoriteName, this.songListManager.countSongs("@Favorite5_@_2_@_0Default"));
        if (favoriteSongs != null && favoriteSongs.size() > 0) {
            favorite_item.setCoverAlbum(favoriteSongs.get(0));
        }

        if (!AppConfig.hideFavorites) {
            this.playlistItems.add(favorite_item);
        }

        Iterator iterator = playlists.iterator();

        while (iterator.hasNext()) {
            String playlist = (String) iterator.next();
            MusicFolderItem item = new MusicFolderItem(playlist, this.songListManager.countSongs(playlist));
            List<AlbumInfo> samples = this.songListManager.querySongs(playlist);
            if (samples != null && samples.size() > 0) {
                item.setCoverAlbum(samples.get(0));
            }

            this.playlistItems.add(item);
        }

        AddToPlaylistAdapter adapter = new AddToPlaylistAdapter(this);
        adapter.setItems(this.playlistItems);
        return adapter;
    }

    private void showCreatePlaylistDialog() {
        this.inputDialog.setDialogTitle(SkinHelper.lookupString("mymusic_New_List"));
        this.inputDialog.setCancelText(SkinHelper.lookupString("mymusic_Cancel"));
        this.inputDialog.setConfirmText(SkinHelper.lookupString("mymusic_Confirm"));
        this.inputDialog.setHint("");
        this.inputDialog.setInputText("");
        this.inputDialog.setInputCallback(new InputDialog.InputCallback() {
            @Override
            public void onConfirm(Dialog dialog, String text) {
                if (StringUtils.isBlank(text)) {
                    WAApplication.instance.showToast(TabAdd2PlayListMgtActivity.this, true, SkinHelper.lookupString("mymusic_The_name_of_new_list_is_empty_"));
                } else if (!InputValidator.isChineseText(text)) {
                    String s = SkinHelper.lookupString("adddevice_Only_numbers__letters_and_underscore_are_allowed");
                    WAApplication.instance.showToast(TabAdd2PlayListMgtActivity.this, true, s);
                } else if (!TabAdd2PlayListMgtActivity.this.playlistManager.folderExists(text)) {
                    TabAdd2PlayListMgtActivity.this.playlistManager.insertFolder(text);
                    TabAdd2PlayListMgtActivity.this.playlistItems.add(new MusicFolderItem(text, 0));
                    ((AddToPlaylistAdapter) TabAdd2PlayListMgtActivity.this.listView.getAdapter()).notifyDataSetChanged();
                    dialog.dismiss();
                } else {
                    WAApplication.instance.showToast(TabAdd2PlayListMgtActivity.this, true, SkinHelper.lookupString("content_This_song_already_exists"));
                }

            }
        });
        this.inputDialog.show();
    }

    /**
     * Resolves the tapped row's name and adds each song to that list. Favorites is recognized by
     * comparing the trimmed row name with the localized label, and it is checked with isFavorite
     * instead of containsSong. Example: three songs all already present give ok true and act
     * false, so the "already exists" toast appears.
     */
    private void addSongToPlaylist(int selectedIdx) {
        ListAdapter adapter = this.listView.getAdapter();
        boolean ok = false;
        String targetList = "";
        if (adapter instanceof AddToPlaylistAdapter) {
            MusicFolderItem item = ((AddToPlaylistAdapter) adapter).getItems().get(selectedIdx);
            targetList = item.name;
        }

        boolean act = false;
        for (RecentlyMgtInfo infoObj : this.songsToAdd) {
            if (infoObj == null) {
                // A null entry ends the method at once, so no toast is shown even if earlier songs
                // were added.
                return;
            }

            AlbumInfo albumInfo = infoObj.getAlbumInfo();
            if (albumInfo != null) {
                String name = SkinHelper.lookupString("mymusic_Favorites");
                if (targetList.trim().equals(name.trim())) {
                    if (!this.songListManager.isFavorite(albumInfo)) {
                        this.songListManager.addSong(albumInfo, "@Favorite5_@_2_@_0Default");
                        act = true;
                    }
                } else if (!this.songListManager.containsSong(albumInfo, targetList)) {
                    this.songListManager.addSong(albumInfo, targetList);
                    act = true;
                }

                ok = true;
            }
        }

        if (ok) {
            if (act) {
                WAApplication.instance.showToast(this, true, SkinHelper.lookupString("mymusic_Added_successfully"));
            } else {
                WAApplication.instance.showToast(this, true, SkinHelper.lookupString("content_This_song_already_exists"));
            }
        }

    }
}
