package com.baidu.duer.smartmate.proxy.bean;

public class AuthenticationMessage {
}
