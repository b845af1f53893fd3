/*
 * Holds a parsed browse page, filled by Gson from JSON keys that match the field names. The page
 * is a header value plus a list of titled sections. Each section holds items with an id, name,
 * image and a link whose stream holds a URL. Any level the reply leaves out stays null, the lists
 * included.
 */
package com.zentalia.tuneIn.model;

import java.util.List;

public class BrowseResult {

    private Header2 header;
    private List<Section> sections;

    public Header2 getHeader() {
        return header;
    }

    public List<Section> getSections() {
        return sections;
    }

    public static class Section {
        private String title;
        private List<Item2> items;

        public String getTitle() {
            return title;
        }

        public List<Item2> getItems() {
            return items;
        }

        public static class Item2 {
            private String id;
            private String name;
            private String image;
            private Link link;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }

            public Link getLink() {
                return link;
            }

            public static class Link {
                /**
                 * The stream URL sits three levels below an item,
                 * item.getLink().getStream().getUrl(), and each step may return null.
                 */
                private Url stream;

                public Url getStream() {
                    return stream;
                }

                public static class Url {
                    private String url;

                    public String getUrl() {
                        return url;
                    }
                }
            }
        }
    }

    public static class Header2 {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
