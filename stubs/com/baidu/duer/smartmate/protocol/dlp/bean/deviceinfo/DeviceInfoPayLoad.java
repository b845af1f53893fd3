// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the device information payload (its fields are not read here).
package com.baidu.duer.smartmate.protocol.dlp.bean.deviceinfo;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

public class DeviceInfoPayLoad extends Payload {
}
