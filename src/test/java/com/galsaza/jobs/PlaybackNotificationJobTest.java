/*
 * Checks that the opened app keeps exactly one ongoing notification titled with the app title from
 * SkinHelper. It then hands the ActivityManager a single running task whose top activity is the
 * screen now shown, fires the notification's content intent and drains the main looper. The next
 * activity started must target that same screen and carry the single-top flag.
 */
package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galsaza.host.AppHost;
import com.zalsabex.SkinHelper;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With background playback on (AppConfig.backgroundPlaybackEnabled, on by default) the app
 * keeps an ongoing notification; tapping it reaches NotificationReceiver, which brings the app's
 * current screen back to the front.
 */
public class PlaybackNotificationJobTest extends SpeakerJobTest {

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(8);
    }

    @Test
    public void notificationBringsTheAppBack() throws Exception {
        AppHost host = openDeviceList();
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification: a second one, or none, fails here before the index 0 read
        // below.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(SkinHelper.lookupString("app_title"), notification.extras.getString(Notification.EXTRA_TITLE));

        // The fake task list holds one task whose top activity is the current screen's class, so a
        // reader of the running tasks finds that screen on top.
        ComponentName screen = new ComponentName(host.app, host.topActivity().getClass());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen;
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        notification.contentIntent.send();
        // Under the paused looper mode, send() only queues the work; idling runs it so that a
        // started activity can be peeked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(host.app).peekNextStartedActivity();
        assertNotNull(back);
        assertEquals(screen, back.getComponent());
        // Single top means an instance already on top is reused rather than stacked again.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }
}
