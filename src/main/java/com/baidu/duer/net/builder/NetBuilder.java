/*
 * Holds the settings every request builder shares: tag, request code, cache flags, URL, timeouts
 * in milliseconds, parameters, files, headers, parameter type, media type and result parser.
 * Subclasses implement the abstract setters and return themselves so calls can be chained, and
 * build() turns the collected state into a RequestInter. Several settings use an overload pair:
 * the no-argument form reads the field and the one-argument form sets it.
 */
package com.baidu.duer.net.builder;

import com.baidu.duer.net.config.ParamType;
import com.baidu.duer.net.request.RequestInter;
import com.baidu.duer.net.result.NetParser;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

/**
 * 描         述：抽象builder
 */

public abstract class NetBuilder {

    protected String tag = null;
    protected int requestCode = 0;
    protected boolean forceLoadAfterCache;
    protected boolean needCache = false;
    protected String url = null;
    protected NetParser parser = null;

    /**
     * Default timeouts in milliseconds: read 10000, write 15000, connect 10000. The subclass
     * setters overwrite them with no range check.
     */
    protected int readtimeout = 10 * 1000;
    protected int writetimeout = 15 * 1000;
    protected int connecttimeout = 10 * 1000;
    /**
     * Stays null until a subclass setter assigns it, so getParams returns null for a builder with
     * no parameters.
     */
    protected Map<String, String> params = null;

    protected List<String> filePathList = null;
    protected Map<String, String> headers;
    protected ParamType paramType;
    protected MediaType mediaType;


    public String getTag() {
        return tag;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isNeedCache() {
        return needCache;
    }

    public boolean isForceLoadAfterCache() {
        return forceLoadAfterCache;
    }

    public String getUrl() {
        return url;
    }

    public int getReadtimeout() {
        return readtimeout;
    }

    public int getWritetimeout() {
        return writetimeout;
    }

    public int getConnecttimeout() {
        return connecttimeout;
    }

    public NetParser getParser() {
        return parser;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public List<String> getFilePathList() {
        return filePathList;
    }

    public abstract NetBuilder headers(Map<String,String> headers);

    /**
     * Read side of the headers pair; it returns null until the one-argument form has been called.
     */
    public Map<String, String> headers(){
        return headers;
    }

    public abstract NetBuilder paramType(ParamType paramType);

    public ParamType paramType(){
        return paramType;
    }

    public abstract NetBuilder mediaType(MediaType mediaType);

    public MediaType mediaType(){
        return mediaType;
    }

    public abstract NetBuilder tag(String tag);

    public abstract NetBuilder requestCode(int requestCode);

    public abstract NetBuilder needCache(boolean cacheMode);

    public abstract NetBuilder url(String url);

    public abstract NetBuilder connectTimeOut(int connecttimeout);

    public abstract NetBuilder readTimeout(int timeout);

    public abstract NetBuilder writeTimeOut(int timeout);

    public abstract NetBuilder parser(NetParser parser);

    /**
     * Returns null rather than a builder, so a subclass that accepts files must override it, as
     * NetPostBuilder does.
     */
    public NetBuilder files(List<String> filePathList){
        return null;
    }

    /**
     * Each subclass decides which request type its collected settings become.
     */
    public abstract RequestInter build();
}
