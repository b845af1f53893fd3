/*
 * Timer task that, on each run, has the manager drop devices whose last update is older than 15
 * seconds.
 */
package cn.com.broadlink.blletasync;

import java.util.TimerTask;

final class ExpiryTask extends TimerTask {
    final DeviceSyncManager owner;

    ExpiryTask(DeviceSyncManager manager) {
        super();
        owner = manager;
    }

    @Override
    public final void run() {
        owner.removeExpiredDevices();
    }
}
