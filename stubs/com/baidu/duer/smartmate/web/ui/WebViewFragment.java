package com.baidu.duer.smartmate.web.ui;

public class WebViewFragment {
}
