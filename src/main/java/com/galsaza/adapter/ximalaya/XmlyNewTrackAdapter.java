/*
 * Binds album-track entries, each showing its title and cover, and reports two actions per row
 * with the position and the full list: a row click and a more-button click. Two flags set from
 * outside shape each row. Alarm mode hides the more button, and scrolling replaces the cover
 * request with a fixed default icon. getAlbumList returns the same list object the adapter binds
 * from.
 */
package com.galsaza.adapter.ximalaya;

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
 * Rows of an album's tracks; a click plays, the more button (hidden in alarm mode) opens the song menu.
 */
public class XmlyNewTrackAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position, List<AlbumInfo> albums);
    }

    public interface OnMoreClickListener {
        void onMoreClick(int position, List<AlbumInfo> albums);
    }

    private Context context;
    /**
     * Starts empty, but setAlbumList may store null, which getCount reports as zero rows.
     */
    private List<AlbumInfo> albumList = new ArrayList<>();
    private OnItemClickListener clickListener;
    private OnMoreClickListener moreListener;
    /**
     * False by default, so the more button shows unless alarm mode is switched on.
     */
    private boolean alarmMode = false;
    /**
     * False by default, so covers are requested from albumArtURI until scrolling is reported.
     */
    private boolean scrolling = false;

    public XmlyNewTrackAdapter(Context context) {
        this.context = context;
    }

    public List<AlbumInfo> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(List<AlbumInfo> albumList) {
        this.albumList = albumList;
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    /** While the list scrolls, covers are not loaded (the page loads the visible ones when idle). */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * The drawable set as the cover while scrolling is true.
     */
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
        title.setTextColor(ThemeColors.primaryTextColor);
        convertView.setBackgroundColor(ThemeColors.backgroundColor);
        AlbumInfo album = albumList.get(position);
        title.setText(album.title);
        // While scrolling, the default icon is set with no request; for example, a fling across
        // forty rows binds forty placeholders. Rows bound after scrolling ends get their
        // albumArtURI instead.
        if (scrolling) {
            cover.setImageResource(getDefaultIconRes());
        } else {
            GlideMgtUtil.loadStringRes(context, cover, album.albumArtURI, GlideMgtUtil.defConfig, null);
        }
        // Visibility is set on every bind, so a recycled row follows the current alarm mode.
        more.setVisibility(alarmMode ? View.GONE : View.VISIBLE);
        // The listener is attached even in alarm mode, but a button whose visibility is GONE
        // receives no taps.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null) {
                    moreListener.onMoreClick(position, albumList);
                }
            }
        });
        // Both listeners read albumList when the click happens, so they see the list last passed
        // to setAlbumList, together with the position captured at this bind.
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
}
