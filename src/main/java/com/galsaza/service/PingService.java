/*
 * Keeps a started, unbound service running that checks discovered devices on a timer and renews
 * their registry entries, and can hold a foreground notification backed by a looping silent track.
 * onCreate sets things up in order: it subscribes to album-info messages, creates a five-thread
 * pool, registers a receiver for the five notification button actions, and starts the five-second
 * ping timer. When background playback is enabled, it also starts the silent player and posts the
 * notification. Each timer tick hands every master device to the pool as a DeviceCheckThread.
 * onDestroy unregisters, stops the timer, releases the player and removes the notification.
 */
package com.galsaza.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.service.notify.NotificationReceiver;
import com.galsaza.utils.DeviceUtils;
import config.AppConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;

public class PingService extends Service implements Observer {

    /**
     * One id is shared by startForeground, notify and cancel, so each update replaces the same
     * notification and cancelNotification removes it.
     */
    private final int notificationId = 3;
    private Timer pingTimer = null;
    private MediaPlayer silencePlayer = null;
    /**
     * Chooses between notify and startForeground in showNotification; while false, the next call
     * promotes the service to the foreground.
     */
    private boolean foregroundActive = false;
    /**
     * Executors.newFixedThreadPool queues extra tasks without bound. With eight master devices, a
     * tick runs five checks at once and queues three; if each check waits the full 3000 ms
     * timeout, that tick's work takes about 6 s, longer than the 5 s period.
     */
    private ExecutorService pingExecutor;
    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with deleteObserver in onDestroy; the observable holds a reference to this
        // service until then.
        AlbumInfoObservable.getInstance().addObserver(this);
        pingExecutor = Executors.newFixedThreadPool(5);
        // The flag prevents a second registration and lets onDestroy unregister only a registered
        // receiver, since unregistering an unknown receiver throws IllegalArgumentException.
        if (!receiverRegistered) {
            receiverRegistered = true;
            notificationReceiver = new NotificationReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.galsaza.service.ACTION_BACKUP_APP");
            filter.addAction("com.galsaza.service.ACTION_PLAY_BUTTON");
            filter.addAction("com.galsaza.service.ACTION_PLAY_PREVIOUS");
            filter.addAction("com.galsaza.service.ACTION_PLAY_NEXT");
            filter.addAction("com.galsaza.service.ACTION_CLOSE_APP");
            // These are the actions that the notification's PendingIntents broadcast in
            // showNotification.
            this.registerReceiver(notificationReceiver, filter);
        }

