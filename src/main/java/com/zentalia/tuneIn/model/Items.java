/*
 * Holds a program's contents as a list of sections; each section has a title and a list of items
 * with a title, a description and an image. There are no setters, so values come from whatever
 * fills the private fields.
 */
package com.zentalia.tuneIn.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The contents of a program: titled sections of items (episodes, related programs).
 */
public class Items {

    /**
     * Starts as an empty ArrayList, so a constructed Items returns an empty list rather than null.
     * The getter hands out this live list.
     */
    private List<ProgramDetailSection> sections = new ArrayList<>();

    public List<ProgramDetailSection> getSections() {
        return sections;
    }

    public static class ProgramDetailSection {
        private String title;
        private List<ProgramDetailItem> items = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public List<ProgramDetailItem> getItems() {
            return items;
        }

        public static class ProgramDetailItem {
            private String title;
            private String description;
            private String image;

            public String getTitle() {
                return title;
            }

            public String getDescription() {
                return description;
            }

            public String getImage() {
                return image;
            }
        }
    }
}
