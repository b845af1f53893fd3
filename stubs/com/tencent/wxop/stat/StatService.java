// Stand-in for the Tencent MTA statistics SDK (not served): there is no statistics server, so
// events are only written to the log.
package com.tencent.wxop.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public final class StatService {

    private StatService() {
    }

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
        Log.d("StatService", "event " + event + (properties == null ? "" : " " + properties));
    }
}
