/*
 * A settings page fragment whose only behaviour is its Done button: initView finds the button in
 * the inflated layout, and initData, which must run afterwards, attaches a click handler.
 */
package com.zentalia.tuneIn.view.page;

import android.view.View;
import android.widget.TextView;

import com.zentalia.res.R;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.utils.FragmentUtils;

public class FragTuneInSetting extends BaseFragment {

    private TextView doneButton;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_tunein_settings;
    }

    @Override
    protected void initView() {
        doneButton = (TextView) rootView.findViewById(R.id.frag_setting_done);
    }

    @Override
    protected void initData() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popOrFinish receives the host activity, so the click leaves this page.
                FragmentUtils.popOrFinish(getActivity());
            }
        });
    }

    @Override
    protected void initListener() {

    }

}
