// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the alerts state payload (its fields are not read here).
package com.baidu.duer.smartmate.protocol.dlp.bean.alerts;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

public class AlertsGetStatusPayload extends Payload {
}
