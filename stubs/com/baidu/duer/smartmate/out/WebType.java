package com.baidu.duer.smartmate.out;

public class WebType {
}
