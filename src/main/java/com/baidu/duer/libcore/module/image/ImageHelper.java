/*
 * Wraps the global Universal Image Loader in a lazily created singleton that turns a small
 * ImageOptions description into DisplayImageOptions and loads URLs into ImageViews. The static
 * initialize must configure the library before any load call. Calls taking ImageOptions rebuild
 * the shared options field only when the options change, then funnel through the overloads to the
 * one that calls displayImage. By default a single listener fades each URI in the first time it
 * finishes loading. It records the URIs it has faded in; clearDisplayedImages forgets them so the
 * fade plays again.
 */
package com.baidu.duer.libcore.module.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.baidu.duer.libcore.util.DisplayUtil;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageHelper {

    /**
     * Shape names for displayed images; no code in this class reads them.
     */
    public enum ImageType {
        Normal, Circle, RoundRectangle
    }

    private static ImageHelper instance = null;
    /**
     * Options for the most recent load call. They start as cache-and-EXIF defaults and are
     * replaced whenever a different ImageOptions arrives, so later calls without ImageOptions
     * reuse whatever was last built.
     */
    private DisplayImageOptions options;
    /**
     * The last ImageOptions used to build options, kept so an equal ImageOptions skips rebuilding.
     */
    private ImageOptions imgOptions;
    /**
     * Shared by every load that goes through setImageLoaderByDisplay, so its record of displayed
     * URIs spans all views.
     */
    protected AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

    public static ImageHelper getInstance() {
        if (instance == null) {
            synchronized (ImageHelper.class) {
                if (instance == null) {
                    instance = new ImageHelper();
                }
            }
        }

        return instance;
    }

    private ImageHelper() {
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * Uses priority 3 for loading threads, keeps one decoded size per URI in memory, names disk
     * cache files by MD5, and loads the newest queued request first (LIFO).
     */
    public static void initialize(Context context) {
        // 创建配置过的ImageLoaderConfiguration参数,得到了一个个性化定制过的ImageLoaderConfiguration类的实例
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        /**
         * 全局初始化此配置
         */
        ImageLoader.getInstance().init(config);
    }

    /**
     * Pauses loading while the list scrolls or flings and resumes it when the list is idle. The
     * caller's listener is wrapped so it still gets scroll events, and resume() ensures loading is
     * not left paused by an earlier state.
     */
    public void setLoadOnScrollIdle(final AbsListView abslistview, AbsListView.OnScrollListener onscrolllistener) {
        ImageLoader imageloader = ImageLoader.getInstance();
        abslistview.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true, onscrolllistener));
        imageloader.resume();
    }

    public void setImageLoader(ImageView imageview, String url) {
        setImageLoader(imageview, url, null);
    }

    /**
     * The angle picks the displayer. A value from 1 to 359, such as 8, rounds corners with 8 dp
     * converted to pixels. Exactly 360 crops to a circle, and 0, a negative value or anything
     * above 360 shows the image unchanged. A null imgOptions keeps the current options.
     */
    public void setImageLoader(ImageView imageview, String url, ImageOptions imgOptions) {
        if (imgOptions != null && !imgOptions.equals(this.imgOptions)) {
            this.imgOptions = imgOptions;

            BitmapDisplayer displayer;

            if (imgOptions.getAngle() > 0 && imgOptions.getAngle() < 360) {
                displayer = new RoundedBitmapDisplayer(DisplayUtil.dip2px(imageview.getContext(), imgOptions.getAngle()));
            } else if (imgOptions.getAngle() == 360) {
                displayer = new CircleBitmapDisplayer();
            } else {
                displayer = new SimpleBitmapDisplayer();
            }

            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .showImageForEmptyUri(imgOptions.getImageResForEmptyUri())
                    .showImageOnFail(imgOptions.getImageResOnFail())
                    .showImageOnLoading(imgOptions.getImageResOnLoading())
                    .displayer(displayer).build();


        }

        setImageLoaderByDisplay(imageview, url, options);
    }

    /**
     * Adds the fade-in-once listener, so loads through this path animate only on a URI's first
     * completion.
     */
    public void setImageLoaderByDisplay(ImageView imageview, String url, DisplayImageOptions options) {
        setImageLoader(imageview, url, options, animateFirstListener);
    }

    public void setImageLoader(ImageView imageview, String url, DisplayImageOptions options,
                               SimpleImageLoadingListener imageLoadingListener) {
        setImageLoader(imageview, url, options, imageLoadingListener, null);
    }

    public void setImageLoader(ImageView imageview, String url, DisplayImageOptions options,
                               SimpleImageLoadingListener imageLoadingListener, ImageLoadingProgressListener observer) {
        // A null view or a null or empty URL is ignored silently, so no placeholder is shown for
        // them.
        if (imageview != null && !TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, imageview, options, imageLoadingListener, observer);
        }
    }

    /**
     * 清空已显示过的图片记录
     */
    public void clearDisplayedImages() {
        if (animateFirstListener != null) {
            animateFirstListener.getDisplayedImages().clear();
        }
    }

    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        public List<String> getDisplayedImages() {
            return displayedImages;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The URI list lets a cached image reappearing in a recycled list row skip the
                // fade. Views that are hidden when loading finishes are not recorded, so they can
                // still fade later.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (imageView.getVisibility() == View.VISIBLE && firstDisplay) {
                    // 是否第一次显示
                    // 图片淡入效果
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri); // 将图片uri添加到集合中
                }
            }
        }
    }
}
