/*
 * Supplies a list view with one row per AlbumInfo from a local music search: each row shows a
 * title built by AlbumAdapter.rowTitle for the current search type, a cover and an optional more
 * button. The owner sets the list, the search type, the scrolling flag and the listeners, then the
 * list calls getCount and getView. Clicks report back the position and the same list instance.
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

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a search of the phone's music by type (0 songs, 1 artists, 2 albums); a click hands on
 * the position, the search type and the list, the more button the position and the list.
 */
public class AlbumInfoAdapter2 extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int index, int searchType, List<AlbumInfo> list);
    }

    public interface OnMoreClickListener {
        void onMoreClick(int index, List<AlbumInfo> list);
    }

    private Context context;
    /**
     * Held by reference, not copied: setAlbumList swaps in the caller's list, and getAlbumList and
     * both listeners hand that same instance back out.
     */
    private List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
    private OnItemClickListener clickListener;
    private OnMoreClickListener moreListener;
    /**
     * While true, getView shows the default drawable instead of starting an image load; rows drawn
     * then keep that placeholder until getView runs for them again.
     */
    private boolean scrolling = false;
    private int searchType = 0;
    private boolean moreEnabled = true;

    public AlbumInfoAdapter2(Context context) {
        this.context = context;
    }

    public List<AlbumInfo> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(List<AlbumInfo> albumList) {
        this.albumList = albumList;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    /** Whether the rows show their more button. */
    public void setMoreEnabled(boolean moreEnabled) {
        this.moreEnabled = moreEnabled;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public int getDefaultIconRes() {
        return R.drawable.global_album_default;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreListener = listener;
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
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every part of it below is set again on each call to
        // clear what the previous position left.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tunein_mystation, null);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.bar_cover);
        TextView title = (TextView) convertView.findViewById(R.id.bar_title);
        ImageView more = (ImageView) convertView.findViewById(R.id.vmore);
        AlbumInfo album = albumList.get(position);
        title.setText(AlbumAdapter.rowTitle(album, searchType));
        title.setTextColor(ThemeColors.primaryTextColor);
        convertView.setBackgroundColor(ThemeColors.backgroundColor);
        if (scrolling) {
            cover.setImageResource(getDefaultIconRes());
        } else {
            GlideMgtUtil.loadStringRes(context, cover, album.albumArtURI, GlideMgtUtil.defConfig, null);
        }
        more.setVisibility(moreEnabled ? View.VISIBLE : View.GONE);
        // The listeners and the list are read when the button is clicked, not when the row is
        // drawn; a listener set later still gets the click, and a list swapped in meanwhile is the
        // one passed with the old position.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null) {
                    moreListener.onMoreClick(position, albumList);
                }
            }
        });
        // searchType is also read at click time, so it can differ from the type the title was
        // built with if setSearchType ran after drawing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position, searchType, albumList);
                }
            }
        });
        return convertView;
    }
}
