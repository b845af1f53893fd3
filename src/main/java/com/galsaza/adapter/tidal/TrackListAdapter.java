/*
 * Binds tracks to rows whose title, cover and more button follow a set of display flags, all read
 * again on each getView. Five listener slots each take any OnTrackClickListener. A row tap goes
 * only to the click slot and a long press only to the long-click slot. A more-button tap goes to
 * every distinct listener in the more, menu, load and click slots. For each event the adapter
 * calls every overload of that event, so an implementer overrides only the methods it cares about.
 * Setters just store values, and the list changes once the adapter is notified.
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

import java.util.ArrayList;
import java.util.List;

/**
 * List of Tidal tracks: optional index, cover and artist, and a more button (hidden in alarm mode,
 * edit mode or when turned off). maxCount limits the rows, -1 shows all.
 */
public class TrackListAdapter extends BaseAdapter {

    /**
     * Row events. The pages implement the forms they use; the adapter calls every form of an
     * event, so only the implemented ones act.
     */
    public interface OnTrackClickListener {
        /** A tap on a row. */
        default void onItemClick(int position) {
        }

        default void onTrackPlay(int position) {
        }

        default void onTrackClick(int position) {
        }

        default void onTrackClick(int position, List<TiDalTracksBaseItem> tracks) {
        }

        /** A tap on a row's more button. */
        default void onTrackMoreClick(int position, List<TiDalTracksBaseItem> tracks) {
        }

        default void onItemAction(int position, List<TiDalTracksBaseItem> tracks) {
        }

        default void onMoreClick(int position, List<TiDalTracksBaseItem> tracks) {
        }

        default void onTrackMenuClick(int position, List<TiDalTracksBaseItem> tracks) {
        }

        default void onTracksLoaded(int position, List<TiDalTracksBaseItem> tracks) {
        }

        /** A long press on a row. */
        default void onTrackLongClick(int position, List<TiDalTracksBaseItem> tracks) {
        }
    }

    /**
     * The sub-interfaces add no methods, so an instance of any of them can be passed to any
     * listener setter.
     */
    public interface OnTrackClickListener2 extends OnTrackClickListener {
    }

    public interface OnTrackLongClickListener extends OnTrackClickListener {
    }

    public interface OnTrackMenuClickListener extends OnTrackClickListener {
    }

    public interface OnTrackMoreClickListener extends OnTrackClickListener {
    }

    public interface TrackClickListener extends OnTrackClickListener {
    }

    public interface TrackLoadListener extends OnTrackClickListener {
    }

    private Context context;
    private int maxCount;
    /**
     * Null until setTracks, setItems or setData is called; getCount returns 0 then.
     */
    private List<TiDalTracksBaseItem> tracks;
    /**
     * The defaults are no index, artist shown, cover hidden, more button shown and menu enabled.
     */
    private boolean showIndex = false;
    private boolean showArtist = true;
    private boolean showCover = false;
    private boolean showMore = true;
    private boolean menuEnabled = true;
    private boolean alarmMode = false;
    private boolean editMode = false;
    private boolean busy = false;
    private boolean playing = false;
    /**
     * Some setters write the same slot: setOnTrackClickListener and setTrackClickListener both
     * write clickListener, and setOnTrackMoreClickListener and setOnMoreClickListener both write
     * moreListener, so the later call replaces the earlier one.
     */
    private OnTrackClickListener clickListener;
    private OnTrackClickListener moreListener;
    private OnTrackClickListener menuListener;
    private OnTrackClickListener loadListener;
    private OnTrackClickListener longClickListener;

    public TrackListAdapter(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }

    public void setTracks(List<TiDalTracksBaseItem> tracks) {
        this.tracks = tracks;
    }

    public List<TiDalTracksBaseItem> getTracks() {
        return tracks;
    }

    public void setItems(List<TiDalTracksBaseItem> tracks) {
        setTracks(tracks);
    }

    public List<TiDalTracksBaseItem> getItems() {
        return tracks;
    }

    public void setData(List<TiDalTracksBaseItem> tracks) {
        setTracks(tracks);
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }

    public void setShowArtist(boolean showArtist) {
        this.showArtist = showArtist;
    }

    public void setShowCover(boolean showCover) {
        this.showCover = showCover;
    }

    public void setShowTrackCover(boolean showCover) {
        setShowCover(showCover);
    }

