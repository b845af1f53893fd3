/*
 * Callback that receives the adapter layout position of a tapped situational mode row.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.a;

public interface OnModeSelectListener {
    public void onModeSelected(int positon);
}
