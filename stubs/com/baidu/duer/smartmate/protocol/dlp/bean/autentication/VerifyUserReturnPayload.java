// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the reply to a user check payload (its fields are not read here).
package com.baidu.duer.smartmate.protocol.dlp.bean.autentication;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

public class VerifyUserReturnPayload extends Payload {
}
