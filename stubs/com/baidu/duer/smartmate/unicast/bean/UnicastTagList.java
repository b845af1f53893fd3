package com.baidu.duer.smartmate.unicast.bean;

public class UnicastTagList {
}
