/*
 * Binds tracks to rows of the shared station layout and shows at most maxCount of them when
 * maxCount is positive. The setters only store state; each getView reads the current items, alarm
 * mode and listeners, and installs new click handlers that capture that row's position. A row tap
 * calls both TrackClickListener methods and a more-button tap calls all four TrackLoadListener
 * methods, so an implementer overrides only the ones it needs.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;

import config.ThemeColors;

import java.util.List;

/**
 * Short list of Tidal tracks on a home-page section: cover, title and artist, and a more button
 * (hidden in alarm mode). maxCount limits the rows.
 */
public class ListAdapter2 extends BaseAdapter {

    /**
     * A tap on a row. Callers implement the form they use; both are called with the position.
     */
    public interface TrackClickListener {
        default void onTrackClick(int position) {
        }

        default void onItemClick(int position) {
        }
    }

    /**
     * A tap on a row's more button, with the position and the whole list. Callers implement the
     * form they use; all are called.
     */
    public interface TrackLoadListener {
        default void onTracksLoaded(int position, List<TiDalTracksBaseItem> tracks) {
        }

        default void onShowOptions(int position, List<TiDalTracksBaseItem> tracks) {
        }

        default void onTrackMore(int position, List<TiDalTracksBaseItem> tracks) {
        }

        default void onShowMenu(int position, List<TiDalTracksBaseItem> tracks) {
        }
    }

    private Context context;
    private int maxCount;
    /**
     * Null until setItems or setData; getCount returns 0 then.
     */
    private List<TiDalTracksBaseItem> items;
    private boolean alarmMode = false;
    private TrackClickListener clickListener;
    private TrackLoadListener loadListener;

    public ListAdapter2(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }

    public void setItems(List<TiDalTracksBaseItem> items) {
        this.items = items;
    }

    public void setData(List<TiDalTracksBaseItem> items) {
        setItems(items);
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    /**
     * This method and setOnItemClickListener write the same field, so the later call replaces the
     * earlier one.
     */
    public void setTrackClickListener(TrackClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemClickListener(TrackClickListener listener) {
        this.clickListener = listener;
    }

    public void setTrackLoadListener(TrackLoadListener listener) {
        this.loadListener = listener;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        // A maxCount of 0 or less shows every item; otherwise the smaller count wins, so maxCount
        // 5 gives 5 rows for 8 items and 3 rows for 3 items.
        return maxCount > 0 ? Math.min(maxCount, items.size()) : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
        // The position is below getCount, so it always lies within items.
        TiDalTracksBaseItem item = items.get(position);
        // A null or empty artist adds nothing; otherwise " - " and the artist follow the title, as
        // in "Song - Band".
        String artist = item.artist == null || item.artist.length() == 0 ? "" : " - " + item.artist;
        title.setText(item.title + artist);
        title.setTextColor(ThemeColors.primaryTextColor);
        GlideMgtUtil.loadStringRes(context, cover, item.albumArtURI, GlideMgtUtil.defConfig, null);
        // Set on every bind so that a recycled row follows the current alarm mode.
        more.setVisibility(alarmMode ? View.GONE : View.VISIBLE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadListener != null) {
                    // items is read at tap time and passed whole, including entries past maxCount,
                    // with the tapped position; the four callbacks run in this order.
                    loadListener.onTracksLoaded(position, items);
                    loadListener.onShowOptions(position, items);
                    loadListener.onTrackMore(position, items);
                    loadListener.onShowMenu(position, items);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // onTrackClick runs before onItemClick, and both get the row's position.
                    clickListener.onTrackClick(position);
                    clickListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }
}
