package com.baidu.duer.smartmate.duerlink.config;

public class DuerlinkConfigState {
}
