/*
 * A plain View version of the spinning disc: a circular cover and a disc overlay over a black
 * circle, both turned around the center while playing. The bitmaps and resource widths are loaded
 * in the constructor. A global layout listener sets the shared static size to the background width
 * and writes it into the layout params. onDraw does nothing until that size is at least 10 px, and
 * then hands off to doDraw. That method builds the circular cover when needed and advances both
 * rotation matrices on each call while mIsPlay is set.
 */
package com.galsaza.view.custom_view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.ConditionVariable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;

public class PlayRotateView extends View implements Runnable {
    /**
     * Static, so every instance shares one size, and whichever instance's layout listener runs
     * last sets it for all of them.
     */
    private static int mWidth;
    private static int mHeight;
    private Matrix mDiscMatrix;
    private Matrix mLcMatrix;

    private Bitmap discBmp;
    private Bitmap mCoverBmp;
    private Bitmap mLcBmp;

    private Thread mFrameThread;

    private int cycleTime = 20 * 1000; // 20s
    // 每张图片边缘与不模糊内圆的间距
    private int innerCircleMargin = 0;
    private int interval = 10;
    // 每帧旋转角度
    private float everyRotate = 360f / (cycleTime * 1f / interval);
    private boolean mRun = false;
    private boolean mIsPlay = false;

    private ConditionVariable mVariable = new ConditionVariable();

    private int bgDrawID;

    private int fgDrawID;

    private int bgWH;

    /**
     * Static and measured only while below 10, so the first instance decodes it and later
     * instances reuse the value.
     */
    private static int fgWH = 0;


    public PlayRotateView(Context context) {
        this(context, null);
    }

    public PlayRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bgDrawID = R.drawable.icon_cover_circle_bg;
        fgDrawID = R.drawable.audioplay_playhome_001;
        bgWH = 0;

        initBmp();

        paintBlack = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBlack.setColor(Color.BLACK);
        paintBlack.setStyle(Paint.Style.FILL);

        // Each instance starts its own thread at construction, because mFrameThread is always null
        // at this point.
        if(mFrameThread == null) {
            mFrameThread = new Thread(this);
            mFrameThread.start();
        }

