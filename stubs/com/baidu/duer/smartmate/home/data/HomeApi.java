package com.baidu.duer.smartmate.home.data;

public class HomeApi {
}
