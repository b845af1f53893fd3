package com.galsaza.view.pagesmsccontent.help;

/**
 * One row of the help list.
 */
public class HelpMainItem {

    /**
     * Text of the row. Nothing in this class sets it, so it is null until a caller does.
     */
    public String name;
}
