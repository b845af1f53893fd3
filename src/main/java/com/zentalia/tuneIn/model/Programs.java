/*
 * Holds the parsed reply that ProgramLoader.load produces. Gson maps JSON keys to these fields by
 * name. Each program has a title and a list of details, and each detail carries an id, name, image
 * and URL as strings. Keys the reply leaves out leave their fields null.
 */
package com.zentalia.tuneIn.model;

import java.util.List;

public class Programs {

    private List<Program> programs;

    public List<Program> getPrograms() {
        return programs;
    }

    public static class Program {

        private String title;
        private List<Detail> details;

        public String getTitle() {
            return title;
        }

        public List<Detail> getDetails() {
            return details;
        }

        public static class Detail {
            private String id;
            private String name;
            private String image;
            private String url;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
