/*
 * Lists AlbumInfo rows for several music sources, choosing one of three row layouts by
 * ViewDisplayType and reporting row and more-icon clicks through listeners that receive the full
 * list. DisPlayLocalType turns local rows into artist or album summaries with a disabled more
 * icon. Rows matching the selected device's current title, album and artist are highlighted.
 * loadAlbumArtUris fills albumArtURI by matching each playUri file name against keys from
 * AlbumCache templates. setAlbums stores the list without refreshing, so callers notify the list
 * themselves.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumCache;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.ViewUtils;
import com.galsaza.utils.WifiInfoUtils;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 专辑的Item的适配器
 */
public class AlbumInfoAdapter extends BaseIconAdapter {
    Context context;
    List<AlbumInfo> albums = new ArrayList<AlbumInfo>();

    OnMoreClickListener moreClickListener;
    OnItemClickListener itemClickListener;
    Handler handler = new Handler();
    /**
     * Read only when a row is first inflated. Changing it later leaves recycled rows in their old
     * layout.
     */
    ViewDisplayType displayType = ViewDisplayType.TYPE_LOCAL_PHONE;
    ViewMoreType viewMoreType = ViewMoreType.TYPE_VISIBLE;

    /**
     * Null by default, so rows take the final branch below with an enabled, tinted more icon.
     */
    DisPlayLocalType displayLocalType;

    /**
     * 创建Album适配器
     *
     * @param c 目标上下文
     */
    public AlbumInfoAdapter(Context c) {
        this.context = c;
    }

    /**
     * 获取数据源总数
     */
    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    /**
     * 根据数据源索引获取适配器Item
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取专辑控件展示视图
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AlbumInfoViewHolder holder;
        if (convertView == null) {
            holder = new AlbumInfoViewHolder();
            View albumInfoItemlayout = null;
            LayoutInflater inflater = LayoutInflater.from(context);
            // Only the local-phone layout binds a cover, and only the TTPOD layout binds a
            // duration view. The other holder fields stay null and are null-checked before use
            // below.
            if (displayType == ViewDisplayType.TYPE_LOCAL_PHONE) {
                albumInfoItemlayout = inflater.inflate(R.layout.item_msc_search, null);
                holder.cover = (ImageView) albumInfoItemlayout.findViewById(R.id.vsong_img);
            } else if (displayType == ViewDisplayType.TYPE_TTPOD) {
                albumInfoItemlayout = inflater.inflate(R.layout.item_msc_search_ttpod, null);
                holder.durationView = (TextView) albumInfoItemlayout.findViewById(R.id.vsong_duration);
            } else {
                albumInfoItemlayout = inflater.inflate(R.layout.item_msc_search_third, null);
            }
            // These three ids are looked up in every layout, and the code below uses them without
            // null checks.
            holder.moreIcon = (ImageView) albumInfoItemlayout.findViewById(R.id.vmore);
            holder.artistView = (TextView) albumInfoItemlayout.findViewById(R.id.vsong_singername);
            holder.titleView = (TextView) albumInfoItemlayout.findViewById(R.id.vsong_name);
            holder.itemView = albumInfoItemlayout;
            convertView = holder.itemView;
            convertView.setTag(holder);
            // The style is applied once, at inflation; recycled rows keep it.
            ViewUtils.applyStyle((ViewGroup) convertView);
        } else {
            holder = (AlbumInfoViewHolder) convertView.getTag();
        }

        final AlbumInfo item = albums.get(position);
        holder.titleView.setText(item.title);
        String artist = item.artist;
        // artist must be non-null. A case-insensitive "tunein" artist is shown in mainland China
        // as the skin string content_TuneIn.
        if (artist.equalsIgnoreCase("tunein") && DeviceUtils.isChineseMainland()) {
            artist = SkinHelper.lookupString("content_TuneIn");
        }

        holder.artistView.setText(artist);
        if (viewMoreType == ViewMoreType.TYPE_VISIBLE)
            holder.moreIcon.setVisibility(View.VISIBLE);
        else
            holder.moreIcon.setVisibility(View.INVISIBLE);

        if (displayType == ViewDisplayType.TYPE_TTPOD) {
            // 高品质标识
            if (holder.titleView != null && item.bitrate >= 128) {
                Drawable drawableRight = context.getResources().getDrawable(R.drawable.icon_music_hq);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                holder.titleView.setCompoundDrawables(null, null, drawableRight, null);// 画在右边
            } else {
                holder.titleView.setCompoundDrawables(null, null, null, null);
            }
        }

        if (holder.cover != null) {
            // Covers are requested at the width_100 dimension in both directions, with
            // global_images as placeholder and error image.
            int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_100);

            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.global_images)
                    .setErrorResId(R.drawable.global_images)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setSize(new ImageLoadConfig.OverrideSize(size, size))
                    .build();
            GlideMgtUtil.loadStringRes(context, holder.cover, item.albumArtURI, config, null);
        }

        if (holder.durationView != null)
            holder.durationView.setText(org.teleal.cling.model.ModelUtil.toTimeString(item.duration / 1000L));

        // Singer mode shows the artist as the title and the song count as the subtitle, e.g. "12".
        // Visibility of the more icon still follows viewMoreType.
        if (displayLocalType == DisPlayLocalType.TYPE_SINGER) {
            holder.titleView.setText(albums.get(position).artist);
            holder.artistView.setText(albums.get(position).songCount + "");
            holder.moreIcon.setImageResource(R.drawable.select_icon_menu_local_more);
            holder.moreIcon.setEnabled(false);
        } else if (displayLocalType == DisPlayLocalType.TYPE_SPECIAL) {
            holder.titleView.setText(albums.get(position).album);
            holder.artistView.setText(albums.get(position).artist);
            holder.moreIcon.setImageResource(R.drawable.select_icon_menu_local_more);
            holder.moreIcon.setEnabled(false);
        } else {
            holder.moreIcon.setEnabled(true);
            Drawable drawable = SkinHelper.mutateDrawable(context.getResources().getDrawable(R.drawable.select_icon_search_more));
            drawable = SkinHelper.tintDrawableWithList(drawable, SkinHelper.createPressedColorList(ThemeColors.textNormal, ThemeColors.textPressed));
            holder.moreIcon.setImageDrawable(drawable);
            holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreClickListener != null)
                        moreClickListener.onMoreClick(position, getAlbums());
                }
            });
        }

        // A match needs title, album and artist all equal, and all three albumInfo fields must be
        // non-null. Non-matching rows reset background and title colour; a match only recolours
        // the title.
        if (WAApplication.instance.selectedDevice != null) {
            DeviceInfoExt info = WAApplication.instance.selectedDevice.devInfoExt;
            int color = ThemeColors.textHighlight;
            if (info.albumInfo.title.equals(item.title)
                    && info.albumInfo.album.equals(item.album)
                    && info.albumInfo.artist.equals(item.artist)) {
                holder.titleView.setTextColor(color);
            } else {
                holder.itemView.setBackgroundColor(ThemeColors.contentBackground);
                holder.titleView.setTextColor(ThemeColors.textNormal);
            }
        }

        // Set on every bind so the captured position follows the recycled row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position, getAlbums());
            }
        });

        return convertView;
    }

    class AlbumInfoViewHolder {
        ImageView cover;
        ImageView moreIcon;
        TextView titleView;
        TextView artistView;
        TextView durationView;
        View itemView;
    }

    /**
     * 获取专辑数据源
     */
    public List<AlbumInfo> getAlbums() {
        return albums;
    }

