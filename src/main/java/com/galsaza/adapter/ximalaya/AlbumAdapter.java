/*
 * Binds one list of search results whose rows may be albums, announcers or tracks, and picks the
 * title and image field by each item's runtime type. The search type set by setSearchType only
 * decides whether the more button shows; it does not filter the items. A row click and a
 * more-button click both hand their listener the position together with the adapter's own list.
 * The receiver can therefore index into that list or use neighbouring entries.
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
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a search result: albums (search type 0), announcers (1) or tracks (2); a click and the more button hand the position and the list on.
 */
public class AlbumAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position, List<XmlyNewBaseItem> tracks);
    }

    public interface OnItemMenuListener {
        void onItemMenu(int position, List<XmlyNewBaseItem> tracks);
    }

    private Context context;
    /**
     * Starts empty, but setItems may store null, in which case getCount reports zero rows.
     */
    private List<XmlyNewBaseItem> items = new ArrayList<>();
    private OnItemClickListener clickListener;
    private OnItemMenuListener menuListener;
    /**
     * Defaults to 0, so the more button stays hidden until the type is set to 2.
     */
    private int searchType = 0;

    public AlbumAdapter(Context context) {
        this.context = context;
    }

    public List<XmlyNewBaseItem> getItems() {
        return items;
    }

    public void setItems(List<XmlyNewBaseItem> items) {
        this.items = items;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemMenuListener(OnItemMenuListener listener) {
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
        // The id is just the position in the current list.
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
        // Stays null when the item is none of the three known types, and that null is what gets
        // passed on for the cover.
        String image = null;
        if (item instanceof XmlyNewAlbumListHotItem) {
            title.setText(((XmlyNewAlbumListHotItem) item).album_title);
            image = ((XmlyNewAlbumListHotItem) item).cover_url_small;
        } else if (item instanceof XmlyNewZhuboAnnouncersItemInfo) {
            title.setText(((XmlyNewZhuboAnnouncersItemInfo) item).nickname);
            image = ((XmlyNewZhuboAnnouncersItemInfo) item).avatar_url;
        } else if (item instanceof XmlyNewAlbumListDetailItem) {
            title.setText(((XmlyNewAlbumListDetailItem) item).track_title);
            image = ((XmlyNewAlbumListDetailItem) item).cover_url_small;
        }
        // Called on every bind with whichever URL the branch above chose, for any search type.
        GlideMgtUtil.loadStringRes(context, cover, image, GlideMgtUtil.defConfig, null);
        // Only tracks have a song menu.
        more.setVisibility(searchType == 2 ? View.VISIBLE : View.GONE);
        // The listener gets the position and the whole list rather than one item. The list is read
        // from the field at click time, so it is whatever setItems stored last.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onItemMenu(position, items);
                }
            }
        });
        // Like the menu button, a row click passes the current list reference and the captured
        // position; with no listener set, nothing happens.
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
