package com.baidu.duer.smartmate;

public class DuerApp {
}
