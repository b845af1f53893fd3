package com.baidu.duer.smartmate.extension.data;

public class SmartHomeApi {
}
