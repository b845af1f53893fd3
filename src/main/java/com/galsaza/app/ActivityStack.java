package com.galsaza.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities that registered themselves, oldest first, so that a page can close
 * others or go back to the main screen.
 */
public class ActivityStack {

    /**
     * Created eagerly. Every screen shares this one list.
     */
    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    /**
     * Registers an activity on top of the stack.
     */
    public synchronized void addActivity(Activity activity) {
        // Null is ignored, and so is an activity already registered. A second registration keeps
        // one entry at its first position.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void add(Activity activity) {
        addActivity(activity);
    }

    public void push(Activity activity) {
        addActivity(activity);
    }

    /**
     * Takes an activity off the stack and closes it: a page leaves by removing itself. The close
     * waits for the main thread's next turn, so that a caller that finishes the page itself right
     * after, or one that is being destroyed, does not finish it twice.
     */
    public synchronized void removeActivity(final Activity activity) {
        activities.remove(activity);
        // The activity must not be null, because the posted check reads it. The check runs on the
        // main thread after this call returns, so the lock is no longer held when finish runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        });
    }

    public void remove(Activity activity) {
        removeActivity(activity);
    }

    /**
     * Closes the activity and takes it off the stack: a page leaves by popping itself.
     */
    public void pop(Activity activity) {
        // Unlike remove, this finishes the activity at once on the calling thread.
        finishActivity(activity);
    }

    /**
     * Finishes every registered activity of the given class and takes it off the stack.
     */
    public synchronized void removeActivity(Class<?> cls) {
        // Iterates a copy because the loop removes from the list. The class must match exactly, so
        // subclasses stay open.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().equals(cls)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * Finishes the activity and takes it off the stack.
     */
    public synchronized void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }

    public void finishActivity(Class<?> cls) {
        removeActivity(cls);
    }

    /**
     * Finishes the activities above the newest one of the given class, which stays open.
     */
    public synchronized void finishUntil(Class<?> cls) {
        // Walks down from the newest entry. If no activity of cls is registered, every activity is
        // finished and removed.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass().equals(cls)) {
                break;
            }
            activities.remove(i);
            activity.finish();
        }
    }

    /**
     * Finishes every registered activity.
     */
    public synchronized void finishAll() {
        // Finishes the newest first, then empties the list in one step.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
        activities.clear();
    }

    /**
     * The open main screen, or null.
     */
    public synchronized MusicContentPagersActivity getMusicContentActivity() {
        // The newest match wins. instanceof also matches subclasses, unlike the exact class check
        // in finishUntil.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i) instanceof MusicContentPagersActivity) {
                return (MusicContentPagersActivity) activities.get(i);
            }
        }
        return null;
    }

    /**
     * Closes the given activity and those above the main screen, which then shows.
     */
    public synchronized void returnToMain(Activity activity) {
        // If no main screen is registered, this closes every registered activity.
        finishUntil(MusicContentPagersActivity.class);
        // The given activity is finished even when it was never registered. A main screen passed
        // in stays open.
        if (activity != null && !(activity instanceof MusicContentPagersActivity)) {
            activity.finish();
        }
    }

    public void goHome(Activity activity) {
        returnToMain(activity);
    }
}
