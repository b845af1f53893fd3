/*
 * Binds search results to rows whose title format depends on the selected tab. The setters store
 * state that each getView reads, and each bind installs new click handlers that capture the row's
 * position. Both handlers pass the whole current items list, so the receiver can act on the full
 * result set.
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
 * Tidal search results of the selected tab (tracks, artists, albums or playlists). A row tap and
 * its more button give the row's index and the whole list; the more button is hidden in alarm
 * mode.
 */
public class SearchResultAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void onItemClick(int index, List<TiDalTracksBaseItem> items);
    }

    public interface ItemMenuListener {
        void onItemMenu(int index, List<TiDalTracksBaseItem> items);
    }

    private Context context;
    /**
     * Defaults to 0, so titles show without the artist until another tab is set.
     */
    private int tabIndex = 0;
    /**
     * Null until setItems; getCount returns 0 then.
     */
    private List<TiDalTracksBaseItem> items;
    private boolean alarmMode = false;
    private ItemClickListener clickListener;
    private ItemMenuListener menuListener;

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /**
     * Only stores the reference; the list redraws once the adapter is notified.
     */
    public void setItems(List<TiDalTracksBaseItem> items) {
        this.items = items;
    }

    public List<TiDalTracksBaseItem> getItems() {
        return items;
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemMenuListener(ItemMenuListener listener) {
        this.menuListener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
        TiDalTracksBaseItem item = items.get(position);
        // Tab 0 (artists) shows the name only; tracks (1), albums (2) and playlists (3) add the
        // artist.
        boolean withArtist = tabIndex != 0 && item.artist != null && item.artist.length() > 0;
        // On tab 1, a title "Song" with artist "Band" reads "Song - Band"; a null or empty artist
        // leaves the title alone on every tab.
        title.setText(withArtist ? item.title + " - " + item.artist : item.title);
        title.setTextColor(ThemeColors.primaryTextColor);
        GlideMgtUtil.loadStringRes(context, cover, item.albumArtURI, GlideMgtUtil.defConfig, null);
        // Set on every bind so that recycled rows follow the current alarm mode; the click handler
        // stays attached while the button is hidden.
        more.setVisibility(alarmMode ? View.GONE : View.VISIBLE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    // The items field is read when tapped, so this passes whatever list is set at
                    // that moment, not the one present at bind time.
                    menuListener.onItemMenu(position, items);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position, items);
                }
            }
        });
        return convertView;
    }
}
