package com.baidu.duer.smartmate.proxy;

public interface IConnectionListener {
}
