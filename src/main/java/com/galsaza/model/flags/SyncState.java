/*
 * Holds a shared integer value and a busy flag under separate guards: the value setters
 * synchronize on the object, while busy is written under a ReentrantLock. setValueSkipNext and
 * setValueIfNotSkipped form a handshake in which an explicit set suppresses the next conditional
 * update.
 */
package com.galsaza.model.flags;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class SyncState {
    ReentrantLock lock = new ReentrantLock();
    private int mode = -1;
    private AtomicInteger pendingSkip = new AtomicInteger(0);
    private int lastValue = -1;
    /**
     * Starts at -1, the value returned by getDefaultValue.
     */
    private int currentValue = getDefaultValue();
    private boolean ready = false;
    private boolean busy = false;

    public int getDefaultValue() {
        return -1;
    }

    public int getValue() {
        return currentValue;
    }

    public synchronized void setValueSkipNext(int value) {
        pendingSkip.set(1);
        currentValue = value;
    }

    /**
     * Calling setValueSkipNext(5) and then setValueIfNotSkipped(7) leaves 5 and clears the skip; a
     * second setValueIfNotSkipped(7) then stores 7.
     */
    public synchronized void setValueIfNotSkipped(int value) {
        if (pendingSkip.get() == 1) {
            pendingSkip.set(0);
        } else
            currentValue = value;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isModeTwo() {
        return (mode == 2);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        try {
            lock.lock();
            this.busy = busy;
        } finally {
            lock.unlock();
        }
    }

    // Only updates the flag if the lock can be taken within 100 ms.
    public void setBusyTimed(boolean busy) {
        boolean ret = false;
        try {
            ret = lock.tryLock(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (ret) {
            try {
                this.busy = busy;
            } finally {
                if (ret)
                    lock.unlock();
            }
        }
    }
}
