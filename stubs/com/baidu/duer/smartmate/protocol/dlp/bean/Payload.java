// Stand-in for the Baidu DuerOS SmartMate SDK (not served): a speaker protocol payload.
package com.baidu.duer.smartmate.protocol.dlp.bean;

/** The base of the payloads the speaker protocol carries. */
public class Payload {
}
