package com.galsaza.adapter.qobuz;

import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;

/**
 * Base of the Qobuz list adapters: loads item covers for the fragment that shows the list.
 */
public abstract class BaseItemAdapter extends BaseAdapter {

    /**
     * Loads imageUrl into view, with the default album picture until it arrives or when it fails.
     * Nothing is loaded once the fragment is detached, since Glide needs a live activity.
     */
    protected void loadImage(Fragment fragment, ImageView view, String imageUrl) {
        // When this returns early, the view keeps its current picture, which in a recycled row is
        // another item's cover.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        // The load is tied to the fragment's activity, not the adapter's context. The default
        // album picture covers both the wait and a failed load.
        GlideMgtUtil.loadStringRes(
                fragment.getActivity(),
                view,
                imageUrl,
                ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setAsBitmap(true).setCropType(0)
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                        .setPlaceHolderResId(R.drawable.global_album_default)
                        .setErrorResId(R.drawable.global_album_default)
                        .build(),
                null);
    }
}
