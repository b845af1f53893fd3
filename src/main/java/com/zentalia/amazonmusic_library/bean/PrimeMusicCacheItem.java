package com.zentalia.amazonmusic_library.bean;

/**
 * A cached answer: the URL it was loaded from, its data, its lifetime and when it was saved.
 */
public class PrimeMusicCacheItem {

    /**
     * This is the key the cache is searched by, without the explicit query parameter.
     */
    private String loadurl;
    private String loaddata;
    /**
     * PrimeNodePresenter always writes "0" here.
     */
    private String cacheTime;
    /**
     * This is milliseconds since 1970, stored as text.
     */
    private String saveTime;

    public String getLoadurl() {
        return loadurl;
    }

    public void setLoadurl(String loadurl) {
        this.loadurl = loadurl;
    }

    public String getLoaddata() {
        return loaddata;
    }

    public void setLoaddata(String loaddata) {
        this.loaddata = loaddata;
    }

    public String getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(String cacheTime) {
        this.cacheTime = cacheTime;
    }

    public String getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }
}
