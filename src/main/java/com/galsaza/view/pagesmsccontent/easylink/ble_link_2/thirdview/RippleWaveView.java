/*
 * Draws an animated ring effect from the image of the layout's first child. On the first draw the
 * image is copied into a mutable ARGB_8888 cache and removed from the child, so only the rings
 * drawn from the cache show. Each onDraw paints several scaled, fading copies of the cache and
 * schedules run() 100 ms later. run() advances the phase in mAlphaCount and invalidates, which
 * keeps the loop going. The cache is recycled on size change and detach, and rebuilt from
 * mSourceDrawable on the next draw.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.thirdview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RippleWaveView extends RelativeLayout implements Runnable {

    private Bitmap mCacheBitmap;

    /**
     * Drawable taken from the first child, kept so the cache can be rebuilt after it is cleared.
     */
    private Drawable mSourceDrawable;

    private Paint mRipplePaint;

    /**
     * Largest ring step. A ring at step i gets alpha 255*(mMaxRadius-i)/mMaxRadius, so step 60 is
     * fully transparent.
     */
    private int mMaxRadius = 60;

    private int mInterval = 20;

    /**
     * Phase of the innermost ring. It cycles 0, 2, ... 18 and wraps back to 0.
     */
    private int mAlphaCount = 0;

    private int mAlphaStep = 2;

    public RippleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public RippleWaveView(Context context){
        this(context, null);
    }

    public RippleWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mRipplePaint = new Paint();
        mRipplePaint.setAntiAlias(true);
        mRipplePaint.setStyle(Paint.Style.STROKE);
        mRipplePaint.setColor(Color.WHITE);
        mRipplePaint.setStrokeWidth(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 清空不需要的cache图
        if (mCacheBitmap != null) {
            mCacheBitmap.recycle();
            mCacheBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        View shapeContainer = getChildAt(0);
        if (shapeContainer == null) {
            return;
        }

        if (mCacheBitmap == null) {
            // The cast requires the first child to be an ImageView. If its drawable is not a
            // BitmapDrawable, no cache is built but the ImageView is still cleared, and the method
            // returns without scheduling another frame.
            ImageView shapeImage = (ImageView)shapeContainer;
            Drawable drawable = shapeImage.getDrawable();
            if (null == drawable) {
                drawable = mSourceDrawable;
            }
            if (null == drawable) {
                return;
            }
            mSourceDrawable = drawable;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = getWidth();
            options.outHeight = getHeight();

            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                mCacheBitmap = bitmapDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            }

            shapeImage.setImageDrawable(null);
            if(mCacheBitmap != null) {
                mSrcWaveRect = new Rect(0, 0, mCacheBitmap.getWidth(), mCacheBitmap.getHeight());
                RippleWaveView.super.onDraw(new Canvas(mCacheBitmap));
            } else {
                return;
            }
        }


        final int save = canvas.save();

        // At phase 0, steps 0, 20, 40 and 60 give squares of 0, 300, 600 and 900 px with alpha
        // 255, 170, 85 and 0, each centred in the view. At phase 10 the steps are 10, 30 and 50,
        // giving 150, 450 and 750 px.
        for (int i = mAlphaCount; i <= mMaxRadius; i+= mInterval) {
            mRipplePaint.setAlpha( (255 * (mMaxRadius - i)) / mMaxRadius);

            final int newWidth = i * mWaveWidth;
            final int newHeight = newWidth;
            final int left = (getWidth() - newWidth) / 2;
            final int top = (getHeight() - newHeight) / 2;

            Rect dsrRect = new Rect(left, top, left+newWidth, top + newHeight);

            canvas.drawBitmap(this.mCacheBitmap, mSrcWaveRect, dsrRect, mRipplePaint);

        }
        canvas.restoreToCount(save);

        // Schedules the next frame. run() first drops any other pending post of itself, so
        // repeated draws do not stack callbacks.
        postDelayed(this, 100);

    }

    Rect mSrcWaveRect;
    int mWaveWidth = 15;
    @Override
    public void run() {

        removeCallbacks(this);

        // Each tick moves every ring outward by mAlphaStep*mWaveWidth = 30 px. Wrapping at
        // mInterval keeps the pattern continuous, because rings are also mInterval steps apart.
        mAlphaCount += mAlphaStep;
        mAlphaCount %= mInterval;

        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mCacheBitmap != null) {
            mCacheBitmap.recycle();
            mCacheBitmap = null;
        }
    }
}
