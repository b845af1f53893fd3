package com.baidu.duer.smartmate.base;

public @interface NotProguard {
}
