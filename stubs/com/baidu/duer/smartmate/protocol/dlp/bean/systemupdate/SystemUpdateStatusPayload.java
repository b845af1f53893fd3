// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the system update state payload (its fields are not read here).
package com.baidu.duer.smartmate.protocol.dlp.bean.systemupdate;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

public class SystemUpdateStatusPayload extends Payload {
}
