package com.baidu.duer.smartmate.proxy.controller;

public class DCSRenderPlayerObserver {
}
