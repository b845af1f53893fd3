package com.baidu.duer.smartmate.extension.ui;

public class DialogFlowWebFragment {
}
