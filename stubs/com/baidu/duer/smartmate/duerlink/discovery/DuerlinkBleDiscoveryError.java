// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the errors of a Bluetooth LE search.
package com.baidu.duer.smartmate.duerlink.discovery;

public enum DuerlinkBleDiscoveryError {
    BLE_NOT_AVAILABLE
}
