// Stand-in for the Baidu DuerOS net library (not served): a built request.
package com.baidu.duer.net.request;

public interface RequestInter {
}
