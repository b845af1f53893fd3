// Stand-in for the Baidu DuerOS SmartMate SDK (not served): a smart-home device list request (its fields are not read here).
package com.baidu.duer.smartmate.extension.bean.smarthome;

public class DeviceListRequest {
}
