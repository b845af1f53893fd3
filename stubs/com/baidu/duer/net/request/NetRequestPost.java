// Stand-in for the Baidu DuerOS net library (not served): a built POST request.
package com.baidu.duer.net.request;

import com.baidu.duer.net.builder.NetPostBuilder;

public class NetRequestPost implements RequestInter {
    private final NetPostBuilder builder;

    public NetRequestPost(NetPostBuilder builder) {
        this.builder = builder;
    }
}
