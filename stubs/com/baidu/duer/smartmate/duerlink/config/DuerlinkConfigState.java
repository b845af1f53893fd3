// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the steps of a speaker network setup.
package com.baidu.duer.smartmate.duerlink.config;

public enum DuerlinkConfigState {
    FAILED
}
