// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the unicast interest tags.
package com.baidu.duer.smartmate.unicast.bean;

import java.util.List;

public class UnicastTagList {
    private int status;
    private String msg;
    private List<Tag> list;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public static class Tag {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
