// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the music interest tags.
package com.baidu.duer.smartmate.music.bean;

import java.util.List;

public class MusicTagList {
    private List<Tag> list;

    public static class Tag {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
