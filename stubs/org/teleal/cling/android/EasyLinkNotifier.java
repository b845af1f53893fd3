// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the vendor's EasyLink notifier: the smart-link clients hand it the map a speaker sent when it
// came online, and it tells its observers with a Notice{DEVICE_ON_LINE, map}.
package org.teleal.cling.android;

import com.bravevan.library.smartlinkver2.NotifyType;

import java.util.Map;
import java.util.Observable;

public class EasyLinkNotifier extends Observable {

    /** One notice: its kind and the speaker's map (UUID, IP, SECURITY_MODE, ...). */
    public static class Notice {

        private final NotifyType type;
        private final Map<String, String> values;

        public Notice(NotifyType type, Map<String, String> values) {
            this.type = type;
            this.values = values;
        }

        /** The kind of notice. */
        public NotifyType getType() {
            return type;
        }

        /** The speaker's values. */
        public Map<String, String> getValues() {
            return values;
        }
    }

    private static final EasyLinkNotifier INSTANCE = new EasyLinkNotifier();

    /** The singleton. */
    public static EasyLinkNotifier getInstance() {
        return INSTANCE;
    }

    /** A speaker reported online with this map. */
    @SuppressWarnings("unchecked")
    public void notifyDeviceOnline(Map map) {
        setChanged();
        notifyObservers(new Notice(NotifyType.DEVICE_ON_LINE, (Map<String, String>) map));
    }
}
