/*
 * Holds a parsed category list, filled by Gson from JSON keys that match the field names. Each
 * category holds stations, and each station has a name and a stream whose source gives the URL. A
 * category carries no name of its own here. Parts the reply leaves out stay null.
 */
package com.zentalia.tuneIn.model;

import java.util.List;

public class Categories {

    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

    public static class Category {

        private List<Station> stations;

        public List<Station> getStations() {
            return stations;
        }

        public static class Station {
            private String name;
            private Stream stream;

            public String getName() {
                return name;
            }

            public Stream getStream() {
                return stream;
            }

            public static class Stream {

                private Source source;

                public Source getSource() {
                    return source;
                }

                public static class Source {
                    private String url;

                    public String getUrl() {
                        return url;
                    }
                }
            }
        }
    }
}
