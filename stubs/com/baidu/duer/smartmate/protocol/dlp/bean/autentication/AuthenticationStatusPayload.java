package com.baidu.duer.smartmate.protocol.dlp.bean.autentication;

public class AuthenticationStatusPayload {
}
