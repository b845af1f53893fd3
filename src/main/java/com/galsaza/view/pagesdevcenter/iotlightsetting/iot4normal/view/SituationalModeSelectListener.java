/*
 * Adapts OnModeSelectListener for FragIOT4NormalSituationalMode: each selected position is
 * forwarded, together with the fragment captured through of(), to the fragment's static
 * onModeItemSelected method, which does the actual handling.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view;

import com.galsaza.view.pagesdevcenter.iotlightsetting.a.OnModeSelectListener;

/**
 * 4代普通模型的选择监听代理
 */
final class SituationalModeSelectListener implements OnModeSelectListener {

    private final FragIOT4NormalSituationalMode mode;

    /**
     * 构造方法
     *
     * @param mode FragIOT4NormalSituationalMode对象
     */
    private SituationalModeSelectListener(FragIOT4NormalSituationalMode mode) {

        this.mode = mode;
    }

    public static OnModeSelectListener of(FragIOT4NormalSituationalMode mode) {

        return new SituationalModeSelectListener(mode);
    }

    @Override
    public void onModeSelected(int position) {

        FragIOT4NormalSituationalMode.onModeItemSelected(mode, position);
    }
}
