/*
 * Shows the help layout only; the view, data and listener hooks are empty, so nothing is looked up
 * or loaded.
 */
package com.zentalia.tuneIn.view.page;

import com.zentalia.res.R;
import com.zentalia.tuneIn.BaseFragment;

public class FragTuneInHelp extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.frag_tunein_help;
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
