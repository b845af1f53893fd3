/*
 * Adapts View.OnClickListener for FragIOT4NormalSituationalMode: each click passes the fragment
 * captured by of(), together with the clicked view, to the fragment's static onModeViewClick
 * method.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view;

import android.view.View;

/**
 * 4代普通模型的点击事件代理
 */
final class SituationalModeClickListener implements View.OnClickListener {

    private final FragIOT4NormalSituationalMode mode;

    /**
     * 构造方法
     *
     * @param mode FragIOT4NormalSituationalMode对象
     */
    private SituationalModeClickListener(FragIOT4NormalSituationalMode mode) {

        this.mode = mode;
    }

    public static View.OnClickListener of(FragIOT4NormalSituationalMode mode) {

        return new SituationalModeClickListener(mode);
    }

    @Override
    public void onClick(View v) {

        FragIOT4NormalSituationalMode.onModeViewClick(mode, v);
    }
}
