package com.baidu.duer.smartmate.protocol.dlp.bean.location;

public class LocationPayLoad {
}
