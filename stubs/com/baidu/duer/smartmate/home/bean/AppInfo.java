// Stand-in for the Baidu DuerOS SmartMate SDK (not served): an app of the account service (its fields are not read here).
package com.baidu.duer.smartmate.home.bean;

public class AppInfo {
}
