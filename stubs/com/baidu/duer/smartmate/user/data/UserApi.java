package com.baidu.duer.smartmate.user.data;

public class UserApi {
}
