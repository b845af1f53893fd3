/*
 * Works out whether the app is in the foreground by counting activities between their start and
 * stop lifecycle callbacks on the Application. The listener gets onForeground when the count rises
 * from zero and onBackground when it falls back to zero; each call to watch registers another
 * independent counter.
 */
package com.zentalia.bonjour.socket;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zentalia.bonjour.log.Logger2;

public class ForegroundMonitor {

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    /**
     * Throws IllegalArgumentException unless given the Application context, because the lifecycle
     * callbacks can only be registered there.
     */
    public static void watch(Context context, final ForegroundListener listener) {
        if (context == null || !(context instanceof Application)) {
            throw new IllegalArgumentException("Context must be your ApplicationContext");
        }
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            // number of started activities
            int count = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The check comes before the increment, so only the first started activity signals
                // foreground.
                if (count == 0) {
                    Logger2.log("LPServiceManager", ">>>>>>>>>>>>>>>>>>>切到前台");
                    if (listener != null) {
                        listener.onForeground();
                    }
                }
                count++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The decrement comes first, so the stop that empties the count signals
                // background; one started activity going from 1 to 0 triggers it.
                count--;
                if (count == 0) {
                    Logger2.log("LPServiceManager", ">>>>>>>>>>>>>>>>>>>切到后台");
                    if (listener != null) {
                        listener.onBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
