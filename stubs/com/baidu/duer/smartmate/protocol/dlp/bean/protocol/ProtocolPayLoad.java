package com.baidu.duer.smartmate.protocol.dlp.bean.protocol;

public class ProtocolPayLoad {
}
