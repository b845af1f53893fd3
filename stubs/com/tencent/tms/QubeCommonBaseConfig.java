// Stand-in for the Tencent TMS launcher SDK (not served): the host app's configuration, which a host
// class extends (RemoteUtil looks one up by name).
package com.tencent.tms;

public abstract class QubeCommonBaseConfig {
    public abstract String getAppPackageName();

    public abstract String getAppKey();

    public abstract String getChannel();
}
