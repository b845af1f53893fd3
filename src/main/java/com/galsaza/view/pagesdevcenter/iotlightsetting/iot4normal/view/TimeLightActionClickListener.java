/*
 * Back-button listener for FragIOT4NormalTimeLightSwitch: a click pops the fragment stack of the
 * fragment's current activity without calling sendSchedule, so no commands reach the device.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view;

import android.view.View;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/**
 * 返回按钮的点击事件代理
 */
final class TimeLightActionClickListener implements View.OnClickListener {

    private final FragIOT4NormalTimeLightSwitch fragment;

    /**
     * 构造方法
     *
     * @param fragment FragIOT4NormalTimeLightSwitch对象
     */
    private TimeLightActionClickListener(FragIOT4NormalTimeLightSwitch fragment) {

        this.fragment = fragment;
    }

    public static View.OnClickListener of(FragIOT4NormalTimeLightSwitch fragment) {

        return new TimeLightActionClickListener(fragment);
    }

    @Override
    public void onClick(View v) {

        FragmentNavigator.popBack(fragment.getActivity());
    }
}
