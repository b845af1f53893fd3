/*
 * Progress bar that installs an ArcProgressDrawable as its indeterminate drawable. All three
 * constructors lead to initDrawable, which reads colour, speed, sweep limits and stroke width from
 * the RotationProgressBar styleable by index, with defaults, and converts the stroke width from dp
 * to pixels.
 */
package com.galsaza.utils.CircularProgressBar.developer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

import com.galsaza.R;
import com.galsaza.app.WAApplication;

import config.ThemeColors;

public class SimpleProgressBar extends ProgressBar
{
    public SimpleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initDrawable(context, attrs, defStyle);
    }

    public SimpleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleProgressBar(Context context) {
        this(context, null);
    }

    private void initDrawable(Context context, AttributeSet attrs, int defStyle) {
        // In the layout editor a builder-default drawable is set first; execution then continues
        // and the drawable is replaced below.
        if (isInEditMode()) {
            setIndeterminateDrawable(new ArcProgressDrawable.ArcProgressDrawableBuilder().build());
        }

        getResources();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RotationProgressBar, defStyle, 0);


        // colour of the progress
        int color = array.getColor(1, ThemeColors.defaultColor);
        // speed multiplier of the animation
        float speedFactor = array.getFloat(4, 0.5f);
        float speedScale = array.getFloat(7, 0.0f);

        // Minimum length of the visible arc (in degrees)
        int minSweep = array.getInt(5, 0);

        // Maximum length of the visible arc (in degrees)
        int maxSweep = array.getInt(6, 360);

        // Stroke width of the arc (in dp)
        int strokeWidth = array.getInt(3, 7);

        // The stroke width is passed in pixels: the default of 7 dp at density 3.0 becomes 7 × 3 +
        // 0.5 = 21.5, which the int cast truncates to 21.
        setIndeterminateDrawable(new ArcProgressDrawable.ArcProgressDrawableBuilder()
                .setColor(color)
                .setSpeedFactor(speedFactor)
                .setScale(speedScale)
                .setMinSweep(minSweep)
                .setStrokeWidth((int) dpToPxValue(strokeWidth))
                .setMaxSweep(maxSweep)
                .build());
    }

    /**
     * Adding 0.5 before the caller's int cast rounds positive values to the nearest pixel. Display
     * metrics come from the application instance, not from the view's context.
     */
    private double dpToPxValue(double dpValue) {
        DisplayMetrics displayMetrics = WAApplication.instance.getResources().getDisplayMetrics();
        double pxValue = dpValue * displayMetrics.density + 0.5f;

        return pxValue;
    }
}
