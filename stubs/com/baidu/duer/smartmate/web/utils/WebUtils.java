package com.baidu.duer.smartmate.web.utils;

public class WebUtils {
}
