package com.baidu.duer.smartmate.music.data;

public class MusicApi {
}
