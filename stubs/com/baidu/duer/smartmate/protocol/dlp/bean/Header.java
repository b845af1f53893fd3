// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the header of a speaker protocol message.
package com.baidu.duer.smartmate.protocol.dlp.bean;

public class Header {
    private String namespace;
    private String name;
    private String messageId;

    public Header(String namespace, String name, String messageId) {
        this.namespace = namespace;
        this.name = name;
        this.messageId = messageId;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public String getMessageId() {
        return messageId;
    }
}
