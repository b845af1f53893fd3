/*
 * Draws a spinning disc on a transparent SurfaceView. The disc is a cover image cut to a circle,
 * drawn over a black circle and under a disc overlay bitmap, with both layers turned around the
 * view center while playing. The constructor reads the decoded widths of two drawables and loads
 * the bitmaps, and surfaceChanged stores the surface size used for centering. doDraw keeps one
 * matrix per layer and turns both by everyRotate on each call while mIsPlay is set. It also builds
 * the circular cover mLcBmp when it is missing; setCoverBmp clears that bitmap so it is rebuilt.
 * destroy and surfaceDestroyed stop the playing state and recycle the disc and circular bitmaps.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.ConditionVariable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pure.discovr.R;

public class PlayRotateSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback, Runnable {
    private int mWidth;
    private int mHeight;
    private int mRotates;
    private Matrix mDiscMatrix;
    private Matrix mLcMatrix;

    private Bitmap discBmp;
    private Bitmap mCoverBmp;
    private Bitmap mLcBmp;

    private Thread mFrameThread;

    private int cycleTime = 8 * 1000; // 8s
    // 每张图片边缘与不模糊内圆的间距
    private int innerCircleMargin = 0;
    private int interval = 8;
    // 每帧旋转角度
    private float everyRotate = 360f / (cycleTime * 1f / interval);
    private boolean mRun = false;
    private boolean mIsPlay = false;

    /**
     * play opens this and surfaceChanged closes it.
     */
    private ConditionVariable mVariable = new ConditionVariable();

    private int bgDrawID;

    private int fgDrawID;

    private int bgWH;

    private int fgWH;


    public PlayRotateSurfaceView(Context context) {
        this(context, null);
    }

    public PlayRotateSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bgDrawID = R.drawable.icon_cover_circle_bg;
        fgDrawID = R.drawable.audioplay_playhome_001;

        // These stay 0 if initBmp cannot decode the resource.
        bgWH = 0;
        fgWH = 0;

        initBmp();
        // Puts the surface above the window; with the TRANSPARENT format, any pixel not painted
        // shows what lies behind it.
        setZOrderOnTop(true);

        getHolder().setFormat(PixelFormat.TRANSPARENT);
        getHolder().addCallback(this);
        // The buffer is a square of the background's width, so initBmp must have run before this
        // line.
        getHolder().setFixedSize(bgWH, bgWH);

        paintBlack = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBlack.setColor(Color.BLACK);
        paintBlack.setStyle(Paint.Style.FILL);
    }

    private void initBmp() {
        // One Options object serves both decodes; after each full decode, outWidth holds that
        // bitmap's width after density scaling. The bitmaps are then recycled, since only the size
        // is kept.
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), bgDrawID,
                options);
        if (bmp != null) {
            bgWH = options.outWidth;
            bmp.recycle();
        }

        bmp = BitmapFactory.decodeResource(getResources(), fgDrawID, options);
        if (bmp != null) {
            fgWH = options.outWidth;
            bmp.recycle();
        }

        discBmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_cover_circle_bg);

        // The default cover is a mutable ARGB_4444 copy; the decoded original is not kept.
        mCoverBmp = BitmapFactory.decodeResource(getResources(), R.drawable.audioplay_playhome_001)
                .copy(Bitmap.Config.ARGB_4444, true);
    }

    public void setCoverBmp(Bitmap bmp) {
        // Clearing mLcBmp makes the next doDraw rebuild the circular cover from this bitmap, and
        // the disc is decoded again if releaseBmp has dropped it.
        mCoverBmp = bmp;
        mLcBmp = null;

        if (discBmp == null) {
            discBmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_cover_circle_bg);
        }

        invalidate();
    }

    /**
     * Only the disc and the circular cover are recycled here; mCoverBmp is left as it is.
     */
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

    /**
     * Centers bmp on (x, y); for example, a 200 px bitmap at (250, 250) is drawn with its top left
     * at (150, 150).
     */
    private void drawBmp(Canvas canvas, Bitmap bmp, int x, int y, Paint paint) {
        canvas.drawBitmap(bmp, x - bmp.getWidth() / 2, y - bmp.getHeight() / 2,
                paint);
    }

    Paint paintBlack;

    @SuppressWarnings("deprecation")
    private void doDraw(Canvas canvas) {
        // Turns on anti-aliasing and bitmap filtering for every draw on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        int x = mWidth / 2;
        int y = mHeight / 2;

        // Built on the first call only, so later changes to the surface size do not recenter the
        // layers. For example, a 600 px view with a 400 px disc translates by 100. With
        // innerCircleMargin at 0, both matrices start out the same.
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
            // Once mRotates reaches 360, it drops by a full turn and both matrices return to the
            // plain centering translation before this frame's step is applied.
            if (mRotates >= 360) {
                mRotates -= 360;
                mDiscMatrix.reset();
                mLcMatrix.reset();
                mDiscMatrix
                        .setTranslate(mWidth / 2 - discBmp.getWidth() / 2.0f,
                                mHeight / 2 - discBmp.getHeight() / 2.0f);
                mLcMatrix.setTranslate(mWidth / 2
                                - (discBmp.getWidth() - innerCircleMargin) / 2.0f,
                        mHeight / 2
                                - (discBmp.getHeight() - innerCircleMargin) / 2.0f);
            }

            // Both layers turn by the same step around the view center, so the cover and the disc
            // stay aligned.
            mDiscMatrix.postRotate(everyRotate, x, y);
            mLcMatrix.postRotate(everyRotate, x, y);

            mRotates += everyRotate;
        }

        if (mLcBmp == null && discBmp != null) {
            // Sized as the disc minus the margin and capped at 500 per side; for example, a
            // 720×720 disc gives a 500×500 cover.
            int width = discBmp.getWidth() - innerCircleMargin;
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
            lcCanvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2, paint);
            // SRC_IN then keeps the cover only where the circle's pixels already exist.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The cover is scaled to an fgWH square and centered on the circle, and anything
            // outside the circle is dropped. mCoverBmp is replaced by this scaled copy.
            mCoverBmp = Bitmap.createScaledBitmap(mCoverBmp, fgWH, fgWH, true);
            drawBmp(lcCanvas, mCoverBmp, width / 2, height / 2, paint);
        }

        // A black disc with a radius of half the view width sits behind both layers.
        canvas.drawCircle(x, y, mWidth / 2, paintBlack);
        if (mLcBmp != null) {
            // The cover is drawn first and the disc overlay on top of it.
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
        // Leaves the matrices in place, so a later play resumes from the current angle.
        mIsPlay = false;
    }

    /**
     * Acts only while a frame thread is referenced; it clears the flags and drops the reference,
     * but neither interrupts nor joins the thread.
     */
    private void stop() {
        if (mFrameThread != null) {
            mRun = false;
            mIsPlay = false;
            mFrameThread = null;
        }
    }

    public void destroy() {
        stop();
        releaseBmp();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        this.mWidth = width;
        this.mHeight = height;

        // Starts one thread per surface; because stop clears mFrameThread, a later surfaceChanged
        // starts a new one.
        if (mFrameThread == null) {
            mFrameThread = new Thread(this);
            mFrameThread.start();
        }
        // Closed on every surface change; only play opens it again.
        mVariable.close();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
        releaseBmp();
    }

    private Bitmap createScaleImage(Bitmap bitmap, int w, int h) {
        Bitmap newBitmap = null;
        try {
            int org_width = bitmap.getWidth();
            int org_height = bitmap.getHeight();
            // 计算缩放比例
            float scaleWidth = w * 1.0f / org_width;
            float scaleHeight = h * 1.0f / org_height;
            float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
            int newWidth = 0;
            int newHeight = 0;

            // 构建矩阵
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
    public void run() {
        mRun = true;
        if (mRun) {
        }
    }
}
