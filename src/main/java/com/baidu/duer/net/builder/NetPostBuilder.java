/*
 * Collects the settings for a POST request through chained setters that write into the fields
 * inherited from NetBuilder, plus a POST-only content string. build() hands the builder object
 * itself to NetRequestPost. The setters keep the references they are given without copying, so
 * later changes to a params map, headers map or file list are seen by anything reading the
 * builder. Calling a setter twice keeps only the last value.
 */
package com.baidu.duer.net.builder;

import com.baidu.duer.net.config.ParamType;
import com.baidu.duer.net.request.NetRequestPost;
import com.baidu.duer.net.request.RequestInter;
import com.baidu.duer.net.result.NetParser;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

/**
 * 描         述：post请求assember
 */

public class NetPostBuilder extends NetBuilder {
    /**
     * Free-form body string kept beside params; null until content(String) is called.
     */
    protected String content;
    @Override
    public RequestInter build() {
        // The builder passes itself, not a copy of its fields, so NetRequestPost receives
        // everything through this object.
        return new NetRequestPost(this);
    }

    /**
     * 设置请求参数
     * @param params_key_value 参数的键值对
     */
    public NetPostBuilder params(Map<String, String> params_key_value) {
        // Replaces any earlier map instead of merging into it, and passing null clears the
        // parameters.
        params = params_key_value;
        return this;
    }

    @Override
    public Map<String, String> getParams() {
        // Returns the same field as the base getter, so the override does not change behaviour.
        return params;
    }

    /**
     * 设置请求标签
     * @param tag 请求标签
     */
    @Override
    public NetPostBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public NetPostBuilder requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * 是否需要缓存
     * @param needCache 是否需要缓存
     */
    @Override
    public NetPostBuilder needCache(boolean needCache) {
        this.needCache = needCache;
        return this;
    }

    /**
     * 设置请求URL
     * @param url 请求URL
     */
    @Override
    public NetPostBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * 设置读超时时间
     * @param timeout 读超时时间
     */
    @Override
    public NetPostBuilder readTimeout(int timeout) {
        // All three timeout setters take milliseconds and store the value as given.
        this.readtimeout = timeout;
        return this;
    }

    /**
     * 设置写超时
     * @param timeout 写超时
     */
    @Override
    public NetPostBuilder writeTimeOut(int timeout) {
        this.writetimeout = timeout;
        return this;
    }

    /**
     * 设置连接超时
     */
    @Override
    public NetPostBuilder connectTimeOut(int timeout) {
        this.connecttimeout = timeout;
        return this;
    }

    /**
     * 设置头参数
     * @param headers 头参数map
     */
    @Override
    public NetBuilder headers(Map<String, String> headers) {
        // Declared to return NetBuilder, not NetPostBuilder, so after headers(...) a chain sees
        // only NetBuilder's methods; params(...) or content(...) then need a cast or a separate
        // statement.
        this.headers = headers;
        return this;
    }

    /**
     * 设置参数类型
     * @param paramType 参数类型
     */
    @Override
    public NetPostBuilder paramType(ParamType paramType){
        this.paramType = paramType;
        return this;
    }

    /**
     * 设置媒体类型
     * @param mediaType 媒体类型
     */
    @Override
    public NetPostBuilder mediaType(MediaType mediaType){
        this.mediaType = mediaType;
        return this;
    }


    /**
     * 设置解析器
     * @param parser 解析器
     */
    @Override
    public NetPostBuilder parser(NetParser parser) {
        this.parser = parser;
        return this;
    }

    /**
     * 设置文件路径列表
     * @param filePathList 文件路径列表
     */
    @Override
    public NetPostBuilder files(List<String> filePathList) {
        // Overrides the base method, which returns null, so files(...) can sit in the middle of a
        // chain.
        this.filePathList = filePathList;
        return this;
    }

    /**
     * Read side of the content pair; the setter below assigns it.
     */
    public String content(){
        return content;
    }

    /**
     * 设置content
     * @param content 自定义的content
     */
    public NetPostBuilder content(String content){
        this.content = content;
        return this;
    }
}
