package com.baidu.duer.smartmate.protocol.dlp.remoteDlp;

public class RemoteDlpClient {
}
