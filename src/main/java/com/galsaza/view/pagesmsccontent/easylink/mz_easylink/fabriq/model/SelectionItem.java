/*
 * Holds a display name and a changeable selected flag for one list entry; the rename dialog marks
 * only the current name as selected.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.model;

public class SelectionItem {
    private String name;
    private boolean selected = false;

    public SelectionItem(String Name, boolean isSelected) {
        this.name = Name;
        this.selected = isSelected;
    }

    public String getName() {
        return this.name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }
}