    /**
     * Both are filled by loadAlbumArtUris; keys holds albumArtMap's keys in keySet order.
     */
    Map<String, String> albumArtMap;
    String keys[];

    /**
     * 设置专辑数据源
     *
     * @param albums 设置的专辑数据源列表
     */
    public void setAlbums(List<AlbumInfo> albums) {
        // A null list is accepted, because getCount then reports 0.
        this.albums = albums;
    }

    /**
     * 加载专辑图片uri
     */
    public void loadAlbumArtUris() {
        albumArtMap = AlbumCache.getInstance().fillTemplates(
                WifiInfoUtils.getIpAddress(context));
        keys = albumArtMap.keySet().toArray(new String[0]);
        int count = getCount();
        for (int j = 0; j < count; j++) {
            AlbumInfo info = albums.get(j);
            String uri = info.playUri;
            uri = uri.substring(uri.lastIndexOf("/") + 1);
            boolean flag = false;
            String k = "";
            for (int i = 0; i < keys.length; i++) {
                k = keys[i];
                flag = k.contains(uri);
                if (flag)
                    break;
            }
            if (flag) {
                String val = albumArtMap.get(k);
                info.albumArtURI = val;
            }
        }
    }

    /**
     * item的更多按钮Click事件监听器
     */
    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener) {
        moreClickListener = onMoreClickListener;
    }

    /**
     * item的Click事件监听器
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    /**
     * item的Click事件监听器
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, List<AlbumInfo> albums);
    }

    /**
     * item的更多按钮Click事件监听器
     */
    public interface OnMoreClickListener {
        public void onMoreClick(int position, List<AlbumInfo> albums);
    }

    public void setDisplayType(ViewDisplayType displayType) {
        this.displayType = displayType;
    }


    public enum ViewDisplayType {
        TYPE_LOCAL_PHONE, TYPE_TTPOD, TYPE_THIRD
    }


    public void setViewMoreType(ViewMoreType viewMoreType) {
        this.viewMoreType = viewMoreType;
    }

    public enum ViewMoreType {
        TYPE_VISIBLE, TYPE_INVISIBLE
    }

    /**
     * 本地音乐的显示类型
     */

    public enum DisPlayLocalType {
        TYPE_MUSIC, TYPE_SINGER, TYPE_SPECIAL, TYPE_UNKNOWN
    }

}
