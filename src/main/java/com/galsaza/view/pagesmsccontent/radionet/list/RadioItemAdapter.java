/*
 * Binds radio stations, podcasts and episodes to list rows. Each row uses either an episode layout
 * or a general layout, depending on its item. getView fills a row from a RadioItem and marks the
 * item the selected device is playing. When station fields are empty, it also asks RadioNetApi for
 * now-playing or station info. Those callbacks rewrite the visible row's subtitle directly through
 * updateSubtitle instead of rebinding the list. Taps on the more button go to the
 * ItemClickListener along with the position and the whole item list.
 */
package com.galsaza.view.pagesmsccontent.radionet.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

public class RadioItemAdapter extends BaseListAdapter {
    /**
     * When true, getView skips loading icons; setItems sets it back to false for every new list.
     */
    public boolean imagesPaused = false;
    private Context context = null;
    private List<RadioItem> items = new ArrayList<>();
    /**
     * -1 means no limit in getCount; the constructor always stores -1, so every item in the list
     * is counted.
     */
    private int maxCount = 0;
    /**
     * Shared by all rows for the background now-playing and station-info requests.
     */
    RadioNetApi radioLoader;

    private ItemClickListener listener;

    public RadioItemAdapter(Context c, int maxCount) {
        this.context = c;
        this.maxCount = -1;

        radioLoader = new RadioNetApi();
    }

    /**
     * Stores the given list reference as is and does not notify the list view itself.
     */
    public void setItems(List<RadioItem> items) {
        this.items = items;
        imagesPaused = false;
    }

    public void setLimit(int limit) {
    }

    public List<RadioItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; with a limit the count is capped, e.g. limit 5 with 8
        // items gives 5, with 3 items gives 3.
        int ret = 0;
        if (maxCount == -1) {
            ret = items != null ? items.size() : 0;
        } else {
            if (items != null) {
                ret = items.size() >= maxCount ? maxCount
                        : items.size();
            }
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the RadioItem at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final RadioItem item = items.get(position);
        // A recycled row is reused only when its type matches the item, and a holder with a
        // durationStrView marks an episode row.
        if (convertView == null
                || item.dataType.equals(RadioCategory.TYPE_EPISODE)
                != (((ViewHolder) convertView.getTag()).durationStrView != null)) {
            holder = new ViewHolder();
            // The layout is chosen when a row is inflated. A recycled view of the other type is
            // inflated again, so episodes always get a durationStrView.
            if (item.dataType.equals(RadioCategory.TYPE_EPISODE)) {
                convertView = LayoutInflater.from(context).
                        inflate(R.layout.item_radiode_list_episodes, null);
                holder.durationStrView = (TextView) convertView.findViewById(R.id.vsong_durationstr);
            } else {
                convertView = LayoutInflater.from(context).
                        inflate(R.layout.item_radiode_list, null);
            }
            holder.moreButton = (ImageButton) convertView
                    .findViewById(R.id.vmore);
            holder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.vsong_name);
            holder.singerView = (TextView) convertView
                    .findViewById(R.id.vsong_singername);
            holder.paramView = (TextView) convertView.findViewById(R.id.parameter);
            holder.durationView = (TextView) convertView.findViewById(R.id.vsong_duration);
            holder.rootView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item.dataType.equals(RadioCategory.TYPE_EPISODE)) {
            holder.iconView.setVisibility(View.GONE);
            holder.nameView.setText(item.title);
            holder.paramView.setText(item.desc);
            // publish_time must be at least 16 characters long or substring throws; the characters
            // at indices 4 to 15 are shown.
            holder.singerView.setText(item.publish_time.substring(4, 16));
            holder.durationStrView.setText(item.durationstr);
            // isCustomHeight lets the episode description wrap over several lines; otherwise it is
            // kept to one line.
            if (item.isCustomHeight) {
                holder.paramView.setSingleLine(false);
            } else {
                holder.paramView.setSingleLine(true);
            }
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.nameView.setText(item.title);
            // Here the genre text is set only when bitrate, country and genres are all present;
            // updateSubtitle later writes the full bitrate kbps, country, genres subtitle.
            if (!TextUtils.isEmpty(item.bitrate)
                    && !TextUtils.isEmpty(item.country)
                    && !TextUtils.isEmpty(item.get_genres_str())) {
                holder.paramView.setText(item.get_genres_str());
            }
            holder.singerView.setText(item.streamTitle);
            holder.singerView.setTextColor(0xffffffff);
            // An empty stream title triggers a now-playing request for this item; the callback
            // re-reads item.streamTitle and repaints the row only once it is no longer empty.
            if (TextUtils.isEmpty(item.streamTitle)) {
                radioLoader.getNowPlaying(null, item, item.id, new RadioNetApi.RadioNetCallback() {
                    @Override
                    public void onResult(String html, int totalPage,
                                         List<RadioItem> items) {
                        // update view item.streamTitle
                        if (!TextUtils.isEmpty(item.streamTitle)) {
                            updateSubtitle(item, parent, position);
                        }
                    }

                    @Override
                    public void onResultPaged(String html, int index,
                                              int totalPage, List<RadioItem> items) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
            }
        }
        holder.moreButton.setVisibility(View.VISIBLE);
        // The more button shows the play drawable for the item the device is playing and the pause
        // drawable for every other item.
        if (isPlaying(item)) {
            holder.moreButton.setImageResource(R.drawable.select_icon_mymusic_play);
        } else {
            holder.moreButton.setImageResource(R.drawable.select_icon_mymusic_pause);
        }
        holder.durationView.setText(org.teleal.cling.model.ModelUtil.toTimeString(item.duration));

        // icon
        if (!imagesPaused) {
            // Icons use the shared default Glide config with source disk caching and the same
            // placeholder image while loading and on error.
            ImageLoadConfig cfg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setPlaceHolderResId(R.drawable.global_images)
                    .setErrorResId(R.drawable.global_images).build();
            GlideMgtUtil.loadStringRes(context, holder.iconView, item.albumArtURI, cfg, null);
        }

        // Each flag is true when its field is empty, so a missing bitrate, play URI or stream
        // title requests station info. The callback refreshes the row once bitrate or stream title
        // has been filled.
        boolean hasBitrate = TextUtils.isEmpty(item.bitrate);
        boolean hasPlayUri = TextUtils.isEmpty(item.playUri);
        boolean hasStreamTitle = TextUtils.isEmpty(item.streamTitle);
        if (hasBitrate || hasPlayUri || hasStreamTitle) {
            radioLoader.getStationInfo(null, item, item.id, new RadioNetApi.RadioNetCallback() {
                @Override
                public void onResult(String html, int totalPage,
                                     List<RadioItem> items) {
                    boolean hasBitrate = TextUtils.isEmpty(item.bitrate);
                    boolean hasPlayUri = TextUtils.isEmpty(item.playUri);
                    boolean hasStreamTitle = TextUtils.isEmpty(item.streamTitle);
                    if (!hasBitrate || !hasStreamTitle) {
                        updateSubtitle(item, parent, position);
                    }
                }

                @Override
                public void onResultPaged(String html, int index,
                                          int totalPage, List<RadioItem> items) {
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        }

        // With no selected device, the row is returned before the playing colors and the
        // more-button listener are applied.
        if (WAApplication.instance.selectedDevice == null) {
            return convertView;
        }
        DeviceInfoExt di = WAApplication.instance.selectedDevice.devInfoExt;
        // Only the non-playing branch resets the row background to the theme color.
        if (isPlaying(item)) {
            holder.nameView.setTextColor(ThemeColors.highlightTextColor);
        } else {
            holder.nameView.setTextColor(ThemeColors.textColor);
            holder.rootView.setBackgroundColor(ThemeColors.backgroundColor);
        }
        // The listener receives the row position together with the whole current list rather than
        // the single item.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, items);
                }
            }
        });
        return convertView;
    }

