package com.baidu.duer.smartmate.protocol.dlp.bean;

public class Payload {
}
