package com.baidu.duer.smartmate;

public class ReflectProxy {
}
