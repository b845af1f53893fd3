package com.baidu.duer.smartmate.protocol.dlp.bean.tvlink;

public class TvLinkStatusPayload {
}
