/*
 * Binds an announcer's album list, showing each album's title and middle-sized cover. Clicks are
 * passed to a listener together with the position and the list. A scrolled flag, set from outside,
 * switches the cover to a fixed placeholder so that no image request is made while the flag is
 * true; the title is still set. Only album entries get a title and cover.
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
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an announcer's albums; a click hands the position and the list to the listener.
 */
public class XmlyNewAlbumAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position, List<XmlyNewBaseItem> data);
    }

    private Context context;
    /**
     * Starts empty; setItems may store null, which getCount counts as zero rows.
     */
    private List<XmlyNewBaseItem> items = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * False by default, so covers are requested until the page reports a scroll.
     */
    private boolean scrolled = false;

    public XmlyNewAlbumAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<XmlyNewBaseItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** While the list scrolls, covers are not loaded (the page loads the visible ones when idle). */
    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }

    /**
     * The drawable shown in place of a cover while scrolled is true.
     */
    public int getPlaceholderResId() {
        return R.drawable.global_album_default;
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
        title.setTextColor(ThemeColors.primaryTextColor);
        convertView.setBackgroundColor(ThemeColors.backgroundColor);
        XmlyNewBaseItem item = items.get(position);
        // The more button is hidden on every row of this list.
        more.setVisibility(View.GONE);
        if (item instanceof XmlyNewAlbumListHotItem) {
            XmlyNewAlbumListHotItem album = (XmlyNewAlbumListHotItem) item;
            title.setText(album.album_title);
            // With scrolled true, the cover is set straight to the placeholder. A fast fling
            // therefore binds many rows without handing any cover_url_middle to GlideMgtUtil.
            if (scrolled) {
                cover.setImageResource(getPlaceholderResId());
            } else {
                GlideMgtUtil.loadStringRes(context, cover, album.cover_url_middle, GlideMgtUtil.defConfig, null);
            }
        }
        // The list passed on is read from the field at click time, so it is the one setItems
        // stored last; the position is the one captured at this bind.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, items);
                }
            }
        });
        return convertView;
    }
}
