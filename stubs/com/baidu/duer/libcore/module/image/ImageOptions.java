// Stand-in for the Baidu DuerOS libcore library (not served): how an image is shown: corner angle and placeholder images.
package com.baidu.duer.libcore.module.image;

import java.util.Objects;

public class ImageOptions {
    private final int angle;
    private final int imageResForEmptyUri;
    private final int imageResOnFail;
    private final int imageResOnLoading;

    public ImageOptions(int angle, int imageResForEmptyUri, int imageResOnFail, int imageResOnLoading) {
        this.angle = angle;
        this.imageResForEmptyUri = imageResForEmptyUri;
        this.imageResOnFail = imageResOnFail;
        this.imageResOnLoading = imageResOnLoading;
    }

    /** Corner rounding in dp; 360 for a circle, 0 for none. */
    public int getAngle() {
        return angle;
    }

    public int getImageResForEmptyUri() {
        return imageResForEmptyUri;
    }

    public int getImageResOnFail() {
        return imageResOnFail;
    }

    public int getImageResOnLoading() {
        return imageResOnLoading;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageOptions)) {
            return false;
        }
        ImageOptions other = (ImageOptions) o;
        return angle == other.angle && imageResForEmptyUri == other.imageResForEmptyUri
                && imageResOnFail == other.imageResOnFail && imageResOnLoading == other.imageResOnLoading;
    }

    @Override
    public int hashCode() {
        return Objects.hash(angle, imageResForEmptyUri, imageResOnFail, imageResOnLoading);
    }
}
