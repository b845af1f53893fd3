package com.galsaza.view.custom_view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/** A slower scroller for a view pager, so a change of page glides over a fixed time. */
public class PagerScroller extends Scroller {

    private static final int DURATION_MILLIS = 600;

    public PagerScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Every scroll takes 600 ms whatever duration the pager asks for, including ones from
        // flings.
        super.startScroll(startX, startY, dx, dy, DURATION_MILLIS);
    }

    /** Makes the pager scroll with this scroller. */
    public void attachTo(ViewPager pager) {
        try {
            // The pager keeps its scroller in a private field and offers no setter.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // Only the pager passed here is affected; other pagers keep their own scroller.
            field.set(pager, this);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // The pager keeps its own scroller.
        }
    }
}
