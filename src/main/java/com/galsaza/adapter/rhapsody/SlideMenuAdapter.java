/*
 * Supplies two localized menu titles to the text-row base and keeps which one is marked.
 * setSelectedTitle redraws, so the newly marked title takes the accent color at once.
 */
package com.galsaza.adapter.rhapsody;

import com.galsaza.app.WAApplication;
import com.zalsabex.SkinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu of the main page: My Music and Featured, the open one marked.
 */
public class SlideMenuAdapter extends TextRowAdapter {

    private final List<String> titles = new ArrayList<>();
    private String selectedTitle;

    public SlideMenuAdapter() {
        // Titles are looked up once, here, so a title passed to setSelectedTitle must be this same
        // localized text to match.
        titles.add(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_My_Music"));
        titles.add(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Featured"));
    }

    public void setSelectedTitle(String title) {
        this.selectedTitle = title;
        notifyDataSetChanged();
    }

    @Override
    List<String> titles() {
        return titles;
    }

    @Override
    String selectedTitle() {
        return selectedTitle;
    }
}
