package com.baidu.duer.smartmate.protocol.dlp.bean.debug;

public class DebugStatusPayload {
}
