/*
 * Done-button listener for FragIOT4NormalTimeLightSwitch: a click calls the package-private
 * sendSchedule, which sends the rows' commands and pops the page after one second.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view;

import android.view.View;

/**
 * 完成按钮的点击事件代理
 */
final class TimeLightSwitchClickListener implements View.OnClickListener {

    private final FragIOT4NormalTimeLightSwitch fragment;

    /**
     * 构造方法
     *
     * @param fragment FragIOT4NormalTimeLightSwitch对象
     */
    private TimeLightSwitchClickListener(FragIOT4NormalTimeLightSwitch fragment) {

        this.fragment = fragment;
    }

    public static View.OnClickListener of(FragIOT4NormalTimeLightSwitch fragment) {

        return new TimeLightSwitchClickListener(fragment);
    }

    @Override
    public void onClick(View v) {

        fragment.sendSchedule();
    }
}
