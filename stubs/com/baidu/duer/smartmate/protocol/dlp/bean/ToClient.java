// Stand-in for the Baidu DuerOS SmartMate SDK (not served): a message from a speaker.
package com.baidu.duer.smartmate.protocol.dlp.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/** A message from a speaker: {"to_client": {"header": ..., "payload": ...}}. */
public class ToClient {
    @SerializedName("to_client")
    private ToClientPayload toClientPayload;

    public ToClientPayload getToClientPayload() {
        return toClientPayload;
    }

    public static class ToClientPayload {
        private Header header;
        private JsonObject payload;

        public Header getHeader() {
            return header;
        }

        public JsonObject getPayload() {
            return payload;
        }
    }
}
