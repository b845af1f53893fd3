package com.baidu.duer.smartmate.location.bean;

public class LocAddress {
}
