/*
 * Defines the app's dark palette as seven private ARGB constants and copies them into many public
 * role-named fields, grouped by the Javadoc above each declaration. init() sets each group from
 * one constant. The static block runs init() as the class loads, so any read sees the palette even
 * before WAApplication calls init() itself, and a second call only writes the same values again.
 * The fields are not final, so other code may change one, and a later init() call puts all of them
 * back.
 */
package config;

/**
 * The app's theme colours (ARGB ints): a dark theme with light text and an orange accent. The
 * fields are set by {@link #init()}, which WAApplication calls at start-up and the class also runs
 * when it first loads.
 */
public class ThemeColors {
    /**
     * Opaque near-black: alpha 0xFF, and 0x14 = 20 in each of red, green and blue.
     */
    private static final int PAGE_BACKGROUND = 0xFF141414;
    /**
     * Pure opaque black, so bars sit darker than the 20-per-channel page background.
     */
    private static final int BAR_BACKGROUND = 0xFF000000;
    private static final int PRIMARY_TEXT = 0xFFFFFFFF;
    /**
     * A grey of 0x9E = 158 per channel, between the white text and the page.
     */
    private static final int SECONDARY_TEXT = 0xFF9E9E9E;
    /**
     * Orange: red 0xF3 = 243, green 0x92 = 146, blue 0.
     */
    private static final int ACCENT = 0xFFF39200;
    /**
     * Each channel is about 0.81 of ACCENT's: red goes from 243 to 0xC4 = 196, green from 146 to
     * 0x76 = 118, and blue is 0 in both.
     */
    private static final int ACCENT_DARK = 0xFFC47600;
    /**
     * A grey of 0x5A = 90 per channel, darker than SECONDARY_TEXT at 158.
     */
    private static final int DISABLED = 0xFF5A5A5A;

    /** Page, content and list backgrounds. */
    public static int background, backgroundColor, baseBackgroundColor, baseColor, colorA, colorP,
            contentBackground, contentBackgroundColor, contentBgColor, contentColor,
            emptyBackgroundColor, emptyViewColor, firstItemBack, itemBackgroundColor, lastItemBack,
            listBackgroundColor, loginBgEnd, loginBgStart, pageBackground, pageBackgroundColor,
            pageBgColor, pickerBackground, stepBackgroundColor, helpPageBackground;
    /** Header, tab, bar and footer backgrounds. */
    public static int bannerColor, barBackgroundColor, bottomBarColor, colorB, colorQ,
            flowHeaderColor, footerBackgroundColor, headBgColor, headerBackground,
            headerBackgroundColor, headerBarBackground, headerBgColor, headerColor,
            searchBarBackgroundColor, stepBarColor, stepBottomBackgroundColor, helpHeaderColor, tabBackground,
            tabBackgroundColor, tabBackgroundTint, tabBarBackgroundColor, tabBarColor,
            uncheckedBackgroundColor;
    /** Text, titles and icons on the backgrounds. */
    public static int altButtonTextColor, backIconColor, backTextColor, buttonColor, buttonDefaultColor,
            buttonNormal, buttonNormalColor, buttonText, buttonTextColor, colorC, colorN,
            contentText, contentTextColor, defaultColor, dialogButtonColor, dialogButtonText,
            dialogButtonTextColor, dialogText, dialogTextColor, headerButtonColor, headerText,
            headerTextColor, headerTitleColor, iconColor, iconNormalColor, iconTintColor,
            inputTextColor, itemTextColor, itemTitleColor, listTextColor, listTitleColor,
            menuTextColor, normalColor, presetIndexTextColor, presetSourceTextColor,
            presetTitleTextColor, primaryTextColor, searchIconColor, settingIconColor,
            settingTitleColor, sideBarTextColor, signupTextColor, tabTextColor, tabTextPrimary,
            textColor, textColorNormal, textColorPrimary, tintColor, titleColor, titleText,
            titleTextColor, helpBackIconColor;
    /** Secondary text: hints, tips, descriptions and unselected tabs. */
    public static int cancelColor, cancelTextColor, colorD, colorO, dialogCancelColor,
            dividerColor, emptyTextColor, groupTitleColor, hintTextColor, itemDescColor,
            labelTextColor, normalTextColor, secondaryButtonTextColor, secondaryColor,
            secondaryTextColor, settingDescColor, subTextColor, subtitleTextColor, tabNormalColor, tabNormalTextColor,
            tabTextNormal, tabTextNormalColor, tabTextSecondary, textColorSecondary, textNormal,
            tipTextColor, uncheckedColor, valueTextColor, versionTextColor;
    /** Accent: highlighted, checked, pressed and link colours, progress and primary buttons. */
    public static int accent, accentColor, accentTextColor, backHighlightedColor,
            backPressedColor, buttonBackgroundColor, buttonBgColor, buttonPressed, buttonPressedColor, buttonPrimaryColor,
            checkedColor, checkedTextColor, colorE, colorR, confirmButtonColor, confirmColor,
            confirmTextColor, dialogConfirmColor, gradientEnd, gradientStart,
            headerButtonPressedColor, headerPressedColor, headerTextPressed,
            headerTextPressedColor, highlightColor, highlightText, highlightTextColor,
            iconPressedColor, linkColor, linkTextColor, loadingColor, loadingTextColor,
            orangeItemBack, pressedColor, pressedTint, primaryColor, progressColor, helpBackIconPressedColor, rimColor,
            secondaryAccentColor, selectedTextColor, signupLinkColor, tabCheckedColor,
            tabCheckedTextColor, tabHighlight, tabHighlightColor, tabIndicatorColor,
            tabTextCheckedColor, tabTextHighlightColor, tabTextSelectedColor, textColorChecked,
            textColorHighlight, textHighlight, textPressed, themeColor, volumeProgressColor,
            warnIconColor, warningTextColor;
    /** Darker accent for pressed and secondary buttons. */
    public static int buttonBackgroundPressedColor, buttonBgPressedColor, buttonSecondaryColor,
            checkedBackgroundColor, colorM, secondaryButtonColor, selectedBackgroundColor,
            themePressedColor;
    /** Disabled controls and text. */
    public static int buttonDisabledColor, disabledTextColor, iconDisabledColor;

