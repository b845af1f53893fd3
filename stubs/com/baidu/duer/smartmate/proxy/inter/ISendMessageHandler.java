package com.baidu.duer.smartmate.proxy.inter;

public interface ISendMessageHandler {
}
