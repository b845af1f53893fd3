/*
 * A single instance created when the class loads; once register has been given the Application,
 * each created activity is added to ActivityStack and removed again when destroyed, while the
 * other callbacks do nothing.
 */
package com.galsaza.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galsaza.app.ActivityStack;

/**
 * Follows the app's activities through their life cycle and keeps {@link ActivityStack} up to
 * date, so that every open page can be found and closed from there.
 */
public class AppStateManager implements Application.ActivityLifecycleCallbacks {

    private static final AppStateManager instance = new AppStateManager();

    public static AppStateManager getInstance() {
        return instance;
    }

    /**
     * Private, so the static field holds the only instance.
     */
    private AppStateManager() {
    }

    /**
     * Activities created before this call are never added to the stack.
     */
    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * From then on, destroyed activities stay in the stack.
     */
    public void unregister(Application application) {
        application.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStack.getInstance().addActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.getInstance().removeActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
