package com.galsaza.model;

/**
 * One entry of the slide menu: its icon, its shown title, the key that tells what it opens
 * ("search", "plm_bluetooth", ...) and the group it is drawn in.
 */
public class MenuSlideItem {

    /** How an entry is drawn: a content row, an input-source row, a separator, or a source not yet offered. */
    public enum EnumSlideGroup {
        TYPE_CONTENT_GROUP,
        TYPE_PLM_SWITCHMODE_GROUP,
        TYPE_SEPERATOR_GROUP,
        TYPE_PLM_COMING_SOON
    }

    public int iconID;
    public String title;
    public String type;
    /**
     * Defaults to a content row. Separator and input-source entries must set their group.
     */
    public EnumSlideGroup slideGroup = EnumSlideGroup.TYPE_CONTENT_GROUP;

    public MenuSlideItem(int iconID, String title, String type) {
        this.iconID = iconID;
        this.title = title;
        this.type = type;
    }

    public void setSlideGroup(EnumSlideGroup slideGroup) {
        this.slideGroup = slideGroup;
    }
}
