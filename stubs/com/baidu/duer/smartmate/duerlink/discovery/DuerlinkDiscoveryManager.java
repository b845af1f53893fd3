package com.baidu.duer.smartmate.duerlink.discovery;

public class DuerlinkDiscoveryManager {
}
