// Stand-in for the Baidu DuerOS SmartMate SDK (not served): a unicast item.
package com.baidu.duer.smartmate.unicast.bean;

import java.util.List;

public class UnicastItem {
    private List<String> artist;

    public void setArtist(List<String> artist) {
        this.artist = artist;
    }

    public List<String> getArtist() {
        return artist;
    }
}
