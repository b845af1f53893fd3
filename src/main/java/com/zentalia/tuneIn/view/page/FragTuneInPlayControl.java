/*
 * Shows the play control layout with a back button that calls popOrFinish; callers pass a media
 * URL in through setUrl before adding the page.
 */
package com.zentalia.tuneIn.view.page;

import android.view.View;
import android.widget.ImageView;

import com.zentalia.res.R;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.utils.FragmentUtils;

/**
 * paly control 界面
 */
public class FragTuneInPlayControl extends BaseFragment {
    private ImageView backView;
    /**
     * Set by FragProgramDetail to the profile media URL built from the loaded profile's id.
     */
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_tunein_play_view;
    }

    @Override
    protected void initView() {
        backView = (ImageView) rootView.findViewById(R.id.tunein_palycontrol_back);
    }

    @Override
    protected void initData() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.popOrFinish(getActivity());
            }
        });
    }

    @Override
    protected void initListener() {
    }
}
