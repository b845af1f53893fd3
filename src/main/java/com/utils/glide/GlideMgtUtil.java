/*
 * Turns an ImageLoadConfig into Glide request settings. load picks the GIF, bitmap or drawable
 * form of the request, apply sets caches, placeholder, error image, size, crop and blur on it, and
 * the request goes into an ImageView or, for loadBitmap, a SimpleTarget that calls the listener. A
 * null config falls back to defConfig. The pause and resume helpers act on all requests of the
 * context's Glide manager.
 */
package com.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.views.view.images.BitmapBlurer;

/** Loads images with Glide as an {@link ImageLoadConfig} describes. */
public class GlideMgtUtil {

    /** The config most loads start from: source data kept on disk, memory cache on. */
    public static ImageLoadConfig defConfig = ImageLoadConfig.parseBuilder(null)
            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
            .build();

    /** Loads the image at a URL or path into the view. */
    public static void loadStringRes(Context context, ImageView view, String url, ImageLoadConfig config, RequestListener listener) {
        // A null context or view makes the call do nothing; the listener is not called.
        if (context == null || view == null) {
            return;
        }
        load(context, view, Glide.with(context).load(url), config, listener);
    }

    /** Loads a drawable resource into the view. */
    public static void loadResId(Context context, ImageView view, int resId, ImageLoadConfig config, RequestListener listener) {
        if (context == null || view == null) {
            return;
        }
        load(context, view, Glide.with(context).load(resId), config, listener);
    }

    /** Loads the image at a URL as a bitmap and hands it to the listener. */
    public static void loadBitmap(Context context, String url, ImageLoadConfig config, final BitmapLoadingListener listener) {
        if (context == null) {
            return;
        }
        // The bitmap form is used, so crop and blur from the config apply here too.
        GenericRequestBuilder request = apply(context, Glide.with(context).load(url).asBitmap(), config, true);
        request.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                if (listener != null) {
                    listener.onSuccess(resource);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }

    /** Stops the loads started for the context. */
    public static void cancelAllTasks(Context context) {
        if (context != null) {
            // Requests are paused, not dropped; resumeAllTasks restarts them.
            Glide.with(context).pauseRequests();
        }
    }

    /** Restarts the loads stopped by {@link #cancelAllTasks(Context)}. */
    public static void resumeAllTasks(Context context) {
        if (context != null) {
            Glide.with(context).resumeRequests();
        }
    }

    private static void load(Context context, ImageView view, DrawableTypeRequest<?> request, ImageLoadConfig config, RequestListener listener) {
        // A null config means defConfig: source kept on disk, memory cache on, no crop,
        // placeholder or blur.
        if (config == null) {
            config = defConfig;
        }
        GenericRequestBuilder builder;
        // asGif is checked first, so a config with both asGif and asBitmap loads a GIF. The GIF
        // path passes false, so no crop or blur is set on it.
        if (config.asGif) {
            builder = apply(context, request.asGif(), config, false);
        } else if (config.asBitmap) {
            builder = apply(context, request.asBitmap(), config, true);
        } else {
            // crossFade only takes effect on the plain drawable path; the GIF and bitmap paths
            // ignore it.
            if (config.crossFade) {
                request.crossFade();
            } else {
                request.dontAnimate();
            }
            builder = apply(context, request, config, true);
        }
        // With a null listener Glide's default listener stays in place.
        if (listener != null) {
            builder.listener(listener);
        }
        builder.into(view);
    }

    private static GenericRequestBuilder apply(Context context, GenericRequestBuilder builder, ImageLoadConfig config, boolean bitmapTransforms) {
        if (config == null) {
            config = defConfig;
        }
        // skipMemoryCache is always set, so false turns the memory cache on explicitly.
        builder.skipMemoryCache(config.skipMemoryCache);
        // A resource id of 0 means none, so no placeholder is set and Glide's default stays.
        if (config.placeHolderResId != 0) {
            builder.placeholder(config.placeHolderResId);
        }
        if (config.errorResId != 0) {
            builder.error(config.errorResId);
        }
        // A null diskCacheStrategy leaves Glide's own default strategy.
        if (config.diskCacheStrategy == ImageLoadConfig.DiskCache.ALL) {
            builder.diskCacheStrategy(DiskCacheStrategy.ALL);
        } else if (config.diskCacheStrategy == ImageLoadConfig.DiskCache.SOURCE) {
            builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        }
        // Loads at this fixed pixel size instead of the target's size.
        if (config.size != null) {
            builder.override(config.size.getWidth(), config.size.getHeight());
        }
        if (bitmapTransforms) {
            if (builder instanceof BitmapRequestBuilder) {
                // The default cropType of -1 matches neither constant, so no crop is set. Bitmap
                // and drawable builders are separate types, so each needs its own cast.
                if (config.cropType == ImageLoadConfig.CENTER_CROP) {
                    ((BitmapRequestBuilder) builder).centerCrop();
                } else if (config.cropType == ImageLoadConfig.FIT_CENTER) {
                    ((BitmapRequestBuilder) builder).fitCenter();
                }
            } else if (builder instanceof DrawableRequestBuilder) {
                if (config.cropType == ImageLoadConfig.CENTER_CROP) {
                    ((DrawableRequestBuilder) builder).centerCrop();
                } else if (config.cropType == ImageLoadConfig.FIT_CENTER) {
                    ((DrawableRequestBuilder) builder).fitCenter();
                }
            }
            // A blur transform is applied after any crop set above.
            if (config.blur) {
                builder.transform(new BlurTransformation(context, config.radius));
            }
        }
        return builder;
    }

    /** Blurs a loaded bitmap with {@link BitmapBlurer}. */
    private static class BlurTransformation extends BitmapTransformation {
        private final int radius;

        BlurTransformation(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Uses neither the pool nor outWidth and outHeight; the bitmap comes back at the size
            // BitmapBlurer gives it.
            return BitmapBlurer.blur(toTransform, radius, false);
        }

        @Override
        public String getId() {
            // The radius is part of the id, so blurs with different radii get separate cache
            // entries.
            return "com.utils.glide.BlurTransformation" + radius;
        }
    }
}
