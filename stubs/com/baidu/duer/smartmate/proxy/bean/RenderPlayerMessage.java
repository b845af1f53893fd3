// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the player information a speaker shows.
package com.baidu.duer.smartmate.proxy.bean;

import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderPayload;

public class RenderPlayerMessage extends RenderPayload {
    private String token;
    private Content content;

    public String getToken() {
        return token;
    }

    public Content getContent() {
        return content;
    }

    /** What the player shows. */
    public static class Content {
        private String title;
        private String titleSubtext1;

        public String getTitle() {
            return title;
        }

        public String getTitleSubtext1() {
            return titleSubtext1;
        }
    }
}
