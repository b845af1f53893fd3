/*
 * Lists the three login platforms a caller can report: WX, QQOpen and QQ.
 */
package com.tencent.ai.tvs.env;

public enum ELoginPlatform {
    WX,
    QQOpen,
    QQ
}
