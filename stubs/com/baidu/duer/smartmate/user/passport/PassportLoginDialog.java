package com.baidu.duer.smartmate.user.passport;

public class PassportLoginDialog {
}
