// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the location state payload (its fields are not read here).
package com.baidu.duer.smartmate.protocol.dlp.bean.location;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

public class LocationPayLoad extends Payload {
}
