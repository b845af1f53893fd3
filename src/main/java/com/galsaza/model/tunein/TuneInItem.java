package com.galsaza.model.tunein;

import java.util.ArrayList;
import java.util.List;

/**
 * An outline of a TuneIn OPML answer: its type ("link", "audio", "text"), text, URL, key, image
 * and guide id, and the outlines under it.
 */
public class TuneInItem {

    public String type;
    public String text;
    public String url;
    public String key;
    public String image;
    public String guideId;
    /**
     * Starts as an empty list, so a new outline has no children rather than null.
     */
    public List<TuneInItem> children = new ArrayList<TuneInItem>();
}
