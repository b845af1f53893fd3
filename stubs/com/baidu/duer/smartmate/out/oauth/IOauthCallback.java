package com.baidu.duer.smartmate.out.oauth;

public interface IOauthCallback {
}
