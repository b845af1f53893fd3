/*
 * Keeps one lazily created instance holding account info, product id, DSN and a push device list.
 * Product id and DSN start empty, the other two null until assigned.
 */
package com.tencent.ai.tvs.info;

import SmartService.AIAcctInfo;
import SmartService.AIPushDeviceInfo;

import java.util.ArrayList;

//manages account info
public class ProductManager {
    private static ProductManager mInstance;

    public AIAcctInfo aiAcctInfo;
    public String productId = "";
    public String dsn = "";
    public ArrayList<AIPushDeviceInfo> pushDeviceInfos;

    public static ProductManager getInstance() {
        if (mInstance == null) {
            mInstance = new ProductManager();
        }
        return mInstance;
    }
}
