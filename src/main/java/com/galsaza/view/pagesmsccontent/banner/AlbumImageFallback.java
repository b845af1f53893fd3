package com.galsaza.view.pagesmsccontent.banner;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows a default drawable in an album or banner image view when there is no picture to show.
 * The drawable is read through context, or through the view's own context when context is null.
 */
public class AlbumImageFallback {

    /**
     * Does nothing when view is null, or when neither context nor the view gives a context.
     */
    public static void apply(ImageView view, Context context, int resId) {
        if (view == null) {
            return;
        }
        Context ctx = context != null ? context : view.getContext();
        if (ctx == null) {
            return;
        }
        // resId must name a drawable; Resources.getDrawable throws NotFoundException for an
        // unknown id.
        view.setImageDrawable(ctx.getResources().getDrawable(resId));
    }

    /**
     * This and every method below only forward to apply, with the same null handling.
     */
    public static void applyFallback(ImageView view, Context context, int resId) {
        apply(view, context, resId);
    }

    public static void setFallback(ImageView view, Context context, int resId) {
        apply(view, context, resId);
    }

    public static void setFallbackImage(ImageView view, Context context, int resId) {
        apply(view, context, resId);
    }

    public static void setImageResource(ImageView view, Context context, int resId) {
        apply(view, context, resId);
    }

    public static void setResource(ImageView view, Context context, int resId) {
        apply(view, context, resId);
    }

    public static void show(ImageView view, Context context, int resId) {
        apply(view, context, resId);
    }

    public static void showDefault(ImageView view, Context context, int resId) {
        apply(view, context, resId);
    }

    public static void showFallback(ImageView view, Context context, int resId) {
        apply(view, context, resId);
    }

    public static void showPlaceholder(ImageView view, Context context, int resId) {
        apply(view, context, resId);
    }
}
