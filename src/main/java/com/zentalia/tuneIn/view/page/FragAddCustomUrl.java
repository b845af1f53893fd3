/*
 * Supplies the add-custom-URL layout and nothing more; its view, data and listener hooks are
 * empty, so the screen shows only static layout content.
 */
package com.zentalia.tuneIn.view.page;

import com.zentalia.res.R;
import com.zentalia.tuneIn.BaseFragment;

/**
 * 添加自定义url界面
 */
public class FragAddCustomUrl extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.frag_tunein_add_custom_url;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
