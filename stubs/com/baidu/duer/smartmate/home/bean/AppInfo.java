package com.baidu.duer.smartmate.home.bean;

public class AppInfo {
}
