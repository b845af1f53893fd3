package com.galsaza.view.alarm.bean;

/**
 * One entry of a picker wheel: the text it shows.
 */
public class ItemPicker {

    /**
     * Fixed once built. The wheel draws it as is.
     */
    private final String showContent;

    public ItemPicker(String showContent) {
        this.showContent = showContent;
    }

    public String getShowContent() {
        return showContent;
    }
}
