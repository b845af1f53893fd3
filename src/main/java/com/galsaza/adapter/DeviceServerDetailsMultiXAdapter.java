/*
 * Lists the child nodes of a media server entry, showing container nodes and playable items with
 * two row layouts. getItemViewType maps each MediaNode to one of two view types, so a recycled row
 * always comes from a node of the same kind and its ViewHolder tag has the fields that kind needs.
 * getView sends each position to getContainerView or getContentView; both fill text through
 * bindViewHolder and attach click listeners. Content rows also load artwork and highlight the item
 * whose resource URI matches the selected device's current DLNA track.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MediaNode;

import config.ThemeColors;

import java.util.Iterator;

import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;
import org.lanvalia.mediaserver.didl.DidlUtils;

public class DeviceServerDetailsMultiXAdapter extends ArrayAdapter<MediaNode> {
    /**
     * Public and also set through setItemClickListener; it is checked when a row is bound, so a
     * row bound while it is null gets no click listener from that bind.
     */
    public ItemClickListener itemClickListener = null;
    /**
     * Read only when the more button is clicked, so it may be set after rows are drawn.
     */
    MoreClickListener moreListener;

    private enum ViewType
    {
        TYPE_CONTAINER,
        TYPE_CONTENT
    }

    @Override
    public int getViewTypeCount()
    {
        // Two view types, one per enum constant; the list view keeps a separate pool of recycled
        // rows for each.
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int pos)
    {
        // Ordinal 0 for containers and 1 for content items; getView turns the number back into the
        // enum.
        return (getItem(pos).isContainer())? ViewType.TYPE_CONTAINER.ordinal(): ViewType.TYPE_CONTENT.ordinal();
    }

    public DeviceServerDetailsMultiXAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MediaNode node = getItem(position);
        if(ViewType.values()[getItemViewType(position)] == ViewType.TYPE_CONTAINER) {
            return getContainerView(node, position, convertView, parent);
        } else {
            return getContentView(node, position, convertView, parent);
        }
    }

    public View getContainerView(final MediaNode node, final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A recycled view here always came from a container row, so its tag is a ViewHolder with
        // only title set.
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_media_server_detail_container, null);
            vh = new ViewHolder();
            vh.title = (TextView) convertView.findViewById(R.id.vsong_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.title.setTextColor(ThemeColors.textColor);
        bindViewHolder(node, vh);

        if(itemClickListener != null) {
            // A new listener is attached on every bind, so a click reports the node and position
            // of this bind rather than those the view showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position, node);
                }
            });
        }

        return convertView;
    }

    public View getContentView(final MediaNode node, final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_media_server_detail_cxt, null);
            vh = new ViewHolder();
            vh.moreButton = (ImageView) convertView.findViewById(R.id.vmore);
            vh.artwork = (ImageView) convertView.findViewById(R.id.vsong_img);
            vh.title = (TextView) convertView.findViewById(R.id.vsong_name);
            vh.subtitle = (TextView) convertView.findViewById(R.id.vsong_singername);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, including the reset to textColor, so a recycled row does not keep an
        // earlier highlight.
        if(isCurrentTrack(node)) {
            vh.title.setTextColor(ThemeColors.selectedTextColor);
        } else {
            vh.title.setTextColor(ThemeColors.textColor);
        }

        bindViewHolder(node, vh);

        // moreButton is null when findViewById finds no vmore view; the click checks moreListener
        // at click time.
        if(vh.moreButton != null) {
            vh.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(moreListener != null) {
                        moreListener.onMoreClick(position, node);
                    }
                }
            });
        }

        if(itemClickListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position, node);
                }
            });
        }

        return convertView;
    }

    private void bindViewHolder(MediaNode node, ViewHolder vh) {
        // Container rows hold no moreButton, so the null check skips it and only the title is set.
        if(node.isContainer()) {
            if(vh.moreButton != null) {
                vh.moreButton.setVisibility(View.GONE);
            }
            vh.title.setText(node.asContainer().getTitle());
        } else {
            // The button stays GONE, but its icon is still tinted from textColor and accentColor
            // and the button is enabled.
            if(vh.moreButton != null) {
                vh.moreButton.setVisibility(View.GONE);

                Drawable moreIcon = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more);
                moreIcon = SkinHelper.mutateDrawable(moreIcon);
                ColorStateList colors = SkinHelper.createPressedColorList(ThemeColors.textColor,
                        ThemeColors.accentColor);
                moreIcon = SkinHelper.tintDrawableWithList(moreIcon, colors);
                vh.moreButton.setImageDrawable(moreIcon);
                vh.moreButton.setEnabled(true);
            }
            vh.title.setText(node.asItem().getTitle());
            vh.subtitle.setText(node.asItem().getCreator());
            // Artwork is requested as a bitmap, width_60 pixels on both sides, with global_images
            // as placeholder and error image, memory cache allowed and disk caching of the source.
            int width = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
            ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(width, width);
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                                    .setSkipMemoryCache(false)
                                    .setAsBitmap(true)
                                    .setPlaceHolderResId(R.drawable.global_images)
                                    .setErrorResId(R.drawable.global_images)
                                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                                    .setSize(overrideSize)
                                    .build();
            GlideMgtUtil.loadStringRes(getContext(), vh.artwork,
                    DidlUtils.getAlbumArtUri(node.asItem()), config, null);
        }
    }

    /**
     * Finds the first resource whose value is neither null nor blank and compares it,
     * case-sensitively, with the selected device's DLNA track URI. Example: resources with values
     * "  " and "B" give "B", which matches only a track URI of exactly "B". Returns false when no
     * device is selected, the node is not an item, or no resource has a usable value.
     */
    private boolean isCurrentTrack(MediaNode node) {
        String currentTrackURI = null, uri = null;
        boolean foundIt = false;
        DeviceItem dev = WAApplication.instance.selectedDevice;
        if(dev != null) {
            currentTrackURI = dev.devInfoExt.getDlnaTrackURI();
            Item item = node.asItem();
            if(item != null) {
                // Only the first non-blank resource URI is compared
                Iterator<Res> iterator = item.getResources().iterator();
                while (iterator.hasNext()) {
                    uri = iterator.next().getValue();
                    if(uri != null && uri.trim().length() != 0) {
                        break;
                    }
                    // Cleared so that a loop ending on blank values leaves uri null and the check
                    // below fails.
                    uri = null;
                }

                if (uri != null && currentTrackURI != null && uri.length() > 0 && uri.equals(currentTrackURI)) {
                    foundIt = true;
                }
            }
        }

        return foundIt;
    }

    /**
     * Takes effect for rows bound after the call.
     */
    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setMoreClickListener(MoreClickListener listener) {
        moreListener = listener;
    }

    /**
     * Shared by both layouts: container rows fill only title, content rows fill all four fields.
     */
    private class ViewHolder {
        TextView title, subtitle;
        ImageView artwork;
        ImageView moreButton;
    }

    public interface ItemClickListener {
        void onItemClick(int position, MediaNode node);
    }

    public interface MoreClickListener {
        void onMoreClick(int position, MediaNode node);
    }
}
