// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the debug state payload (its fields are not read here).
package com.baidu.duer.smartmate.protocol.dlp.bean.debug;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

public class DebugStatusPayload extends Payload {
}
