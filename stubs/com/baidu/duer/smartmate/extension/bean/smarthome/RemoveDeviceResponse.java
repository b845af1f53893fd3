// Stand-in for the Baidu DuerOS SmartMate SDK (not served): a smart-home removal reply (its fields are not read here).
package com.baidu.duer.smartmate.extension.bean.smarthome;

public class RemoveDeviceResponse {
}
