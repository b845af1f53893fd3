// Stand-in for the Baidu DuerOS net library (not served): a built GET request.
package com.baidu.duer.net.request;

import com.baidu.duer.net.builder.NetGetBuilder;

public class NetRequestGet implements RequestInter {
    private final NetGetBuilder builder;

    public NetRequestGet(NetGetBuilder builder) {
        this.builder = builder;
    }
}
