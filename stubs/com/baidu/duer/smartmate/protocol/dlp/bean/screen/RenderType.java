package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

public class RenderType {
}
