package com.baidu.duer.smartmate.out.bean;

public class DeviceBean {
}
