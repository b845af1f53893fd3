/*
 * Resolves the app's selected speaker to its UPnP device and PlayQueue service, then sends one
 * song record for the Douban queue through ServiceCommandBase and maps the action's success or
 * failure onto a two-method callback.
 */
package com.galsaza.action.douban;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceRegistry;
import com.galsaza.service.DeviceServiceLookup;
import com.galsaza.service.control.ServiceCommandBase;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

/**
 * Tells the selected speaker what the user thinks of the Douban song playing ("like_song",
 * "unlike_song", ...) through PlayQueue SetSongsRecord of the queue "Douban".
 */
public class DoubanAction {

    public interface DoubanCallback {
        void onSuccess();

        void onError(Throwable e);
    }

    public void sendSongAction(String songId, String action, final DoubanCallback callback) {
        DeviceItem item = WAApplication.instance.selectedDevice;
        // Each step yields null when the one before it is null, so a missing selection, an
        // unregistered uuid or a device without a PlayQueue service all end in the single check
        // below.
        Device device = item == null ? null : DeviceRegistry.getInstance().findDevice(item.uuid);
        Service service = device == null ? null : DeviceServiceLookup.getPlayQueueService(device);
        if (service == null) {
            // Called directly on the caller's thread, before any action is sent.
            callback.onError(new IllegalStateException("No speaker"));
            return;
        }
        ServiceCommandBase.execute(new org.teleal.cling.support.playqueue.callback.SetSongsRecord(service, "Douban", songId, action) {
            @Override
            public void success(ActionInvocation invocation) {
                callback.onSuccess();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // Only the default message text is kept; the invocation and response are dropped.
                callback.onError(new IllegalStateException("SetSongsRecord failure " + defaultMsg));
            }
        });
    }
}
