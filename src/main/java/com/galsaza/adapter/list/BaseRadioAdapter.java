/*
 * Shared base for the radio list adapters in this package. It holds the two listener slots and the
 * like-button flag that subclasses read while building rows, and it decides whether a station id
 * matches what the selected device is playing. It also loads row artwork through Glide with a
 * default album placeholder. Its own BaseAdapter overrides report an empty list, so subclasses
 * replace them. Listeners and the flag are plain fields with no change notification, so they
 * affect only rows built after they are set.
 */
package com.galsaza.adapter.list;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;

import java.util.List;

public class BaseRadioAdapter extends BaseAdapter {
    protected boolean hideLikeButton = false;

    /**
     * Receives the tapped row index together with the whole backing list, so the receiver looks
     * the item up itself.
     */
    public interface SelectListener<T> {
        void onItemSelected(int index, List<T> dataList);
    }

    /**
     * Second callback with the same arguments; the subclasses here use it for the like button.
     */
    public interface ClickListener<T> {
        void onItemClick2(int index, List<T> dataList);
    }

    public ClickListener clickListener;
    public SelectListener selectListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Returns true only when a device is selected, PlayQueueSourceUtil.isIHeartRadio accepts its
     * track source, its album info is an IHeartRadioAlbumInfo, and that album's StationID equals
     * the given id; every other case yields false. Example: while the device plays station "42",
     * isCurrentStation("42") is true and isCurrentStation("7") is false.
     */
    protected boolean isCurrentStation(String stationId) {
        boolean ret = false;

        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) {
            ret = false;
        } else {
            DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
            String source = devInfoExt.getDlnaTrackSource();

            if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isIHeartRadio(source)) {
                IHeartRadioAlbumInfo albumInfo = null;
                // The instanceof test is also false for a null albumInfo, which leaves albumInfo
                // null and the result false.
                if (devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
                    albumInfo = (IHeartRadioAlbumInfo) devInfoExt.albumInfo;
                }

                if (albumInfo != null) {
                    if (albumInfo.StationID.equals(stationId)) {
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Skips the load when the fragment has no activity, because Glide is given that activity as
     * its context. The config starts from the shared default, caches on disk with strategy ALL,
     * and shows the default album drawable both while loading and on error.
     */
    protected void loadImage(Fragment fragment, ImageView imageView, String url) {
        if (fragment.getActivity() != null) {
            ImageLoadConfig builder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setPlaceHolderResId(R.drawable.global_album_default)
                    .setErrorResId(R.drawable.global_album_default)
                    .build();

            GlideMgtUtil.loadStringRes(fragment.getActivity(), imageView, url, builder, null);
        }
    }

    /**
     * Empty defaults; the subclasses override these to expose their own lists.
     */
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public void setHideLikeButton(boolean hideLikeButton) {
        this.hideLikeButton = hideLikeButton;
    }
}
