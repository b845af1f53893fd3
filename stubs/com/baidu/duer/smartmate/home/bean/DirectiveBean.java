// Stand-in for the Baidu DuerOS SmartMate SDK (not served): a conversation entry (its fields are not read here).
package com.baidu.duer.smartmate.home.bean;

public class DirectiveBean {
}
