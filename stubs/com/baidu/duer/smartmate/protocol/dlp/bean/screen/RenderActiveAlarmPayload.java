// Stand-in for the Baidu DuerOS SmartMate SDK (not served): a screen directive payload (its fields are not read here).
package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

public class RenderActiveAlarmPayload extends RenderPayload {
}
