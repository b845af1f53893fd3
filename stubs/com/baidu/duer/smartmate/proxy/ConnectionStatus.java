package com.baidu.duer.smartmate.proxy;

public class ConnectionStatus {
}
