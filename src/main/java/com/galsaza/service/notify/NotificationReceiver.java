/*
 * Acts on the app's notification buttons. Backup brings the app forward, play, previous and next
 * are only logged, and close tears the app down.
 */
package com.galsaza.service.notify;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.Splash2Activity;
import com.galsaza.app.WAApplication;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.galsaza.service.ACTION_BACKUP_APP")) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Looks at up to 100 running tasks and reopens the top activity of the first task in
			// this package; the return skips the splash fallback. If no task matches,
			// Splash2Activity starts instead, and a null task list does nothing.
			List<RunningTaskInfo> runTasks = activityManager.getRunningTasks(100);
			if (runTasks != null) {
				for (RunningTaskInfo runTaskInfo : runTasks) {
					if (runTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
						try {
							Class<?> clazz = Class.forName(runTaskInfo.topActivity.getClassName());
							Intent backIntent = new Intent(context, clazz);
							// NEW_TASK is required to start an activity from a receiver context,
							// and SINGLE_TOP reuses the instance already on top instead of
							// stacking a copy.
							backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							context.startActivity(backIntent);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						return;
					}
				}

				Intent startIntent = new Intent(context, Splash2Activity.class);
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(startIntent);
			}
		} else if (action.equals("com.galsaza.service.ACTION_PLAY_BUTTON")) {
			AppLogger.log("PLAYER-UI", "点击了播放暂停");
		} else if (action.equals("com.galsaza.service.ACTION_PLAY_PREVIOUS")) {
			AppLogger.log("PLAYER-UI", "点击了上一曲");
		} else if (action.equals("com.galsaza.service.ACTION_PLAY_NEXT")) {
			AppLogger.log("PLAYER-UI", "点击了下一曲");
		} else if (action.equals("com.galsaza.service.ACTION_CLOSE_APP")) {
			// All activities are finished before the services close and exitApp runs.
			ActivityStack.getInstance().finishAll();
			WAApplication.instance.closeServices();
			WAApplication.instance.exitApp();
		}
	}
}
