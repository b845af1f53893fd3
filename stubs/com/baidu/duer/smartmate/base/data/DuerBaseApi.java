package com.baidu.duer.smartmate.base.data;

public class DuerBaseApi {
}
