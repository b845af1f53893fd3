/*
 * Holds parsed channel search results, filled by Gson from JSON keys that match the field names.
 * Each channel is a named group of items. Unlike the browse model, an item's link is a plain
 * string rather than a nested object. Keys the reply leaves out stay null.
 */
package com.zentalia.tuneIn.model;

import java.util.List;

public class Channels {

    private List<Channel> channels;

    public List<Channel> getChannels() {
        return channels;
    }

    public static class Channel {

        private String name;
        private List<ChannelItem> items;

        public String getName() {
            return name;
        }

        public List<ChannelItem> getItems() {
            return items;
        }

        public static class ChannelItem {

            private String id;
            private String name;
            private String image;
            private String link;

            public String getLink() {
                return link;
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }
        }
    }
}
