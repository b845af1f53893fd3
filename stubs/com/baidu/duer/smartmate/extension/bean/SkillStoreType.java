package com.baidu.duer.smartmate.extension.bean;

public class SkillStoreType {
}
