/*
 * RecyclerView adapter that mixes section label rows and station rows in one list of ListEntry.
 * Each entry's viewType selects the layout in createItemViewHolder and the binding branch in
 * bindItemView. Types 0 and 2 become labels titled by skin strings. Any other type becomes a
 * station row with title, artist, artwork, a highlight for the playing station and a like button.
 * Row taps and like taps pass the entry to the two listeners. setItems sends no notification, so
 * the caller triggers the refresh.
 */
package com.galsaza.adapter.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartBaseItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.ListEntry;

import config.colors.ColorConfig;

import java.util.List;

public class MyStationAdapter extends RecyclerView.Adapter {

    /**
     * Used only as the Glide context for artwork loads.
     */
    private Context context = null;
    /**
     * Read in bindItemView, so a change applies only to rows bound afterwards.
     */
    protected boolean hideLikeButton = false;
    public OnLikeClickListener likeClickListener;
    public OnItemClickListener itemClickListener;
    /**
     * Null until the first setItems; getItemCount reports 0 until then.
     */
    private List<ListEntry> items;

    /**
     * Both listeners are stored as raw types and are called with the ListEntry of the tapped row.
     */
    public interface OnLikeClickListener<T> {
        void onLikeClick(T item);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    /**
     * One holder type serves both layouts; label rows are bound only through titleText, so the
     * other three views go unused for them.
     */
    public static class MyStationViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView descText;
        ImageView iconView;
        ImageView likeButton;

        public MyStationViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.vtitle);
            descText = view.findViewById(R.id.vdesc);
            iconView = view.findViewById(R.id.vicon);
            likeButton = view.findViewById(R.id.add2like);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((MyStationViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Delegates to bindViewHolderWithPayloads, which falls back to the framework default.
        bindViewHolderWithPayloads((MyStationViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The first call keeps the caller's list itself. Later calls clear and refill that same list,
     * which also empties the caller's original list. Passing the list that is already held keeps
     * it as it is. No change notification is sent here.
     */
    public void setItems(List<ListEntry> items) {
        if (this.items == null) {
            this.items = items;
        }else if (this.items != items) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    public MyStationAdapter(Context ct) {
        context = ct;
    }

    /**
     * Inflates without a parent, so the inflater does not apply the root layout params from the
     * XML.
     */
    public MyStationViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        // view types 0 and 2 are the section labels
        if (viewType == 0 || viewType == 2) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_iheartradio_mystation_label, null);
            MyStationViewHolder viewHolder = new MyStationViewHolder(v);

            return viewHolder;
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_iheartradio_mystation, null);
            MyStationViewHolder viewHolder = new MyStationViewHolder(v);

            return viewHolder;
        }
    }

    public ListEntry getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the entry, so the list decides each row's layout: 0 and 2
        // are labels, and every other value is a station.
        return items.get(position).viewType;
    }

    public void bindViewHolderWithPayloads(final MyStationViewHolder holder, int position, List<Object> payloads) {
        // The framework default for the payload overload calls onBindViewHolder(holder, position),
        // so every bind ends in bindItemView and the payloads never drive a partial update.
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Rebinds a recycled holder for the given position. Label rows set only their section text.
     * Station rows set the texts, the like-button visibility, the artwork, the title colour and
     * both tap handlers.
     */
    public void bindItemView(MyStationViewHolder holder, final int position) {
        int type = getItemViewType(position);

        if (type == 0) {
            holder.titleText.setText(SkinHelper.lookupString("iheartradio_Favorite_Stations"));
        } else if (type == 2) {
            holder.titleText.setText(SkinHelper.lookupString("iheartradio_Recent_Stations"));
        } else {
            final ListEntry item = items.get(position);
            String title = ((AlbumInfo) item.item).title;
            // A title or artist that is the literal text "null" is shown as empty.
            holder.titleText.setText(title.equals("null") ? "" : title);
            String artist = item.item.artist;
            holder.descText.setText(artist.equals("null") ? "" : artist);

            // INVISIBLE keeps the button's space, so the row layout does not shift when the button
            // is hidden.
            holder.likeButton.setVisibility(hideLikeButton ? View.INVISIBLE : View.VISIBLE);

            IHeartBaseItem favItem = null;
            IHeartRadioAlbumInfo albumInfo = item.item;

            // Artwork and highlight come from FavoriteItem when it is present, otherwise from
            // RecentItem. With neither, the icon and title colour stay as the holder's previous
            // binding left them.
            if (albumInfo.FavoriteItem != null) {
                favItem = albumInfo.FavoriteItem;
            } else if (albumInfo.RecentItem != null) {
                favItem = albumInfo.RecentItem;
            }

            if (favItem != null) {
                // The item's description string is used as the image URL.
                loadImage(holder.iconView, favItem.getDescription());

                if (favItem.isCurrentStation()) {
                    holder.titleText.setTextColor(ColorConfig.red);
                } else {
                    holder.titleText.setTextColor(ColorConfig.white100);
                }
            }

            // Both handlers capture the entry rather than the position, so a tap reports the
            // object bound to this row. The listener fields are checked at tap time, so listeners
            // set after binding still receive taps.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                }
            });

            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (likeClickListener != null) {
                        likeClickListener.onLikeClick(item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Unlike the base adapter's version, this loads against the stored context without checking
     * for an activity. It uses the same disk cache, placeholder and error drawable.
     */
    protected void loadImage(ImageView imageView, String url) {
        ImageLoadConfig builder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                .setPlaceHolderResId(R.drawable.global_album_default)
                .setErrorResId(R.drawable.global_album_default)
                .build();

        GlideMgtUtil.loadStringRes(context, imageView, url, builder, null);
    }

    public void setHideLikeButton(boolean hideLikeButton) {
        this.hideLikeButton = hideLikeButton;
    }

    public void setLikeClickListener(OnLikeClickListener likeClickListener) {
        this.likeClickListener = likeClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
