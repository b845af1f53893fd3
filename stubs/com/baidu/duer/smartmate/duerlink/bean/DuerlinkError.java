// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the errors of linking a speaker.
package com.baidu.duer.smartmate.duerlink.bean;

public enum DuerlinkError {
    DLP_CONNECT_FAIL,
    DLP_PASSPORT_PAIR_FAIL,
    DLP_PASSPORT_PAIR_TIMEOUT,
    OAUTH_FAIL
}
