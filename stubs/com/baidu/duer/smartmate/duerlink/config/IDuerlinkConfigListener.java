// Stand-in for the Baidu DuerOS SmartMate SDK (not served): hears the outcome of a speaker network setup.
package com.baidu.duer.smartmate.duerlink.config;

import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.out.DuerDevice;

public interface IDuerlinkConfigListener {
    void onSuccess(DuerDevice device);

    void onFail(DuerlinkError error);

    void onStateChanged(DuerlinkConfigState state);
}
