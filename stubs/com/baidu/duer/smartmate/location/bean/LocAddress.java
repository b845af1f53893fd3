// Stand-in for the Baidu DuerOS SmartMate SDK (not served): a saved address (its fields are not read here).
package com.baidu.duer.smartmate.location.bean;

public class LocAddress {
}
