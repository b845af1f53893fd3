package com.baidu.duer.smartmate.protocol.dlp.remoteDlp.bean;

public class ServerStatus {
}
