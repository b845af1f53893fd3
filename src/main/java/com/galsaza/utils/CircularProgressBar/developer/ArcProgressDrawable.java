/*
 * Draws an indeterminate spinner as one stroked arc whose position spins while its length keeps
 * growing and shrinking. rotationAnimator moves offsetAngle around the circle, and sweepAnimator
 * and shrinkAnimator start each other from their end listeners to change sweepAngle. At each
 * hand-off, advanceReverse or advanceForward flips forward and adds to accumulatedAngle so that
 * draw keeps the arc in the same place on screen. Every update listener gets its progress from
 * computeFraction, stores an angle and calls invalidateSelf to redraw. start runs rotation and
 * growth together; stop clears running first and then cancels, which breaks both loops.
 */
package com.galsaza.utils.CircularProgressBar.developer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class ArcProgressDrawable extends Drawable implements Animatable
{
    /**
     * Spins offsetAngle from 0 to 360 and is started again by its own end listener while running
     * is true.
     */
    private ValueAnimator rotationAnimator;
    /**
     * Grows the arc toward maxSweep, then hands over to shrinkAnimator.
     */
    private ValueAnimator sweepAnimator;
    private ValueAnimator shrinkAnimator;
    /**
     * Moves fadeProgress from 1 toward 0 and calls stop when it ends without being cancelled.
     */
    private ValueAnimator fadeAnimator;

    //表示了我们弧线的矩形区域
    private RectF arcBounds = null;
    /**
     * Stroke paint set up in the constructor; setAlpha and setColorFilter change this same object,
     * so they affect every later draw.
     */
    private Paint paint;

    // 圈的颜色
    private int color = 0xFFFF0000;

    // Look of the arc
    // 弧形的宽度(厚度)，单位（像素）
    private int strokeWidth = 100;

    // 旋转周期(毫秒),转完一圈的时间
    private int rotationPeriod = 2000;

    // 弧线长度扫描时间(毫秒),从最小弧形扫到最大弧形，需要的时间
    private int sweepDuration = 600;

    // 渐隐时间（毫秒）
    private int fadeDuration = 200;

    // 旋转加速度，速度倍速
    private float speedFactor = 1.0f;
    private float speedScale = 1.0f;
    // 最大和最小弧线长度，现在默认设为300，和20度
    private float maxSweep = 300f;
    /**
     * Angles in degrees; the constructor replaces these defaults before initAnimators reads them.
     */
    private float minSweep = 20f;

    //旋转角度
    private float offsetAngle;

    // 累计角度，包括弧线长度达到最大时提前到达的角度
    private float accumulatedAngle = 0f;

    // 顺时针或逆时针
    private boolean forward = true;

    private boolean running;

    // 当前的弧线长度
    private float sweepAngle;
    /**
     * True only from start() until the first grow phase ends, so the first growth begins at 0
     * degrees rather than at minSweep.
     */
    private boolean useMaxSweep = false;
    // 渐隐进度
    private float fadeProgress = 0f;

    private Interpolator rotationInterpolator = new LinearInterpolator();
    /**
     * Shared by the grow and shrink animators, so both move quickly at first and slow down near
     * their target.
     */
    private Interpolator sweepInterpolator = new DecelerateInterpolator();
    private Interpolator fadeInterpolator = new LinearInterpolator();

    /**
     * Fields are assigned before initAnimators because the animators read minSweep, maxSweep and
     * speedFactor when they are built; changing those fields later does not change ranges or
     * durations that are already set.
     */
    public ArcProgressDrawable(int color, float speedFactor, float scale, int minSwee, int maxSwee,
                               int StrokWidth) {
        this.color = color;
        this.speedFactor = speedFactor;
        this.speedScale = scale;
        this.minSweep = minSwee;
        this.maxSweep = maxSwee;
        this.strokeWidth = StrokWidth;

        paint = new Paint();
        paint.setColor(this.color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(StrokWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Round caps extend each end of the arc by half the stroke width, beyond the sweep angle
        // itself.
        paint.setStrokeCap(Paint.Cap.ROUND);

        initAnimators();
    }

    private void initAnimators() {
        /**
         * 1.从0到360的循环动画，检测到值改变后设置当前图形的角度，刷新图形
         */
        rotationAnimator = ValueAnimator.ofFloat(0f, 360f);
        // 动画的持续时间，以毫秒为单位
        rotationAnimator.setDuration((long) (rotationPeriod / speedFactor));
        // 根据提供的插值器，表达一个动画的改变率
        rotationAnimator.setInterpolator(rotationInterpolator);
        // When the single repeat has ended, the end listener below starts the animator again, so
        // spinning continues for as long as running stays true.
        rotationAnimator.setRepeatCount(1);
        // 动画重复模式
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        // 动画监听，监听到值改变时设置当前图形的角度和刷新图形
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Progress comes from elapsed play time rather than the animated value; with the
                // linear interpolator it maps straight to 0..360 degrees.
                float progress = computeFraction(animation);

                setOffsetAngle(progress * 360f);
            }
        });

        rotationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (running) {
                    rotationAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling also restarts the animator while running is set; stop() clears
                // running before it cancels, so this branch does not fire then.
                if (running) {
                    rotationAnimator.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        /**
         * 2.我们创建一个动画来改变圆圈的长度，并允许它随周期变化。
         * 这个动画分两部分应用:
         * 第一个完成之后会把标志forward取反，然后执行第二个收缩的动画，从而连续
         */
        sweepAnimator = ValueAnimator.ofFloat(minSweep, maxSweep);
        // Uses the same speedFactor scaling as rotation: 600 ms at a factor of 0.5 gives 1200 ms.
        sweepAnimator.setDuration((long) (sweepDuration / speedFactor));
        sweepAnimator.setInterpolator(sweepInterpolator);
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = computeFraction(animation);

                float sweepDiff;

                // With minSweep 20 and maxSweep 300 at progress 0.5, the first growth gives 0.5 ×
                // 300 = 150, and later growth gives 20 + 280 × 0.5 = 160.
                if (useMaxSweep) {
                    sweepDiff = progress * maxSweep;
                } else {
                    sweepDiff = minSweep + (maxSweep - minSweep) * progress;
                }
                setSweepAngle(sweepDiff);
            }
        });

        sweepAnimator.addListener(new Animator.AnimatorListener() {
            // Android reports a cancel before onAnimationEnd, so this flag stops a cancelled
            // growth from chaining into shrink.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    // Clears the first-run flag, then advanceReverse shifts accumulatedAngle
                    // before shrink starts, so the first shrink frame is drawn from the new
                    // origin.
                    useMaxSweep = false;
                    advanceReverse();
                    shrinkAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

        });

        /**
         * 3.我们只对一些简单的动画原理应用一些变化，这主要是因为我们想要跟踪旋转角度。
         //* 随着sweepAnimator动画的延展，它会跟踪offsetAngle和sweepAngle,
         //* 随着shrinkAnimator的运行，实际上是offsetAngle停止增长的同时sreepAngle却在改变(缩短)，所以我们需要调整offsetAngle,来补偿gap。
         //* 当这个动画结束，再切换一个标志，进入sweepAnimator实现连续动画
         */
        shrinkAnimator = ValueAnimator.ofFloat(maxSweep, minSweep);
        shrinkAnimator.setDuration((long) (sweepDuration / speedFactor));
        shrinkAnimator.setInterpolator(sweepInterpolator);
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = computeFraction(animation);

                // Maps progress 0..1 onto maxSweep..minSweep: with 300 and 20, a progress of 0.25
                // gives 300 − 0.25 × 280 = 230.
                setSweepAngle(maxSweep - progress * (maxSweep - minSweep));
            }
        });

        shrinkAnimator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    // Switches back to forward and restarts growth; these two end listeners form
                    // an endless grow/shrink cycle that only a cancel breaks.
                    advanceForward();
                    sweepAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }
        });

        /**
         * 4.渐隐停止动画
         */
        fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        // Unlike the other animators, this duration is not divided by speedFactor.
        fadeAnimator.setDuration(fadeDuration);
        fadeAnimator.setInterpolator(fadeInterpolator);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = computeFraction(animation);

                setFadeProgress(1f - progress);
            }
        });

        fadeAnimator.addListener(new Animator.AnimatorListener() {
            boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // fadeProgress is reset to 0 on both a normal end and a cancel; only a fade that
                // runs to completion calls stop.
                setFadeProgress(0f);
                if (!cancelled) {
                    stop();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }
        });
    }

    /**
     * 绘制弧形
     * @param canvas
     */
    @Override
    public void draw(Canvas canvas) {
        // The spin angle minus the accumulated hand-off offsets. When reversed, the start moves
        // ahead by 360 − sweep so the arc ends where its start would be: offset 90, accumulated 0
        // and sweep 300 give a start of 150 and an arc ending at 450, which is 90.
        float startAngle = (offsetAngle - accumulatedAngle);
        float SweepAngle = sweepAngle;

        if (!forward) {
            startAngle += 360 - SweepAngle;
        }
        // Java's % keeps the sign, so −30 stays −30, which drawArc reads as 30 degrees
        // counterclockwise from 0.
        startAngle = startAngle % 360;

        // 画弧形
        canvas.drawArc(arcBounds, startAngle, SweepAngle, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // The arc covers only part of its bounds, so whatever is behind it shows through.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // The guard stops a second start from launching duplicate animator chains.
        if (!isRunning()) {
            running = true;
            // The flag must be set before sweepAnimator starts so that its first update already
            // begins at 0.
            enableMaxSweep();
            rotationAnimator.start();
            sweepAnimator.start();
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            running = false;
            cancelAnimators();
        }
    }

    /**
     * fadeAnimator is not cancelled here.
     */
    private void cancelAnimators() {
        rotationAnimator.cancel();
        sweepAnimator.cancel();
        shrinkAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Insets by half the stroke width plus half a pixel so the whole stroke stays inside the
        // bounds. strokeWidth / 2 is integer division: a stroke of 20 on 0,0,200,200 gives
        // 10.5,10.5,189.5,189.5.
        arcBounds = new RectF(strokeWidth / 2 + left + .5f, strokeWidth / 2 + top + .5f, right
                - strokeWidth / 2 - .5f, bottom - strokeWidth / 2 - .5f);
    }

    private void enableMaxSweep() {
        useMaxSweep = true;
    }

    public void setOffsetAngle(float offsetAngle) {
        this.offsetAngle = offsetAngle;
        invalidateSelf();
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidateSelf();
    }

    private void setFadeProgress(float progress) {
        this.fadeProgress = progress;
    }

    /**
     * Called when a shrink ends at minSweep. Example: offset 200, accumulated 60, min 20: the
     * reversed arc starts at 140 + 340 = 480 % 360 = 120; after accumulated becomes 80, the
     * forward start is also 120, so the arc does not jump.
     */
    public void advanceForward() {
        forward = true;
        accumulatedAngle += minSweep;
    }

    /**
     * Called when growth ends at maxSweep. Example: offset 100, accumulated 0, max 300: the
     * forward start is 100; after accumulated becomes 60, draw computes 40 + 360 − 300 = 100, so
     * the arc stays in place.
     */
    public void advanceReverse() {
        forward = false;
        accumulatedAngle += 360 - maxSweep;
    }

    /**
     * Any setter that is not called leaves its field at 0, and that 0 is passed to the
     * constructor.
     */
    static class ArcProgressDrawableBuilder {
        private int strokeWidth;
        private int color;
        private float speedFactor;
        private float scale;
        private int minSweep;
        private int maxSweep;

        public ArcProgressDrawable build() {
            return new ArcProgressDrawable(color, speedFactor, scale, minSweep, maxSweep, strokeWidth);
        }

        public ArcProgressDrawableBuilder setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public ArcProgressDrawableBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        public ArcProgressDrawableBuilder setSpeedFactor(float speedFactor) {
            this.speedFactor = speedFactor;
            return this;
        }

        public ArcProgressDrawableBuilder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public ArcProgressDrawableBuilder setMinSweep(int minSweep) {
            this.minSweep = minSweep;
            return this;
        }

        public ArcProgressDrawableBuilder setMaxSweep(int maxSweep) {
            this.maxSweep = maxSweep;
            return this;
        }
    }

    /**
     * Divides current play time by duration, caps the result at 1 and applies the animator's
     * interpolator; a zero duration yields the interpolation of 0. Example: duration 1200 and play
     * time 300 give 0.25, which the default DecelerateInterpolator turns into 1 − 0.75² = 0.4375.
     */
    public float computeFraction(ValueAnimator animation) {
        float progress = 0f;
        long playTime = 0l;
        long duration = animation.getDuration();

        if (duration > 0) {
            playTime = animation.getCurrentPlayTime();
            progress = (float) playTime / duration;
        }
        progress = Math.min(progress, 1);
        progress = animation.getInterpolator().getInterpolation(progress);

        return progress;
    }

}
