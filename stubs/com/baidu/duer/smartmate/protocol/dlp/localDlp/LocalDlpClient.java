package com.baidu.duer.smartmate.protocol.dlp.localDlp;

public class LocalDlpClient {
}
