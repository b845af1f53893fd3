// Stand-in for the Baidu DuerOS SmartMate SDK (not served): a product of the account service (its fields are not read here).
package com.baidu.duer.smartmate.out.bean;

public class ProductInfo {
}
