// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the SDK web pages.
package com.baidu.duer.smartmate.out;

public enum WebType {
    CHAT_FLOW("chatflow"),
    ORDER_CENTER("ordercenter"),
    RESOURCE_ACCOUNT("resourceaccount"),
    SKILLSTORE("skillstore"),
    SMARTHOME("smarthome"),
    UNICAST("unicast");

    private final String path;

    WebType(String path) {
        this.path = path;
    }

    /** The page's address under the service host (service.example). */
    public String getUrl() {
        return "https://service.example/" + path;
    }
}
