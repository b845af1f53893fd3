// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the bound speakers of the account.
package com.baidu.duer.smartmate.out.bean;

import java.util.List;

public class DeviceListBean {
    private List<DeviceBean> list;

    public List<DeviceBean> getList() {
        return list;
    }
}
