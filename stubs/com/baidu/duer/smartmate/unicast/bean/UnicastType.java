// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the unicast pages (none are known here).
package com.baidu.duer.smartmate.unicast.bean;

public enum UnicastType {
    ;

    /** The page address; no unicast page is known to this build. */
    public String getUrl() {
        return null;
    }
}
