/*
 * Gate that tells callers whether a UI refresh may go ahead. isValidate returns true on its first
 * call and false while the refreshing flag is set. Otherwise it returns true only once more than
 * MAX_DELAYED ms have passed since the last updateStartTime. resetDelayedTimer clears the flag and
 * zeroes the start time.
 */
package com.galsaza.service.delayvolume;

import java.io.Serializable;

/**
 * 延时
 */
public class DelayedTimer implements Serializable {

    /**
     * 在很短的时间内不响应UI的刷新事件
     */
    private long start = 0;
    private long end = 0;
    /**
     * Window length in milliseconds, taken from the constructor.
     */
    private long MAX_DELAYED;

    public boolean isRefreshing = false;

    /**
     * 第一次按音量条的时候，立即响应，默认是延时的
     */
    private boolean isFirstDelayed = true;

    /**
     * 响应时间
     *
     * @param delayrange ms
     */
    public DelayedTimer(long delayrange) {
        this.MAX_DELAYED = delayrange;

        isFirstDelayed = true;
    }

    /**
     * *
     * 每次刷新发现设备的接口都需要重新设置起始时间
     */
    public synchronized void updateStartTime() {
        this.start = System.currentTimeMillis();
    }

    /**
     * *
     * 设置是否在刷新UI，UI刷新期间延时器失效
     */
    public synchronized void setRefreshTime(boolean isTime) {
        this.isRefreshing = isTime;

    }

    /**
     * *
     * 取得正在刷新的状态
     */
    public synchronized boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * 重置延时
     */
    public synchronized void resetDelayedTimer() {
        // With start at 0, the elapsed time equals the current epoch milliseconds, so the next
        // check passes for any realistic window.
        start = 0L;
        isRefreshing = false;
    }


    /**
     * The first call uses up the one-time pass. Example: MAX_DELAYED 500 and start set at t. A
     * call at t+300 returns false; a call at t+501 returns true.
     */
    public boolean isValidate() {
        boolean result = true;
        if (isFirstDelayed) {
            result = true;
            isFirstDelayed = false;
            return result;
        }

        if (isRefreshing) {
            result = false;
            return result;
        }

        long systemTime = System.currentTimeMillis() - start;
        if (systemTime > MAX_DELAYED) {
            result = true;
            return result;

        }

        result = false;
        return result;
    }

}
