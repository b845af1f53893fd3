package com.baidu.duer.smartmate.extension.bean.smarthome;

public class DeviceListResponse {
}
