// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the play list a speaker shows (its fields are not read here).
package com.baidu.duer.smartmate.proxy.bean;

import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderPayload;

public class RenderPlayListMessage extends RenderPayload {
}
