package com.baidu.duer.smartmate.music.bean;

public class MusicTagList {
}
