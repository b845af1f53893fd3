package com.baidu.duer.smartmate.protocol.dlp.bean.systemupdate;

public class SystemUpdateStatusPayload {
}
