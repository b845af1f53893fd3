// Stand-in for the Baidu DuerOS SmartMate SDK (not served): hears speakers found over Bluetooth LE.
package com.baidu.duer.smartmate.duerlink.discovery;

import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;

import java.util.List;

public interface IDuerlinkBleDiscoveryListener {
    void onDiscovery(DuerBleDevice device);

    void onDiscoveryComplete(List<DuerBleDevice> devices);

    void onDiscoveryFail(DuerlinkBleDiscoveryError error);
}
