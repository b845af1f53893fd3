/*
 * Adapts a list of AlbumInfo for the local music tabs. The tab, selection, loading and scrolling
 * flags are plain fields set by setters that do not refresh the view, so they take effect on the
 * next bind or notify. getView reads them to pick each row's text, colour and cover. rowTitle
 * chooses the field by tab. getPositionForSection finds the first row for a sort letter, for use
 * with an index bar.
 */
package com.galsaza.adapter.localmusic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the phone's music by tab (0 songs, 1 artists, 2 albums, 3 folders); the selected row is
 * highlighted, and the titles are greyed while the next page loads. A click and the menu button hand the position and the list on. While the list
 * scrolls, covers are not loaded.
 */
public class AlbumAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int index, List<AlbumInfo> list);
    }

    public interface OnItemMenuListener {
        void onItemMenu(int index, List<AlbumInfo> list);
    }

    private Context context;
    /**
     * Held by reference; setAlbumList accepts null, which getCount treats as empty.
     */
    private List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
    private OnItemClickListener clickListener;
    private OnItemMenuListener menuListener;
    private boolean scrolling = false;
    /**
     * -1 matches no position, so no row is highlighted.
     */
    private int selectedIndex = -1;
    private int tabType = 0;
    private boolean loading = false;

    public AlbumAdapter(Context context) {
        this.context = context;
    }

    public List<AlbumInfo> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(List<AlbumInfo> albumList) {
        this.albumList = albumList;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** While the next page loads, the titles are greyed. */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public int getDefaultIconRes() {
        return R.drawable.global_album_default;
    }

    /** The first row whose sort letter is c, or -1. */
    public int getPositionForSection(char c) {
        // A linear scan that compares first letters without regard to case: for c='b' and rows
        // sorted "apple", "Beta", it returns 1. Rows with a null or empty getSortLatters are
        // skipped.
        for (int i = 0; i < getCount(); i++) {
            String letters = albumList.get(i).getSortLatters();
            if (letters != null && letters.length() > 0 && Character.toUpperCase(letters.charAt(0)) == Character.toUpperCase(c)) {
                return i;
            }
        }
        return -1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemMenuListener(OnItemMenuListener listener) {
        this.menuListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as 0, which also ends getPositionForSection's loop at once.
        return albumList == null ? 0 : albumList.size();
    }

    @Override
    public Object getItem(int position) {
        return albumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tunein_mystation, null);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.bar_cover);
        TextView title = (TextView) convertView.findViewById(R.id.bar_title);
        ImageView more = (ImageView) convertView.findViewById(R.id.vmore);
        AlbumInfo album = albumList.get(position);
        title.setText(rowTitle(album, tabType));
        // Selection wins over loading: the selected row stays highlighted even while the others
        // are greyed.
        title.setTextColor(position == selectedIndex ? ThemeColors.highlightTextColor
                : loading ? ThemeColors.secondaryTextColor : ThemeColors.primaryTextColor);
        // The background is set on every bind so recycled rows all share the theme colour.
        convertView.setBackgroundColor(ThemeColors.backgroundColor);
        // While scrolling only the default drawable is shown, which skips image loads for rows
        // that fly past; the covers load when the list is rebound after scrolling stops.
        if (scrolling) {
            cover.setImageResource(getDefaultIconRes());
        } else {
            GlideMgtUtil.loadStringRes(context, cover, album.albumArtURI, GlideMgtUtil.defConfig, null);
        }
        // Both handlers are set again on each bind so the recycled row reports its current
        // position with the list at tap time.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onItemMenu(position, albumList);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position, albumList);
                }
            }
        });
        return convertView;
    }

    /** The text of a row: the title, artist, album or folder name by tab. */
    static String rowTitle(AlbumInfo album, int tabType) {
        switch (tabType) {
            case 1:
                return album.artist;
            case 2:
                return album.album;
            case 3:
                // On the folders tab only LocalMusicAlbumInfo has a folder name; any other
                // AlbumInfo falls back to its title.
                return album instanceof LocalMusicAlbumInfo ? ((LocalMusicAlbumInfo) album).folderName : album.title;
            // Tab 0 and any unknown tab value show the title.
            default:
                return album.title;
        }
    }
}
