package com.baidu.duer.smartmate.duerlink.config;

public interface IDuerlinkConfigListener {
}
