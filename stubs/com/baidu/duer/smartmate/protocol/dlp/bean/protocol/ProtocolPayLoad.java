// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the supported namespaces payload (its fields are not read here).
package com.baidu.duer.smartmate.protocol.dlp.bean.protocol;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

public class ProtocolPayLoad extends Payload {
}
