package com.zentalia.amazonmusic_library.bean;

import com.zentalia.amazonmusic_library.utils.NodeType;

import java.io.Serializable;

/**
 * A node of the Prime Music catalogue: its texts and picture, its kind, the URL that lists it
 * (with the description's navigation part), the keywords of a search node, how many pages it has,
 * whether it is played as itself, whether it is one of the library's own local nodes, and whether
 * it needs a purchase (with the explanation to show then).
 */
public class NodeInfo implements Serializable {

    private String title;
    private String subtitle;
    private String imgUrl;
    private String description = "";
    private String explanation;
    private String currentUrl;
    private String keyWords;
    private String totlePage;
    private String playableself;
    private NodeType nodeType;
    private boolean localNode;
    private boolean needBuy;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public String getTotlePage() {
        return totlePage;
    }

    public String getPlayableself() {
        return playableself;
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    public boolean isLocalNode() {
        return localNode;
    }

    public boolean isNeedBuy() {
        return needBuy;
    }
}
