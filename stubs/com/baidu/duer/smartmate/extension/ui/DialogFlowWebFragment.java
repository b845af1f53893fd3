// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the conversation web page fragment.
package com.baidu.duer.smartmate.extension.ui;

import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.web.ui.WebViewFragment;

/** The conversation-history web page. */
public class DialogFlowWebFragment extends WebViewFragment {

    public static DialogFlowWebFragment newInstance(String url, DuerDevice device) {
        DialogFlowWebFragment fragment = new DialogFlowWebFragment();
        fragment.setUrl(url, device);
        return fragment;
    }
}
