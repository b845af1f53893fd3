// Stand-in for the Tencent TMS launcher SDK (not served): app-wide values that RemoteUtil fills in on first use.
package com.tencent.tms.remote.utils;

final class QubeRemoteConstants {
    static String APP_PACKAGE_NAME_DB;
    static String APP_KEY;
    static String APP_CHANNEL;
    static String PROCESSNAME;

    private QubeRemoteConstants() {
    }
}
