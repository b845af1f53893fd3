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

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the phone's music by tab (0 songs, 1 artists, 2 albums, 3 folders). A row click hands
 * the position and the list to the menu listener (play or open), the option button to the click
 * listener (song options). While the list scrolls, and once the user has scrolled before the
 * reset position, covers are not loaded; a "loading more" flag greys the list while the next page loads.
 */
public class AlbumListAdapter extends BaseAdapter {

    public interface AlbumItemClickListener {
        void onItemClick(int index, List<AlbumInfo> items);
    }

    public interface AlbumItemMenuListener {
        void onItemMenuClick(int index, List<AlbumInfo> items);
    }

    /** Set once the user has touched the list. */
    public boolean userScrolled = false;

    private Context context;
    /**
     * Starts empty so getCount and getView work before setAlbumList; setAlbumList(null) makes
     * getCount 0.
     */
    private List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
    private AlbumItemClickListener clickListener;
    private AlbumItemMenuListener menuListener;
    private boolean loadingMore = false;
    private int tabType = 0;
    /**
     * First position whose cover still loads after the user has scrolled; set only by
     * resetPosition.
     */
    private int loadFrom = 0;
    private boolean scrolling = false;

    public AlbumListAdapter(Context context) {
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

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /** While the list scrolls, covers are not loaded. */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public int getDefaultIconRes() {
        return R.drawable.global_album_default;
    }

    /** Forgets the user's scrolling: covers load again for every row from position on. */
    public void resetPosition(int position) {
        userScrolled = false;
        loadFrom = position;
    }

    /** The first row whose sort letter is c, or -1. */
    public int getPositionForSection(char c) {
        // Scans in list order and returns the first match, ignoring case: 'b' finds a row whose
        // sort letters begin with "B". Rows with null or empty sort letters are skipped.
        for (int i = 0; i < getCount(); i++) {
            String letters = albumList.get(i).getSortLatters();
            if (letters != null && letters.length() > 0 && Character.toUpperCase(letters.charAt(0)) == Character.toUpperCase(c)) {
                return i;
            }
        }
        return -1;
    }

    public void setOnItemClickListener(AlbumItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemMenuListener(AlbumItemMenuListener listener) {
        this.menuListener = listener;
    }

    @Override
    public int getCount() {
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
        // Rows are recycled, so every per-row value below is set again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tunein_mystation, null);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.bar_cover);
        TextView title = (TextView) convertView.findViewById(R.id.bar_title);
        ImageView more = (ImageView) convertView.findViewById(R.id.vmore);
        AlbumInfo album = albumList.get(position);
        title.setText(AlbumAdapter.rowTitle(album, tabType));
        // Only shows after a redraw following setLoadingMore.
        title.setTextColor(loadingMore ? ThemeColors.secondaryTextColor : ThemeColors.primaryTextColor);
        convertView.setBackgroundColor(ThemeColors.backgroundColor);
        // Example: after resetPosition(40), then a touch setting userScrolled, rows 0–39 get the
        // default picture and rows from 40 load their covers. Nothing loads while scrolling is
        // true.
        if (!scrolling && (!userScrolled || position >= loadFrom)) {
            GlideMgtUtil.loadStringRes(context, cover, album.albumArtURI, GlideMgtUtil.defConfig, null);
        } else {
            cover.setImageResource(getDefaultIconRes());
        }
        // The option button goes to clickListener while the row goes to menuListener, so swapping
        // these changes which action each tap runs.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position, albumList);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onItemMenuClick(position, albumList);
                }
            }
        });
        return convertView;
    }
}
