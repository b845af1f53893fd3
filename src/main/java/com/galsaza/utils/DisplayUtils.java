/*
 * Converts density-independent units to pixels, and keeps a text field above the soft keyboard by
 * scrolling a container view on each global layout pass.
 */
package com.galsaza.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import com.galsaza.app.WAApplication;

public class DisplayUtils {
    /**
     * Reads WAApplication.instance while the class loads, so that instance must be set before any
     * member here is first used.
     */
    public static final float DENSITY_DPI = WAApplication.instance.getResources().getDisplayMetrics().densityDpi;

    public static int dpToPx(Context context, float dp) {
        float displayMetrics = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.75 gives 17.5
        // + 0.5, so 18 px.
        return (int) (dp * displayMetrics + 0.5f);
    }

    public static int dipToPixels(int dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, WAApplication.instance.getResources().getDisplayMetrics());
    }

    public static void scrollToKeepVisible(final View view, final View editText) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // A gap of more than 100 px below the visible frame counts as an open keyboard;
                // smaller gaps, such as device buttons, reset the scroll.
                if (keypadHeight > 100) {
                    // keyboard is opened
                    int[] locations = new int[2];
                    editText.getLocationInWindow(locations);
                    // Scrolls so the field's bottom plus a 20 px margin lines up with the visible
                    // bottom: with r.bottom 1200, field top 1150 and height 100, scrollY is 70.
                    int scrollY = locations[1] + editText.getHeight() + 20 - r.bottom;

                    view.scrollTo(0, scrollY);
                } else {
                    view.scrollTo(0, 0);
                }
            }
        });
    }
}
