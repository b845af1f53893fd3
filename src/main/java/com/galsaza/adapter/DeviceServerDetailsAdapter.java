/*
 * Shows a media server's children as an ArrayAdapter of MediaNode with two row kinds: containers
 * get a title-only layout, and items get a cover, title and creator. Declaring two view types lets
 * the ListView pass each builder only convertViews of its own kind, so the holder cast stays
 * valid. An item is highlighted when its first non-blank resource URI equals the DLNA track URI of
 * the selected device. Cover art is loaded through Glide from the DIDL album art URI.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MediaNode;

import config.ThemeColors;

import java.util.List;

import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;
import org.lanvalia.mediaserver.didl.DidlUtils;

public class DeviceServerDetailsAdapter extends ArrayAdapter<MediaNode> {

    private enum ViewType {
        TYPE_CONTAINER, TYPE_CONTENT
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of ordinals returned by getItemViewType, here 2.
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isContainer() ? ViewType.TYPE_CONTAINER
                .ordinal() : ViewType.TYPE_CONTENT.ordinal();
    }

    public DeviceServerDetailsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaNode node = getItem(position);

        // Turns the ordinal back into the enum, so 0 picks the container builder and 1 the content
        // builder.
        ViewType type = ViewType.values()[getItemViewType(position)];
        return type == ViewType.TYPE_CONTAINER ? buildContainerView(node, position, convertView, parent)
                : buildContentView(node, position, convertView, parent);
    }

    /**
     * The container holder fills only titleView. bindItem takes its container branch, so coverView
     * and subtitleView are never touched here.
     */
    public View buildContainerView(MediaNode node, final int position, View view, ViewGroup viewGroup) {
        ServerDetailViewHolder cxtHolder;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_media_server_detail_container, null);
            cxtHolder = new ServerDetailViewHolder();
            cxtHolder.titleView = (TextView) view.findViewById(R.id.vsong_name);
            view.setTag(cxtHolder);
        } else {
            cxtHolder = (ServerDetailViewHolder) view.getTag();
        }
        // Containers are never highlighted, so the colour is simply reset for recycled rows.
        cxtHolder.titleView.setTextColor(ThemeColors.textNormal);
        bindItem(node, cxtHolder);
        return view;
    }

    public View buildContentView(MediaNode node, final int position, View view, ViewGroup parent) {
        ServerDetailViewHolder cxtHolder;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_media_server_detail_cxt, null);
            cxtHolder = new ServerDetailViewHolder();
            cxtHolder.coverView = (ImageView) view.findViewById(R.id.vsong_img);
            cxtHolder.titleView = (TextView) view.findViewById(R.id.vsong_name);
            cxtHolder.subtitleView = (TextView) view.findViewById(R.id.vsong_singername);
            view.setTag(cxtHolder);
        } else {
            cxtHolder = (ServerDetailViewHolder) view.getTag();
        }
        if (this.isCurrentlyPlaying(node)) {
            cxtHolder.titleView.setTextColor(ThemeColors.textHighlight);
        } else {
            cxtHolder.titleView.setTextColor(ThemeColors.textNormal);
        }

        bindItem(node, cxtHolder);
        return view;
    }

    /**
     * The isContainer test must agree with getItemViewType; otherwise a content holder or
     * container holder would meet the wrong branch.
     */
    private void bindItem(MediaNode node, ServerDetailViewHolder cxtHolder) {
        if (node.isContainer()) {
            cxtHolder.titleView.setText(node.asContainer().getTitle());
        } else {
            cxtHolder.titleView.setText(node.asItem().getTitle());
            cxtHolder.subtitleView.setText(node.asItem().getCreator());
            // Covers are requested at the width_60 dimension, square, with global_images as
            // placeholder and error image.
            int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen
                    .width_60);
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.global_images)
                    .setErrorResId(R.drawable.global_images)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setSize(new ImageLoadConfig.OverrideSize(size, size))
                    .build();
            GlideMgtUtil.loadStringRes(getContext(), cxtHolder.coverView, DidlUtils.getAlbumArtUri(node.asItem()), config, null);
        }
    }

    private boolean isCurrentlyPlaying(MediaNode node) {
        final DeviceItem item = WAApplication.instance.selectedDevice;
        if (item != null) {
            final String uri = item.devInfoExt.getDlnaTrackURI();
            final Item i = node.asItem();
            if (i != null) {
                List<Res> res = i.getResources();
                String resUri = null;
                // first non-blank resource URI of the item
                for (Res r : res) {
                    String value = r.getValue();
                    if (value != null && value.trim().length() > 0) {
                        resUri = value;
                        break;
                    }
                }
                if (resUri != null && uri != null && resUri.length() > 0
                        && resUri.equals(uri)) {
                    return true;
                }
            }
        }
        return false;
    }

    private class ServerDetailViewHolder {
        public ImageView coverView;
        public TextView subtitleView;
        public TextView titleView;
    }

}
