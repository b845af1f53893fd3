/*
 * Turns RhapsodyMenuItem entries into plain titles for TextRowAdapter. It refills one owned list
 * on each setItems call and then notifies the view.
 */
package com.galsaza.adapter.rhapsody;

import com.galsaza.model.rhapsody.RhapsodyMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the My Music menu.
 */
public class MenuAdapter extends TextRowAdapter {

    private final List<String> titles = new ArrayList<>();

    public void setItems(List<RhapsodyMenuItem> items) {
        // The list is cleared and refilled in place, so titles() always returns the same object. A
        // null input leaves the menu empty.
        titles.clear();
        if (items != null) {
            for (RhapsodyMenuItem item : items) {
                titles.add(item.title);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    List<String> titles() {
        return titles;
    }
}
