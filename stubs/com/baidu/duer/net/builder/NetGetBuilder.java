// Stand-in for the Baidu DuerOS net library (not served): builds a GET request.
package com.baidu.duer.net.builder;

import com.baidu.duer.net.config.ParamType;
import com.baidu.duer.net.request.NetRequestGet;
import com.baidu.duer.net.request.RequestInter;
import com.baidu.duer.net.result.NetParser;

import java.util.Map;

import okhttp3.MediaType;

public class NetGetBuilder extends NetBuilder {

    @Override
    public RequestInter build() {
        return new NetRequestGet(this);
    }

    @Override
    public NetGetBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public NetGetBuilder paramType(ParamType paramType) {
        this.paramType = paramType;
        return this;
    }

    @Override
    public NetGetBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public NetGetBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public NetGetBuilder requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    @Override
    public NetGetBuilder needCache(boolean needCache) {
        this.needCache = needCache;
        return this;
    }

    @Override
    public NetGetBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public NetGetBuilder connectTimeOut(int timeout) {
        this.connecttimeout = timeout;
        return this;
    }

    @Override
    public NetGetBuilder readTimeout(int timeout) {
        this.readtimeout = timeout;
        return this;
    }

    @Override
    public NetGetBuilder writeTimeOut(int timeout) {
        this.writetimeout = timeout;
        return this;
    }

    @Override
    public NetGetBuilder parser(NetParser parser) {
        this.parser = parser;
        return this;
    }
}