    static {
        // Runs when the class is initialised. The palette constants are static final with constant
        // values, so they already hold their values when init() reads them here.
        init();
    }

    /**
     * Sets every theme colour from the palette above.
     */
    public static void init() {
        // Page group: every background from here to helpPageBackground takes PAGE_BACKGROUND.
        background = PAGE_BACKGROUND;
        backgroundColor = PAGE_BACKGROUND;
        baseBackgroundColor = PAGE_BACKGROUND;
        baseColor = PAGE_BACKGROUND;
        colorA = PAGE_BACKGROUND;
        colorP = PAGE_BACKGROUND;
        contentBackground = PAGE_BACKGROUND;
        contentBackgroundColor = PAGE_BACKGROUND;
        contentBgColor = PAGE_BACKGROUND;
        contentColor = PAGE_BACKGROUND;
        emptyBackgroundColor = PAGE_BACKGROUND;
        emptyViewColor = PAGE_BACKGROUND;
        // firstItemBack and lastItemBack get the same colour as itemBackgroundColor, so first,
        // last and middle rows match.
        firstItemBack = PAGE_BACKGROUND;
        itemBackgroundColor = PAGE_BACKGROUND;
        lastItemBack = PAGE_BACKGROUND;
        listBackgroundColor = PAGE_BACKGROUND;
        // loginBgEnd and loginBgStart get the same colour, so a gradient drawn between them is a
        // flat fill.
        loginBgEnd = PAGE_BACKGROUND;
        loginBgStart = PAGE_BACKGROUND;
        pageBackground = PAGE_BACKGROUND;
        pageBackgroundColor = PAGE_BACKGROUND;
        pageBgColor = PAGE_BACKGROUND;
        pickerBackground = PAGE_BACKGROUND;
        stepBackgroundColor = PAGE_BACKGROUND;
        helpPageBackground = PAGE_BACKGROUND;
        // Bar group, from bannerColor to uncheckedBackgroundColor, takes pure black;
        // uncheckedBackgroundColor is set here, not with the page backgrounds.
        bannerColor = BAR_BACKGROUND;
        barBackgroundColor = BAR_BACKGROUND;
        bottomBarColor = BAR_BACKGROUND;
        colorB = BAR_BACKGROUND;
        colorQ = BAR_BACKGROUND;
        flowHeaderColor = BAR_BACKGROUND;
        footerBackgroundColor = BAR_BACKGROUND;
        headBgColor = BAR_BACKGROUND;
        headerBackground = BAR_BACKGROUND;
        headerBackgroundColor = BAR_BACKGROUND;
        headerBarBackground = BAR_BACKGROUND;
        headerBgColor = BAR_BACKGROUND;
        headerColor = BAR_BACKGROUND;
        searchBarBackgroundColor = BAR_BACKGROUND;
        stepBarColor = BAR_BACKGROUND;
        stepBottomBackgroundColor = BAR_BACKGROUND;
        helpHeaderColor = BAR_BACKGROUND;
        tabBackground = BAR_BACKGROUND;
        tabBackgroundColor = BAR_BACKGROUND;
        tabBackgroundTint = BAR_BACKGROUND;
        tabBarBackgroundColor = BAR_BACKGROUND;
        tabBarColor = BAR_BACKGROUND;
        uncheckedBackgroundColor = BAR_BACKGROUND;
        // The text and icon group, through helpBackIconColor, takes white.
        altButtonTextColor = PRIMARY_TEXT;
        backIconColor = PRIMARY_TEXT;
        backTextColor = PRIMARY_TEXT;
        // buttonColor and the other button names here get white, while buttonBackgroundColor in
        // the accent group gets orange.
        buttonColor = PRIMARY_TEXT;
        buttonDefaultColor = PRIMARY_TEXT;
        buttonNormal = PRIMARY_TEXT;
        buttonNormalColor = PRIMARY_TEXT;
        buttonText = PRIMARY_TEXT;
        buttonTextColor = PRIMARY_TEXT;
        colorC = PRIMARY_TEXT;
        colorN = PRIMARY_TEXT;
        contentText = PRIMARY_TEXT;
        contentTextColor = PRIMARY_TEXT;
        defaultColor = PRIMARY_TEXT;
        dialogButtonColor = PRIMARY_TEXT;
        dialogButtonText = PRIMARY_TEXT;
        dialogButtonTextColor = PRIMARY_TEXT;
        dialogText = PRIMARY_TEXT;
        dialogTextColor = PRIMARY_TEXT;
        headerButtonColor = PRIMARY_TEXT;
        headerText = PRIMARY_TEXT;
        headerTextColor = PRIMARY_TEXT;
        headerTitleColor = PRIMARY_TEXT;
        iconColor = PRIMARY_TEXT;
        iconNormalColor = PRIMARY_TEXT;
        iconTintColor = PRIMARY_TEXT;
        inputTextColor = PRIMARY_TEXT;
        itemTextColor = PRIMARY_TEXT;
        itemTitleColor = PRIMARY_TEXT;
        listTextColor = PRIMARY_TEXT;
        listTitleColor = PRIMARY_TEXT;
        menuTextColor = PRIMARY_TEXT;
        normalColor = PRIMARY_TEXT;
        presetIndexTextColor = PRIMARY_TEXT;
        presetSourceTextColor = PRIMARY_TEXT;
        presetTitleTextColor = PRIMARY_TEXT;
        primaryTextColor = PRIMARY_TEXT;
        searchIconColor = PRIMARY_TEXT;
        settingIconColor = PRIMARY_TEXT;
        settingTitleColor = PRIMARY_TEXT;
        sideBarTextColor = PRIMARY_TEXT;
        signupTextColor = PRIMARY_TEXT;
        tabTextColor = PRIMARY_TEXT;
        tabTextPrimary = PRIMARY_TEXT;
        textColor = PRIMARY_TEXT;
        // textColorNormal gets white here, while normalTextColor in the next group gets grey; the
        // two names are easy to confuse.
        textColorNormal = PRIMARY_TEXT;
        textColorPrimary = PRIMARY_TEXT;
        tintColor = PRIMARY_TEXT;
        titleColor = PRIMARY_TEXT;
        titleText = PRIMARY_TEXT;
        titleTextColor = PRIMARY_TEXT;
        helpBackIconColor = PRIMARY_TEXT;
        // The secondary group takes the grey, dividerColor included, so dividers match hint text.
        cancelColor = SECONDARY_TEXT;
        cancelTextColor = SECONDARY_TEXT;
        colorD = SECONDARY_TEXT;
        colorO = SECONDARY_TEXT;
        dialogCancelColor = SECONDARY_TEXT;
        dividerColor = SECONDARY_TEXT;
        emptyTextColor = SECONDARY_TEXT;
        groupTitleColor = SECONDARY_TEXT;
        hintTextColor = SECONDARY_TEXT;
        itemDescColor = SECONDARY_TEXT;
        labelTextColor = SECONDARY_TEXT;
        normalTextColor = SECONDARY_TEXT;
        secondaryButtonTextColor = SECONDARY_TEXT;
        secondaryColor = SECONDARY_TEXT;
        secondaryTextColor = SECONDARY_TEXT;
        settingDescColor = SECONDARY_TEXT;
        subTextColor = SECONDARY_TEXT;
        subtitleTextColor = SECONDARY_TEXT;
        // tabNormalColor and the other unselected-tab names get grey, while tabTextColor in the
        // text group gets white.
        tabNormalColor = SECONDARY_TEXT;
        tabNormalTextColor = SECONDARY_TEXT;
        tabTextNormal = SECONDARY_TEXT;
        tabTextNormalColor = SECONDARY_TEXT;
        tabTextSecondary = SECONDARY_TEXT;
        textColorSecondary = SECONDARY_TEXT;
        textNormal = SECONDARY_TEXT;
        tipTextColor = SECONDARY_TEXT;
        uncheckedColor = SECONDARY_TEXT;
        valueTextColor = SECONDARY_TEXT;
        versionTextColor = SECONDARY_TEXT;
        // Accent group: the roles from accent to warningTextColor take orange.
        accent = ACCENT;
        accentColor = ACCENT;
        accentTextColor = ACCENT;
        backHighlightedColor = ACCENT;
        // backPressedColor and buttonPressed get plain ACCENT, not ACCENT_DARK, unlike
        // buttonBackgroundPressedColor below.
        backPressedColor = ACCENT;
        buttonBackgroundColor = ACCENT;
        buttonBgColor = ACCENT;
        buttonPressed = ACCENT;
        buttonPressedColor = ACCENT;
        buttonPrimaryColor = ACCENT;
        checkedColor = ACCENT;
        checkedTextColor = ACCENT;
        colorE = ACCENT;
        colorR = ACCENT;
        confirmButtonColor = ACCENT;
        confirmColor = ACCENT;
        confirmTextColor = ACCENT;
        dialogConfirmColor = ACCENT;
        // gradientEnd and gradientStart are equal, so that gradient is a flat orange.
        gradientEnd = ACCENT;
        gradientStart = ACCENT;
        headerButtonPressedColor = ACCENT;
        headerPressedColor = ACCENT;
        headerTextPressed = ACCENT;
        headerTextPressedColor = ACCENT;
        highlightColor = ACCENT;
        highlightText = ACCENT;
        highlightTextColor = ACCENT;
        iconPressedColor = ACCENT;
        linkColor = ACCENT;
        linkTextColor = ACCENT;
        loadingColor = ACCENT;
        loadingTextColor = ACCENT;
        orangeItemBack = ACCENT;
        pressedColor = ACCENT;
        pressedTint = ACCENT;
        primaryColor = ACCENT;
        progressColor = ACCENT;
        helpBackIconPressedColor = ACCENT;
        rimColor = ACCENT;
        secondaryAccentColor = ACCENT;
        selectedTextColor = ACCENT;
        signupLinkColor = ACCENT;
        tabCheckedColor = ACCENT;
        tabCheckedTextColor = ACCENT;
        tabHighlight = ACCENT;
        tabHighlightColor = ACCENT;
        tabIndicatorColor = ACCENT;
        tabTextCheckedColor = ACCENT;
        tabTextHighlightColor = ACCENT;
        tabTextSelectedColor = ACCENT;
        textColorChecked = ACCENT;
        textColorHighlight = ACCENT;
        textHighlight = ACCENT;
        textPressed = ACCENT;
        themeColor = ACCENT;
        volumeProgressColor = ACCENT;
        // Warnings reuse the accent rather than a colour of their own.
        warnIconColor = ACCENT;
        warningTextColor = ACCENT;
        // Darker orange for the pressed and secondary roles from buttonBackgroundPressedColor to
        // themePressedColor.
        buttonBackgroundPressedColor = ACCENT_DARK;
        buttonBgPressedColor = ACCENT_DARK;
        buttonSecondaryColor = ACCENT_DARK;
        // checkedBackgroundColor is dark orange while checkedColor above is plain orange.
        checkedBackgroundColor = ACCENT_DARK;
        colorM = ACCENT_DARK;
        secondaryButtonColor = ACCENT_DARK;
        selectedBackgroundColor = ACCENT_DARK;
        themePressedColor = ACCENT_DARK;
        // The three disabled roles take the 90-per-channel grey.
        buttonDisabledColor = DISABLED;
        disabledTextColor = DISABLED;
        iconDisabledColor = DISABLED;
    }
}
