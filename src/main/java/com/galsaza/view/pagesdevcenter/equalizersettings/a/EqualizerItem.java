/*
 * Equalizer entry with a name and value fixed at construction, and a display label that can be set
 * separately.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings.a;

public class EqualizerItem {

    public EqualizerItem(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Field initializers run before the constructor body, so these defaults are always replaced.
     */
    private String name  = "";

    private int value = 0;

    public String label = "";

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
