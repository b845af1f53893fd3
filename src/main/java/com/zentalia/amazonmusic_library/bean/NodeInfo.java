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

    /**
     * Serializable lets a node be passed between pages; every field type must stay serializable.
     */
    private String title;
    private String subtitle;
    private String imgUrl;
    /**
     * This defaults to empty, not null, because PrimeNodePresenter calls indexOf on it.
     */
    private String description = "";
    private String explanation;
    /**
     * This is the URL of the answer the node came from. getNodeDataByLocal looks up the cache by
     * it.
     */
    private String currentUrl;
    private String keyWords;
    /**
     * This holds the text of "numItemsOfInterest", or an empty string when the answer has none.
     */
    private String totlePage;
    /**
     * This is "true" or "false" as text, not a boolean.
     */
    private String playableself;
    /**
     * For a sub-node this comes from the text after '#' in the description; a playable item is
     * Songs.
     */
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public void setTotlePage(String totlePage) {
        this.totlePage = totlePage;
    }

    public void setPlayableself(String playableself) {
        this.playableself = playableself;
    }

    public void setNodeType(NodeType nodeType) {
        this.nodeType = nodeType;
    }

    public void setLocalNode(boolean localNode) {
        this.localNode = localNode;
    }

    public void setNeedBuy(boolean needBuy) {
        this.needBuy = needBuy;
    }
}
