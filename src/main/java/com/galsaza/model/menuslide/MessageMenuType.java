package com.galsaza.model.menuslide;

/**
 * Kinds of event MenuSlideManager sends to its observers inside a MessageMenuObject.
 */
public enum MessageMenuType {
    /**
     * Observers tell events apart by these values alone. The payload's class depends on the kind.
     */
    TYPE_SUPPORT_MENU,
    TYPE_SUPPORT_PLM_CHANGED,
    TYPE_UUID_CHANGED,
    TYPE_UUID_SAME_DISPLAY,
    TYPE_INTERNET_CHANGED,
    TYPE_FRAGMENT_HIDE,
    TYPE_MDS_CHANGED,
    TYPE_LOC_MUSIC_BARS,
    TYPE_LOOGWOOD_MCU,
    TYPE_YOUZHUAN_MCU,
    TYPE_PLAYQUEUE_CHANGED,
    TYPE_CT_TMPTY_CHANGED,
    TYPE_IHEARTRDIO_CHANGED
}
