/*
 * Serializable holder with public, mutable fields for one settings entry, plus seven fixed string
 * constants.
 */
package com.galsaza.view.pagesdevcenter.local;

import java.io.Serializable;

public class SettingActItem implements Serializable {
    public static final String Compare_EULA = "compare eula";
    public static final String Compare_About = "compare about";
    public static final String Compare_FAQ = "compare faq";
    public static final String Compare_Feedback = "compare feedback";
    public static final String Compare_Ver = "compare ver";
    public static final String Compare_IOT = "compare IOT";
    public static final String Compare_product_support = "product support";

    /**
     * String fields start as empty strings rather than null, so string methods work on a fresh
     * item without a null check.
     */
    public String mTitle = "";
    public String mDiscription = "";
    public String mCompareTxt = "";
    public int mCurrItemType = 0;
    public boolean moreVisible = false;
}