        startPingTimer();
        if (AppConfig.backgroundPlaybackEnabled) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            startSilentPlayback();
            showNotification(SkinHelper.lookupString("mymusic_No_song"),"");
        }
    }

    /**
     * 在后台时发送一个静音声音
     */
    private void startSilentPlayback() {
        try {
            AssetFileDescriptor descriptor = getAssets().openFd("mmpsilence.wav");
            silencePlayer = new MediaPlayer();
            // The offset and length limit playback to this asset's bytes inside the package file
            // that the descriptor points into.
            silencePlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                    descriptor.getLength());
            // Looping keeps the silent track playing until releaseSilentPlayer runs.
            silencePlayer.setLooping(true);
            silencePlayer.prepare();
            silencePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 停止后台播放
     */
    private void releaseSilentPlayer() {
        // The player is null when background playback is disabled, so release is skipped.
        if (silencePlayer != null) {
            silencePlayer.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is reachable only through start requests.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(notificationReceiver);
        }
        if (null != notificationManager) {
            // cancelAll removes every notification this app posted, not only the service's own.
            notificationManager.cancelAll();
        }
        AlbumInfoObservable.getInstance().deleteObserver(this);
        stopPingTimer();
        releaseSilentPlayer();
        // Through stopForeground(true), this also ends the foreground state that startForeground
        // set.
        cancelNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the system does not recreate the service until a new start
        // request arrives.
        return Service.START_NOT_STICKY;
    }

    /**
     * The intents, views and notification are created on the first showNotification call and
     * reused afterwards.
     */
    Intent backupIntent;
    private NotificationManager notificationManager;
    Notification notification;
    RemoteViews notificationViews;
    Intent playIntent;
    Intent prevIntent;
    Intent nextIntent;
    Intent closeIntent;

    boolean receiverRegistered = false;

    NotificationReceiver notificationReceiver;

    /**
     * @see 设置notification
     */
    private void showNotification(String title,String artist) {
        if (null == notificationManager) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (backupIntent == null) {
            backupIntent = new Intent("com.galsaza.service.ACTION_BACKUP_APP");
        }
        // All PendingIntents share request code 0 but stay distinct because their actions differ.
        // FLAG_UPDATE_CURRENT reuses an existing match rather than creating another.
        PendingIntent pIntentContent = PendingIntent.getBroadcast(this, 0, backupIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (notificationViews == null) {
            notificationViews = new RemoteViews(getPackageName(), R.layout.notification);
        }
        // Only the two texts change on each call; the RemoteViews object is created once.
        notificationViews.setTextViewText(R.id.notification_text_title, title);
        notificationViews.setTextViewText(R.id.notification_text_artist, artist);

        if (playIntent == null) {
            playIntent = new Intent("com.galsaza.service.ACTION_PLAY_BUTTON");
        }
        PendingIntent pIntentPlay = PendingIntent.getBroadcast(this, 0, playIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.notification_button_play, pIntentPlay);

        if (prevIntent == null) {
            prevIntent = new Intent("com.galsaza.service.ACTION_PLAY_PREVIOUS");
        }
        PendingIntent pIntentPrev = PendingIntent.getBroadcast(this, 0, prevIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.notification_button_prev, pIntentPrev);

        if (nextIntent == null) {
            nextIntent = new Intent("com.galsaza.service.ACTION_PLAY_NEXT");
        }
        PendingIntent pIntentNext = PendingIntent.getBroadcast(this, 0, nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.notification_button_next, pIntentNext);

        if (closeIntent == null) {
            closeIntent = new Intent("com.galsaza.service.ACTION_CLOSE_APP");
        }
        PendingIntent pIntentClose = PendingIntent.getBroadcast(this, 0, closeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.notification_button_close, pIntentClose);

        // Channels exist only from Android O; before that, the compat builder ignores the channel
        // id set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        
        // The notification is built once, so its title, ticker and content text stay as first set.
        if (notification == null) {
            notification = new NotificationCompat.Builder(this)
                    .setContentTitle(SkinHelper.lookupString("app_title"))
                    .setTicker(SkinHelper.lookupString("app_title"))
                    .setContentText(SkinHelper.lookupString("Do not stop the service and may interrupt music playback on this device."))
                    .setSmallIcon(R.drawable.icon)
                    .setContentIntent(pIntentContent)
                    .setOngoing(true)
                    .setChannelId("com.galsaza.service.CHANNEL_ID")
                    .build();
        }

        // startForeground posts the notification and makes the service foreground; once that has
        // happened, a plain notify with the same id replaces the notification.
        if (foregroundActive) {
            notificationManager.notify(notificationId, notification);
        } else {
            startForeground(notificationId, notification);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel("com.galsaza.service.CHANNEL_ID");
        if (notificationChannel == null) {
            // IMPORTANCE_LOW shows the notification without sound; the lookup above skips creation
            // when the channel already exists.
            NotificationChannel mNotificationChannel = new NotificationChannel("com.galsaza.service.CHANNEL_ID",
                    "com.galsaza.service.CHANNEL_NAME", NotificationManager.IMPORTANCE_LOW);
            mNotificationChannel.setDescription("Channel ID for galsaza");
            notificationManager.createNotificationChannel(mNotificationChannel);
        }
    }

    /**
     * @see 关闭notification
     */
    private void cancelNotification() {
        // Fetches the manager afresh instead of using the field, so this works even if
        // showNotification never ran.
        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancel(notificationId);
        stopForeground(true);
    }

    /**
     * Although this is a Thread subclass, it is submitted to the executor, so run() executes on a
     * pool thread.
     */
    private class DeviceCheckThread extends Thread {
        private String ip;
        private String uuid;

        public DeviceCheckThread(String ip, String uuid) {
            this.ip = ip;
            this.uuid = uuid;
        }
        @Override
        public void run() {

            // In the background the device entry is renewed without a ping. In the foreground it
            // is renewed only when the host answers, after its uuid is recorded in the cache.
            if (!((WAApplication) getApplication()).isAppInForeground()) {
                removeDevice();
            } else {
                // An unanswered ping blocks this pool thread for up to 3000 ms and leaves the
                // entry unrenewed.
                if (isHostReachable(ip)) {

                    // The uuid is stored as both key and value, and only when one of the two
                    // application flags is set.
                    if (WAApplication.initialized || WAApplication.needsRefresh) {
                        WAApplication.deviceCache.put(uuid, uuid);
                    }
                    removeDevice();
                }
            }
        }

        private void removeDevice() {

            if(WAApplication.instance.mainService!=null) {
                // When mainService is null, nothing is renewed.
                Iterator<RemoteDevice> deviceIterator = WAApplication.instance.mainService.getUpnpService().getRegistry().getRemoteDevices().iterator();
                while (deviceIterator.hasNext()) {
                    try {
                        RemoteDevice device = deviceIterator.next();
                        // Matches on the uuid string. It stops after the first match, so at most
                        // one device is renewed per check.
                        if (device.getIdentity().getUdn().toString().equals(uuid)) {
                            // Passes the matched device's own identity back to the registry to
                            // renew its entry.
                            WAApplication.instance.mainService.getUpnpService().getRegistry().update(device.getIdentity());
                            break;
                        }
                    } catch (Exception e) {
                        // skip devices that cannot be checked
                    }
                }
            }
        }
    }

    /**
     * 设备检测
     */
    private void startPingTimer() {
        // A Timer runs its tasks on one background thread; each tick only enqueues checks, so the
        // slow pings do not delay later ticks.
        if (pingTimer == null) {
            pingTimer = new Timer();
        }
        // A delay of 0 runs the first tick at once, and later ticks follow every 5000 ms.
        pingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                List<DeviceItem> items = DeviceRegistry.getInstance().getMasterDevices();
                // A null or empty list makes the tick do nothing.
                if (items != null && !items.isEmpty()) {
                    int size = items.size();
                    for (int i = 0; i < size; i++) {
                        DeviceItem item = items.get(i);
                        // The IP is used for the ping and the uuid for matching the registry
                        // entry.
                        pingExecutor.execute(new DeviceCheckThread(item.IP, item.uuid));
                    }
                }
            }
        }, 0, 5000);
    }

    private void stopPingTimer() {
        if (pingTimer != null) {
            // cancel drops future ticks, but checks already handed to the pool still run.
            pingTimer.cancel();
        }
    }

    public static boolean isHostReachable(String host) {
        boolean reachable = false;
        try {
            // isReachable waits at most 3000 ms. An unresolvable name throws UnknownHostException,
            // an IOException, which leaves the result false.
            reachable = InetAddress.getByName(host).isReachable(3000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return reachable;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only album-info update messages are handled; null or any other data is ignored.
        if (data != null) {
            if (data instanceof AlbumInfoMessage) {
                MessageAlbumType type = ((AlbumInfoMessage) data).getType();
                if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                    refreshNowPlaying();
                }
            }
        }
    }

    private void refreshNowPlaying() {
        // Runs only when background playback is enabled, the same condition under which onCreate
        // posts the notification.
        if (AppConfig.backgroundPlaybackEnabled) {
            String title = "";
            String source = "";
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem != null) {
                DeviceInfoExt deviceInfo = deviceItem.devInfoExt;
                // A null title becomes an empty string. An empty title, including the case with no
                // selected device, then becomes the localized no-song text.
                title = deviceInfo.albumInfo.title;
                if (title == null) {
                    title = "";
                }
                source = deviceInfo.getDlnaTrackSource();
                String artist = deviceInfo.albumInfo.artist;
                // For a TuneIn source, while DeviceUtils.isChineseMainland() returns true, the
                // artist becomes the localized TuneIn label.
                if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isTuneIn(source) && DeviceUtils.isChineseMainland()) {
                    artist = SkinHelper.lookupString("content_TuneIn");
                }
            }

            if (TextUtils.isEmpty(title)) {
                title = SkinHelper.lookupString("mymusic_No_song");
            }
        }
    }
}