        // 布局完成后把view大小设为背景图的大小
        getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                // Runs on every global layout pass, not once; each pass forces the
                                // size back to a bgWH square and requests a redraw. getContext()
                                // is cast to Activity here, so the view must sit in an Activity
                                // context.
                                mWidth = bgWH;
                                mHeight = bgWH;
                                getLayoutParams().width = mWidth;
                                getLayoutParams().height = mHeight;
                                invalidate();
                                WAApplication.instance.showToast(
                                        (Activity) getContext(), true,
                                        "globalLayout:onDraw:" + getMeasuredWidth());
                            }
                        });
    }

    private void initBmp() {
        BitmapFactory.Options options = null;
        Bitmap bmp;

        // bgWH is measured for every instance, since each one starts with bgWH at 0.
        if(bgWH < 10) {
            options = new BitmapFactory.Options();// 用于获取图片信息
            bmp = BitmapFactory.decodeResource(getResources(), bgDrawID, options);
            if(bmp != null) {
                bgWH = options.outWidth;
                bmp.recycle();
            }
        }

        if(fgWH < 10) {
            // A fresh Options object is used for each decode, and outWidth gives the decoded width
            // after density scaling.
            options = new BitmapFactory.Options();
            bmp = BitmapFactory.decodeResource(getResources(), fgDrawID, options);
            if(bmp != null) {
                fgWH = options.outWidth;
                bmp.recycle();
            }
        }

        // The disc bitmap is decoded again for each instance, even when the sizes come from the
        // static cache.
        discBmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_cover_circle_bg);

        mCoverBmp = BitmapFactory.decodeResource(getResources(), R.drawable.audioplay_playhome_001)
                .copy(Bitmap.Config.ARGB_4444, true);
    }

    public void setCoverBmp(Bitmap bmp) {
        // Clearing mLcBmp makes the next doDraw rebuild the circular cover from this bitmap.
        mCoverBmp = bmp;
        mLcBmp = null;

        if (discBmp == null) {
            discBmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_cover_circle_bg);
        }

        invalidate();
    }

    private void releaseBmp() {
        if (null != discBmp) {
            discBmp.recycle();
            discBmp = null;
        }
        if (null != mLcBmp) {
            mLcBmp.recycle();
            mLcBmp = null;
        }
    }

    private void drawBmp(Canvas canvas, Bitmap bmp, int x, int y, Paint paint) {
        canvas.drawBitmap(bmp, x - bmp.getWidth() / 2, y - bmp.getHeight() / 2,
                paint);
    }

    Paint paintBlack;
    /**
     * The matrices are built on the first call from the static size and then kept, and each call
     * while playing adds one more postRotate.
     */
    private void doDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        int x = mWidth / 2; // view中心
        int y = mHeight / 2;

        //旋转的相关matrix
        if (mDiscMatrix == null) {
            mDiscMatrix = new Matrix();
            mDiscMatrix.setTranslate(mWidth / 2 - discBmp.getWidth() / 2.0f,
                    mHeight / 2 - discBmp.getHeight() / 2.0f);
        }
        if (mLcMatrix == null) {
            mLcMatrix = new Matrix();
            mLcMatrix.setTranslate(mWidth / 2
                            - (discBmp.getWidth() - innerCircleMargin) / 2.0f,
                    mHeight / 2
                            - (discBmp.getHeight() - innerCircleMargin) / 2.0f);
        }
        if (mIsPlay) {
            // The angle advances by one step per doDraw call, so how fast the disc turns follows
            // how often the view is redrawn.
            mDiscMatrix.postRotate(everyRotate, x, y);
            mLcMatrix.postRotate(everyRotate, x, y);
        }

        if (mLcBmp == null && discBmp != null) {
            // Capped at 500 per side; for example, a 720 px disc gives a 500×500 circular cover.
            int width = discBmp.getWidth() - innerCircleMargin; // 绘制用的mLcBmp的大小
            int height = discBmp.getHeight() - innerCircleMargin;
            if (width > 500)
                width = 500;
            if (height > 500)
                height = 500;

            mLcBmp = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_4444);
            Canvas lcCanvas = new Canvas(mLcBmp);
            Paint paint = new Paint();

            lcCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            paint.setColor(Color.DKGRAY);
            paint.setStyle(Paint.Style.FILL);
            lcCanvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2, paint); // 画布中心
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The cover is scaled to an fgWH square, centered, and clipped to the circle by
            // SRC_IN, and mCoverBmp is replaced by the scaled copy.
            mCoverBmp = Bitmap.createScaledBitmap(mCoverBmp, fgWH, fgWH, true);
            drawBmp(lcCanvas, mCoverBmp, width / 2, height / 2, paint);
        }

        canvas.drawCircle(x, y, mWidth / 2, paintBlack); // 黑色底
        if (mLcBmp != null) {
            // The cover is drawn first and the disc overlay last, so the overlay sits on top.
            canvas.drawBitmap(mLcBmp, mLcMatrix, null);
        }
        if (discBmp != null) {
            canvas.drawBitmap(discBmp, mDiscMatrix, null);
        }
    }

    public boolean isPlaying() {
        return mIsPlay;
    }

    public void play() {
        mIsPlay = true;
        mVariable.open();

    }

    public void pause() {
        // The matrices are kept, so play resumes from the current angle.
        mIsPlay = false;
    }

    /**
     * Clears the flags and the thread reference only while one exists; the thread is neither
     * interrupted nor joined.
     */
    private void stop() {
        if (mFrameThread != null) {
            mRun = false;
            mIsPlay = false;
            mFrameThread = null;
        }
    }

    public void destroy() {
        // Only the disc and the circular cover are recycled; onDraw then skips doDraw while
        // discBmp is null.
        stop();
        releaseBmp();
    }

    private Bitmap createScaleImage(Bitmap bitmap, int w, int h) {
        Bitmap newBitmap = null;
        try {
            int org_width = bitmap.getWidth();// 得到图片的宽和高
            int org_height = bitmap.getHeight();

            float scaleWidth = w * 1.0f / org_width;
            float scaleHeight = h * 1.0f / org_height;
            float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
            int newWidth = 0;
            int newHeight = 0;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(scale, scale);

            if (org_width > 500) {
                newWidth = 500;
            } else {
                newWidth = org_width;
            }

            if (org_height > 500) {
                newHeight = 500;
            } else {
                newHeight = org_height;
            }

            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, newWidth, newHeight,
                    scaleMatrix, false);
            w = newBitmap.getWidth();
            h = newBitmap.getHeight();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            newBitmap = null;
        }
        return newBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A size below 10 px means the layout listener has not yet set it, or the background width
        // could not be read.
        if(mWidth < 10 || mHeight < 10) return;
        // The disc is drawn whether or not playing; it only rotates while playing.
        if(mIsPlay) {
            super.onDraw(canvas);
            canvas.drawColor(0xff00ff);
        }
        if (discBmp != null) {
            doDraw(canvas);
        }
    }

    @Override
    public void run() {
        mRun = true;
        if (mRun) {
        }
    }

}
