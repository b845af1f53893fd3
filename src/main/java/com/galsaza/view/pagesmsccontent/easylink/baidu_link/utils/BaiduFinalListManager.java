package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils;

/**
 * Groups two enums naming OAuth flow types and pairing authentication types, with no other
 * members.
 */
public class BaiduFinalListManager {

    public enum OauthType{
        AUTHORIZATION_CODE,
        DEVICE_CODE,
        PRIVILEGE_OAUTH
    }

    public enum AuthenticationType {
        PASSPORT_PAIR,
        DEVICE_CODE_PAIR
    }
}
