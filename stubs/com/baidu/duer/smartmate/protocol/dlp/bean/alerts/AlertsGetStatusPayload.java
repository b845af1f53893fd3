package com.baidu.duer.smartmate.protocol.dlp.bean.alerts;

public class AlertsGetStatusPayload {
}
