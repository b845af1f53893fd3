package com.baidu.duer.smartmate.duerlink.bean;

public class DuerBleDevice {
}