    /**
     * Writes the latest subtitle and stream title straight into the row's views when the row is on
     * screen. The child index is the adapter position minus the first visible position, e.g.
     * position 10 with first visible 8 gives child 2. When the parent's tag string contains
     * FragSearchMain, two is subtracted from first, so the same case gives child 4.
     */
    void updateSubtitle(RadioItem item, ViewGroup parent, int position) {
        ListView listView = (ListView) parent;
        if (listView != null) {
            int first = listView.getFirstVisiblePosition();
            Object tag = parent.getTag();
            if (tag != null && ((String) tag).contains("FragSearchMain")) {
                first = first - 2;
            }
            // A negative offset means the row lies above the visible range; getChildAt returns
            // null past the last child, so rows below it are skipped too.
            if (position - first >= 0) {
                View view = listView.getChildAt(position - first);
                if (view != null) {
                    //subtitle
                    TextView paramView = (TextView) view.findViewById(R.id.parameter);
                    if (paramView != null) {
                        paramView.setText(item.bitrate + " kbps, " + item.country + ", " + item.get_genres_str());
                    }
                    //playfrom
                    TextView singerView = (TextView) view.findViewById(R.id.vsong_singername);
                    singerView.setText(item.streamTitle);
                }
            }
        }
    }

    /**
     * Caches one row's child views in the row tag; durationStrView is set only for episode rows.
     */
    static class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView singerView;
        TextView paramView;
        TextView durationStrView;
        TextView durationView;
        ImageButton moreButton;
        View rootView;
    }

    /**
     * True only when a device is selected, its DLNA status is PLAYING and its current album info
     * matches the item. Podcasts and other types need equal title and play URL, ignoring case.
     * Stations match when the device title contains the item title or the stream title, ignoring
     * case.
     */
    private boolean isPlaying(RadioItem item) {
        boolean ret = false;
        DeviceItem dt = WAApplication.instance.selectedDevice;
        if (dt != null) {
            DeviceInfoExt di = dt.devInfoExt;
            if (item.dataType.equals(RadioCategory.TYPE_PODCAST)) {
                if (di.albumInfo.title.equalsIgnoreCase(item.title)
                        && di.albumInfo.playUri.equalsIgnoreCase(item.playUri)
                        && di.getDlnaPlayStatus().equals("PLAYING")) {
                    ret = true;
                }
            } else if (item.dataType.equals(RadioCategory.TYPE_STATION)) {
                boolean bInTitle = false, bStream = false;
                if (!TextUtils.isEmpty(item.title)) {
                    bInTitle = di.albumInfo.title.toLowerCase().contains(item.title.toLowerCase());
                }
                if (!TextUtils.isEmpty(item.streamTitle)) {
                    bStream = di.albumInfo.title.toLowerCase().contains(item.streamTitle.toLowerCase());
                }
                if ((bInTitle || bStream)) {
                    if (di.getDlnaPlayStatus().equals("PLAYING")) {
                        ret = true;
                    }
                }
            } else {
                // match by title and play URL
                if (di.albumInfo.title.equalsIgnoreCase(item.title)
                        && di.albumInfo.playUri.equalsIgnoreCase(item.playUri)
                        && di.getDlnaPlayStatus().equals("PLAYING")) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Receives taps on a row's more button.
     */
    public interface ItemClickListener {
        void onItemClick(int position, List<RadioItem> items);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
