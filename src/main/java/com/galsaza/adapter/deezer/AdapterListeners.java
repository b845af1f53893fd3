/*
 * Base adapter for the Deezer grids. It holds the click and long-click listeners, a cover size
 * computed once from the application, and helpers its subclasses share. Its own getCount, getItem,
 * getItemId and getView return empty values, so subclasses must override them to show any rows.
 * loadImage sends cover URLs through Glide with a fixed placeholder and error image, and the two
 * isPlaying checks compare an entry with the album info of the globally selected device.
 */
package com.galsaza.adapter.deezer;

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
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerImage;

import java.util.List;

public class AdapterListeners extends BaseAdapter {
    public ItemLongClickListener longClickListener;
    public ItemClickListener itemClickListener;
    /**
     * Pixel width of one grid column; imageHeight copies it so covers are square.
     */
    protected int columnWidth = 0;
    protected int imageHeight = 0;

    public AdapterListeners() {
        // Subtracts three width_20 gaps from WAApplication.instance.errorCount and halves what is
        // left: with 1080 and a 40-pixel gap this gives (1080 - 120) / 2 = 480.
        this.columnWidth = (WAApplication.instance.errorCount
                - (WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20) * 3)) / 2;
        this.imageHeight = this.columnWidth;
    }

    public void setLongClickListener(ItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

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
    public View getView(int position, View view, ViewGroup parent) {
        return null;
    }

    protected void loadImage(Fragment fragment, String imageUrl, ImageView ivImage) {
        // Skips the load when the fragment is no longer attached to an activity, because that
        // activity is the context handed to Glide.
        if (fragment.getActivity() != null) {
            // Placeholder and error image are the same default Deezer artwork and all disk caching
            // is on, so an image that fails to load looks the same as one still loading.
            GlideMgtUtil.loadStringRes(
                    fragment.getActivity(),
                    ivImage,
                    imageUrl,
                    ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setAsBitmap(true).setCropType(0)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                            .setPlaceHolderResId(R.drawable.defaultrahpsodyartwork_deezer_002)
                            .setErrorResId(R.drawable.defaultrahpsodyartwork_deezer_002)
                            .build(),
                    null);
        }
    }

    protected String getImageUrl(List<DeezerImage> images) {
        return DeezerEntry.pickImageUrl(images);
    }

    protected boolean isPlayingSong(DeezerEntry entry) {
        boolean playing = false;
        DeviceItem info = WAApplication.instance.selectedDevice;
        if (info == null) {
            return false;
        }
        DeviceInfoExt currDevice = info.devInfoExt;

        String source = currDevice.getDlnaTrackSource();
        // Requires a non-null track source containing "Deezer" and Deezer-specific album info; any
        // other device state counts as not playing.
        if (source != null && source.contains("Deezer")) {
            if (currDevice.albumInfo instanceof DeezerAlbumInfo) {
                DeezerAlbumInfo albumInfo = (DeezerAlbumInfo) currDevice.albumInfo;
                // All three must agree: the entry link contains the song id as text, the titles
                // are equal, and the entry artist's name equals the playing artist. An entry with
                // a null artist never matches.
                if (entry.link.contains(albumInfo.song_id + "") && entry.title.equals(albumInfo.title) && entry.artist != null
                        && entry.artist.name.equals(albumInfo.artist)) {
                    playing = true;
                }

            }
        }
        return playing;
    }

    protected boolean isPlayingAlbum(DeezerEntry entry) {
        boolean playing = false;
        DeviceItem info = WAApplication.instance.selectedDevice;
        if (info == null) {
            return false;
        }
        DeviceInfoExt currDevice = info.devInfoExt;

        String source = currDevice.getDlnaTrackSource();
        if (source != null && source.contains("Deezer")) {
            // Album playback is recognised only when the device reports the play medium
            // STATION-NETWORK.
            if (currDevice.getDlnaPlayMedium().equals("STATION-NETWORK")) {
                if (currDevice.albumInfo instanceof DeezerAlbumInfo) {
                    DeezerAlbumInfo albumInfo = (DeezerAlbumInfo) currDevice.albumInfo;
                    // An album id of "0" never matches; for any other id, the entry link only has
                    // to contain the id text, for example a link containing "302127" matches id
                    // "302127".
                    if (entry.link.contains(albumInfo.id) && !albumInfo.id.equals("0")) {
                        playing = true;
                    }
                }
            }
        }
        return playing;
    }

    /**
     * Generic so each subclass can report its own list type along with the tapped position.
     */
    public interface ItemClickListener<T> {
        void onItemClick(int position, List<T> results);
    }

    public interface ItemLongClickListener<T> {
        void onItemLongClick(int position, List<T> results);
    }

}
