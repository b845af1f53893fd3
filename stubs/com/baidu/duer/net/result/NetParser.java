// Stand-in for the Baidu DuerOS net library (not served): turns a response body into a result.
package com.baidu.duer.net.result;

public interface NetParser {
    Object parse(String data);
}
