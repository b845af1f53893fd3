package com.galsaza.view.pagesmsccontent.tencent_tvs.model;

/** The speaker's TVS sign-in state: msg is "login" when signed in, else "not login". */
public class TVSLoginInfo {
    /**
     * Kept when the reply is missing, unreadable or lacks msg.
     */
    public String msg = "not login";
}
