/*
 * Plain mode record; the constructor starts title as empty and modeValue at zero.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.a.a;

public class SituationalMode {
    public String title;
    public int index;
    public int modeValue;

    public SituationalMode() {
        this.modeValue = 0;
        this.title = "";
    }
}
