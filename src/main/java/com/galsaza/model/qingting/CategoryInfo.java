package com.galsaza.model.qingting;

/**
 * An on-demand category of the classify tab.
 */
public class CategoryInfo extends ChannelItem {
}