    public void setShowMoreOptions(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShowMoreOption(boolean showMore) {
        setShowMoreOptions(showMore);
    }

    public void setShowMoreButton(boolean showMore) {
        setShowMoreOptions(showMore);
    }

    public void setMenuEnabled(boolean menuEnabled) {
        this.menuEnabled = menuEnabled;
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** While the list refreshes, covers are not loaded. */
    public void setRefreshing(boolean refreshing) {
        this.busy = refreshing;
    }

    /** While a play request is under way, rows ignore taps. */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setOnTrackClickListener(OnTrackClickListener listener) {
        this.clickListener = listener;
    }

    public void setTrackClickListener(OnTrackClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnTrackMoreClickListener(OnTrackClickListener listener) {
        this.moreListener = listener;
    }

    public void setOnMoreClickListener(OnTrackClickListener listener) {
        this.moreListener = listener;
    }

    public void setOnTrackMenuClickListener(OnTrackClickListener listener) {
        this.menuListener = listener;
    }

    public void setTrackLoadListener(OnTrackClickListener listener) {
        this.loadListener = listener;
    }

    public void setOnTrackLongClickListener(OnTrackClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public int getCount() {
        if (tracks == null) {
            return 0;
        }
        // A maxCount of 0 or less shows all tracks; otherwise the count is capped, so maxCount 10
        // with 25 tracks gives 10 rows.
        return maxCount > 0 ? Math.min(maxCount, tracks.size()) : tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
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
        TiDalTracksBaseItem track = tracks.get(position);

        StringBuilder text = new StringBuilder();
        if (showIndex) {
            // Numbering is one-based from the position, so with index and artist on, position 2
            // holding "Song" by "Band" reads "3. Song - Band"; a null or empty artist adds
            // nothing.
            text.append(position + 1).append(". ");
        }
        text.append(track.title);
        if (showArtist && track.artist != null && track.artist.length() > 0) {
            text.append(" - ").append(track.artist);
        }
        title.setText(text.toString());
        title.setTextColor(ThemeColors.primaryTextColor);

        // Set on every bind so that a recycled row never keeps another row's cover state.
        cover.setVisibility(showCover ? View.VISIBLE : View.GONE);
        if (showCover) {
            if (busy) {
                // Shows the bundled default album drawable instead of starting a Glide request
                // while busy.
                cover.setImageResource(R.drawable.global_album_default);
            } else {
                GlideMgtUtil.loadStringRes(context, cover, track.albumArtURI, GlideMgtUtil.defConfig, null);
            }
        }

        // All four conditions must hold; any one of the more option being off, the menu being
        // disabled, alarm mode or edit mode hides the button.
        boolean moreVisible = showMore && menuEnabled && !alarmMode && !editMode;
        more.setVisibility(moreVisible ? View.VISIBLE : View.GONE);
        // The handler is attached even when the button is hidden; a GONE view receives no taps.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each distinct listener gets all five more-button callbacks in this order. Each
                // call passes the row position and the tracks field as it is at tap time, which is
                // the whole list, not just the first maxCount.
                for (OnTrackClickListener listener : listeners()) {
                    listener.onTrackMoreClick(position, tracks);
                    listener.onItemAction(position, tracks);
                    listener.onMoreClick(position, tracks);
                    listener.onTrackMenuClick(position, tracks);
                    listener.onTracksLoaded(position, tracks);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While playing is set, a tap is ignored and none of the four row-tap callbacks
                // run.
                if (playing || clickListener == null) {
                    return;
                }
                // The callbacks run in this order: onItemClick, onTrackPlay, then both
                // onTrackClick overloads.
                clickListener.onItemClick(position);
                clickListener.onTrackPlay(position);
                clickListener.onTrackClick(position);
                clickListener.onTrackClick(position, tracks);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so the view may still treat
                // the press as a click; in alarm mode long presses are always ignored.
                if (longClickListener == null || alarmMode) {
                    return false;
                }
                longClickListener.onTrackLongClick(position, tracks);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return convertView;
    }

    /** The distinct listeners that may take a more-button tap. */
    private List<OnTrackClickListener> listeners() {
        List<OnTrackClickListener> list = new ArrayList<OnTrackClickListener>();
        // The order is more, menu, load, then click. contains compares with equals, so one object
        // set in several slots appears once, at its first slot's place, and is called once per
        // tap.
        for (OnTrackClickListener listener : new OnTrackClickListener[]{moreListener, menuListener, loadListener, clickListener}) {
            if (listener != null && !list.contains(listener)) {
                list.add(listener);
            }
        }
        return list;
    }
}
