// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the TV link state payload (its fields are not read here).
package com.baidu.duer.smartmate.protocol.dlp.bean.tvlink;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

public class TvLinkStatusPayload extends Payload {
}
