package com.utils.glide;

/**
 * How an image is loaded by {@link GlideMgtUtil}: as a bitmap or a GIF, the placeholder and
 * error images, the caches, a fixed size, the crop and an optional blur. Made through
 * {@link #parseBuilder(ImageLoadConfig)}, which starts from another config.
 */
public class ImageLoadConfig {

    /** Crop types of {@link Builder#setCropType(int)}. */
    public static final int CENTER_CROP = 0;
    public static final int FIT_CENTER = 1;

    /** What the disk cache keeps: the source data only, or the source and the resized result. */
    public enum DiskCache {
        /**
         * SOURCE keeps only the original data and ALL keeps the resized result too. Null leaves
         * the loader's default.
         */
        SOURCE, ALL
    }

    /** A fixed size, in pixels, the image is loaded at. */
    public static class OverrideSize {
        private final int width;
        private final int height;

        public OverrideSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Package-private so GlideMgtUtil reads them directly. They are set only from a Builder.
     */
    boolean skipMemoryCache;
    boolean asBitmap;
    boolean asGif;
    boolean crossFade;
    boolean blur;
    int radius;
    int placeHolderResId;
    int errorResId;
    /**
     * -1 is neither crop type, so by default no crop is applied.
     */
    int cropType = -1;
    DiskCache diskCacheStrategy;
    OverrideSize size;

    /**
     * Private, so configs come only from Builder.build().
     */
    private ImageLoadConfig(Builder builder) {
        this.skipMemoryCache = builder.skipMemoryCache;
        this.asBitmap = builder.asBitmap;
        this.asGif = builder.asGif;
        this.crossFade = builder.crossFade;
        this.blur = builder.blur;
        this.radius = builder.radius;
        this.placeHolderResId = builder.placeHolderResId;
        this.errorResId = builder.errorResId;
        this.cropType = builder.cropType;
        this.diskCacheStrategy = builder.diskCacheStrategy;
        this.size = builder.size;
    }

    /** A builder holding the settings of the given config (none when it is null). */
    public static Builder parseBuilder(ImageLoadConfig config) {
        Builder builder = new Builder();
        // A null config gives a builder at its defaults: no cache skipped, no crop, no size.
        if (config != null) {
            builder.skipMemoryCache = config.skipMemoryCache;
            builder.asBitmap = config.asBitmap;
            builder.asGif = config.asGif;
            builder.crossFade = config.crossFade;
            builder.blur = config.blur;
            builder.radius = config.radius;
            builder.placeHolderResId = config.placeHolderResId;
            builder.errorResId = config.errorResId;
            builder.cropType = config.cropType;
            builder.diskCacheStrategy = config.diskCacheStrategy;
            // The size object is shared with the source config, which works because OverrideSize
            // cannot change.
            builder.size = config.size;
        }
        return builder;
    }

    public static class Builder {
        private boolean skipMemoryCache;
        private boolean asBitmap;
        private boolean asGif;
        private boolean crossFade;
        private boolean blur;
        private int radius;
        private int placeHolderResId;
        private int errorResId;
        private int cropType = -1;
        private DiskCache diskCacheStrategy;
        private OverrideSize size;

        public Builder setSkipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }

        public Builder setAsBitmap(boolean asBitmap) {
            this.asBitmap = asBitmap;
            return this;
        }

        public Builder setAsGif(boolean asGif) {
            this.asGif = asGif;
            return this;
        }

        public Builder setCrossFade(boolean crossFade) {
            this.crossFade = crossFade;
            return this;
        }

        /** Blurs the image, with the radius of {@link #setRadius(int)}. */
        public Builder setBlur(boolean blur) {
            this.blur = blur;
            return this;
        }

        /**
         * Used only when blur is on.
         */
        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setPlaceHolderResId(int placeHolderResId) {
            this.placeHolderResId = placeHolderResId;
            return this;
        }

        public Builder setErrorResId(int errorResId) {
            this.errorResId = errorResId;
            return this;
        }

        /**
         * Takes CENTER_CROP or FIT_CENTER. Any other value sets no crop.
         */
        public Builder setCropType(int cropType) {
            this.cropType = cropType;
            return this;
        }

        public Builder setDiskCacheStrategy(DiskCache diskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy;
            return this;
        }

        public Builder setSize(OverrideSize size) {
            this.size = size;
            return this;
        }

        public ImageLoadConfig build() {
            // Each build makes a new config, so the builder can be changed and built again.
            return new ImageLoadConfig(this);
        }
    }
}
