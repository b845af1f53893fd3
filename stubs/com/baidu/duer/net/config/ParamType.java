// Stand-in for the Baidu DuerOS net library (not served): how request parameters are sent.
package com.baidu.duer.net.config;

public enum ParamType {
    FORM,
    JSON
}
