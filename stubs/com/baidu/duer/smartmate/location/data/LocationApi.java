package com.baidu.duer.smartmate.location.data;

public class LocationApi {
}
