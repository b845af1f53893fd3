package com.baidu.duer.smartmate.duerlink.discovery;

public interface IDuerlinkLanDiscoveryListener {
}
