// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the vendor's EasyLink notifier: the smart-link clients hand it the map a speaker sent when it
// came online, and it tells its observers with a b{DEVICE_ON_LINE, map}.
package org.teleal.cling.android;

import com.bravevan.library.smartlinkver2.NotifyType;

import java.util.Map;
import java.util.Observable;

public class a_2 extends Observable {

    /** One notice: its kind and the speaker's map (UUID, IP, SECURITY_MODE, ...). */
    public static class b {

        private final NotifyType type;
        private final Map<String, String> values;

        public b(NotifyType type, Map<String, String> values) {
            this.type = type;
            this.values = values;
        }

        /** The kind of notice. */
        public NotifyType a() {
            return type;
        }

        /** The speaker's values. */
        public Map<String, String> b() {
            return values;
        }
    }

    private static final a_2 INSTANCE = new a_2();

    /** The singleton. */
    public static a_2 a() {
        return INSTANCE;
    }

    /** A speaker reported online with this map. */
    @SuppressWarnings("unchecked")
    public void a(Map map) {
        setChanged();
        notifyObservers(new b(NotifyType.DEVICE_ON_LINE, (Map<String, String>) map));
    }
}
