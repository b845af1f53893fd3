package com.galsaza.view.pagesmsccontent.tencent_tvs.model;

/** Told the result of a TVS request; each call does nothing unless overridden. */
public class TVSCallbackImp {

    /**
     * For getUserInfo, result is a TVSLoginInfo and must be cast before use.
     */
    public void onSuccess(Object result) {
    }

    public void onFailure(int errorCode, Exception error) {
    }
}
