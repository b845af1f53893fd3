/*
 * Holds the build's feature switches and a few shared values as public static fields. Any code
 * reads them directly and may reassign them at run time, since none is final. Flags with similar
 * names are separate fields, so each holds its own value and changing one leaves the rest as they
 * are. appCachePath is computed once, when the class first loads, from the external storage
 * directory. lastAlbumTitles is one map shared by all its users.
 */
package config;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's build flags. This app mounts the PureLT menu and the RT device list of
 * MusicContentPagersActivity; it sets speakers up over Bluetooth LE (FragBLEWPSPure), with the
 * speaker's own hotspot (FragDirectWPSPure) as the other way, and offers Alexa, Spotify, the
 * speaker settings under pure/, lighting and the IoT account.
 */
public class AppConfig {

    // ---- Speaker setup ----
    /** The add buttons start the BLE setup (FragBLEWPSPure). */
    public static boolean bleLinkEnabled = true;
    /** "Begin setup" on the search screen starts BLE setup, or network choice when on the speaker's hotspot. */
    public static boolean bleWpsLinkEnabled = true;
    /** Direct (hotspot) setup is reached from BLE failure and from the speaker's hotspot, not as the default. */
    public static boolean directLinkEnabled = false;
    /**
     * baiduLinkEnabled, wpsLinkEnabled, useWps and wpsTipsEnabled are all false in this build,
     * while the BLE flags above are true.
     */
    public static boolean baiduLinkEnabled = false;
    public static boolean wpsLinkEnabled = false;
    public static boolean speakerCompatibleEnabled = false;
    public static boolean link2p4gEnabled = false;
    public static boolean directDeviceListEnabled = false;
    public static boolean directEz3Enabled = false;
    public static boolean requireAndroidOForDirect = false;
    public static boolean newLinkUi = true;
    public static boolean showFeedbackHint = true;
    public static boolean showLockIcon = true;
    public static boolean useSpeakerList = true;
    public static boolean entryHintSupported = true;
    public static boolean wpsTipsEnabled = false;
    /**
     * showDirectLinkFailure is true while showDirectConnectFailed further down is false; they are
     * different fields.
     */
    public static boolean showDirectLinkFailure = true;
    /**
     * The five network-switch flags from here through directSwitchEnabled are all true.
     */
    public static boolean switchNetworkEnabled = true;
    public static boolean switchNetworkAfterSetup = true;
    public static boolean androidOSwitchNetworkEnabled = true;
    public static boolean enableDirectSwitchNetwork = true;
    public static boolean directSwitchEnabled = true;
    public static boolean passwordInputEnabled = true;
    public static boolean showPasswordInput = true;
    /**
     * Written in upper case like a constant, yet it can be changed like every other flag here.
     */
    public static boolean WPS_BACK_TO_SEARCH = false;
    /**
     * From here to the end of the group every flag is false except stopStatusThreadOnDestroy.
     */
    public static boolean alibabaEasyLink = false;
    public static boolean alibabaEnabled = false;
    public static boolean useAlibabaLink = false;
    public static boolean alwaysShowRightButton = false;
    public static boolean boldTitle = false;
    public static boolean cancelGoesToUserCancel = false;
    public static boolean directLinkBackPopStack = false;
    public static boolean directLinkFallback = false;
    public static boolean directLinkWithAplist = false;
    public static boolean directSpeakerCheckEnabled = false;
    public static boolean failOnApConnectError = false;
    public static boolean firmwareLogEnabled = false;
    public static boolean reconnectOnSwitchTimeout = false;
    public static boolean showDeviceList = false;
    public static boolean showDeviceStatusAfterLink = false;
    public static boolean showDirectConnectFailed = false;
    public static boolean showDirectDeviceList = false;
    public static boolean showFailureOnConnectError = false;
    public static boolean showLinkStatusPage = false;
    public static boolean showSpeakerCompatible = false;
    public static boolean showWpsRestoreHint = false;
    public static boolean stopStatusThreadOnDestroy = true;
    public static boolean useBaiduDeviceList = false;
    public static boolean useStatusOrSuccessPage = false;
    public static boolean useWps = false;
    public static boolean deviceStatsEnabled = false;

    // ---- Device list (FragMenuContentRT) ----
    public static boolean selectOnRowClick = true;
    /**
     * firmwareCheckEnabled is true here, while disableFirmwareUpdate under speaker settings is
     * false; they are separate fields.
     */
    public static boolean firmwareCheckEnabled = true;
    public static boolean dragDisabled = false;
    public static boolean groupNamesEnabled = true;
    public static boolean showGroupNameTitle = true;
    public static boolean keepVolumeSync = true;
    public static boolean useAlternateLayout = false;
    public static boolean masterBatteryViews = true;
    public static boolean slaveBatteryViews = true;
    public static boolean showLightingSettings = true;
    public static boolean checkLightingSupport = true;
    public static boolean iotLightEnabled = true;
    public static boolean capabilityOptionEnabled = true;
    public static boolean capabilityOptionForced = false;
    public static boolean firstOptionEnabled = true;
    public static boolean aliasFromOption = false;
    /** The album title last shown per device uuid, so album art is reloaded only on change. */
    public static Map<String, String> lastAlbumTitles = new HashMap<String, String>();

    // ---- Speaker settings and firmware ----
    public static boolean hideHotspotSettings = false;
    public static boolean ssidEditable = true;
    public static boolean hideLanguageSetting = false;
    public static boolean languageByCapability = false;
    public static boolean autoUpgradeSupported = true;
    public static boolean querySilenceUpgradeTime = true;
    public static boolean disableFirmwareUpdate = false;
    public static boolean usePercentFromDevice = false;
    public static boolean queryBatteryByCommand = false;
    public static boolean enableDeviceSettings = true;
    public static boolean hexEncodeHashNames = false;
    /** At most this many presets are listed for a speaker. */
    public static int maxPresets = 6;
    /** At most this many presets are offered as alarm sources. */
    public static int maxPresetCount = 10;

    // ---- Alexa ----
    public static boolean alexaEnabled = true;
    /**
     * alexaEnabled, ALEXA_ENABLED, isAlexaEnabled, alexaSupported and supportAlexa are five
     * separate fields, all true. Setting one false at run time leaves the other four true.
     */
    public static boolean ALEXA_ENABLED = true;
    public static boolean isAlexaEnabled = true;
    public static boolean alexaSupported = true;
    public static boolean supportAlexa = true;
    public static boolean alexaSetupEnabled = true;
    public static boolean alexaSplashEnabled = true;
    public static boolean isAlexaSplashEnabled = true;
    public static boolean skipAlexaSplash = false;
    public static boolean avsProfileEnabled = false;
    /**
     * alexaLoginEnabled is false while alexaLoginFlowEnabled is true; they are separate switches.
     */
    public static boolean alexaLoginEnabled = false;
    public static boolean alexaLoginFlowEnabled = true;
    public static boolean alexaFarField = true;
    public static boolean alexaInApp = false;
    public static boolean alexaTalkButton = false;
    public static boolean alexaGifEnabled = true;
    public static boolean directEzEnabled = true;
    public static boolean directEzAlexaGif = true;
    public static boolean alexaBeta = false;
    public static boolean promptSupported = true;
    public static boolean alexaPandoraEnabled = true;
    public static boolean alexaPlayViewEnabled = true;

    // ---- DuerOS, TVS ----
    public static boolean duerosEnabled = true;
    /**
     * The DuerOS names disagree: duerosEnabled and isDuerosEnabled are true, while supportDuerOS
     * and duerEnabled are false. The answer therefore depends on which field a caller reads.
     */
    public static boolean isDuerosEnabled = true;
    public static boolean duerosSettingEnabled = true;
    public static boolean duerosSwitchEnabled = false;
    public static boolean supportDuerOS = false;
    public static boolean supportDuerosSkillsStore = false;
    public static boolean legacyLogin = false;
    public static boolean newLogin = true;
    /** The DuerOS SDK is not started with the app. */
    public static boolean duerEnabled = false;
    /**
     * Every TVS and Xiaodu flag from here to the end of the group is false.
     */
    public static boolean tvsEnabled = false;
    public static boolean isTvsEnabled = false;
    public static boolean tvsLoginEnabled = false;
    public static boolean supportTencentTvs = false;
    public static boolean showXiaoduHome = false;
    public static boolean xiaoduPlayViewEnabled = false;

    // ---- IoT account ----
    public static boolean iotAccountEnabled = true;
    /**
     * The IoT account appears under three true flags: iotAccountEnabled, iotLoginEnabled and
     * supportIotAccount.
     */
    public static boolean iotLoginEnabled = true;
    public static boolean supportIotAccount = true;
    public static boolean autoCloseAfterBinding = true;
    public static boolean useReleaseServer = true;
    /**
     * The email and username login variants from here through useUsernameAsEmail are all false.
     */
    public static boolean emailHidden = false;
    public static boolean emailOnlyLogin = false;
    public static boolean usernameHidden = false;
    public static boolean usernameOnlyLogin = false;
    public static boolean useEmailAsUsername = false;
    public static boolean useUsernameAsEmail = false;
    public static boolean useColorBackground = false;

    // ---- App settings, feedback, logs ----
    public static boolean feedbackEnabled = true;
    public static boolean submitFeedbackEnabled = true;
    public static boolean submitRequestEnabled = true;
    public static boolean useSubmitRequest = true;
    /** Logs go up through the app's own log upload (LogCleaner), not the statistics library. */
    public static boolean useStatisticsUpload = false;
    public static boolean statisticsEnabled = false;
    public static boolean showVersionInfo = true;
    public static boolean showUpgrade = false;
    public static boolean isBeta = false;
    /** The app's folder on the external storage, cleared on the first run. */
    public static String appCachePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "AppCache";

    // ---- App services ----
    public static boolean backgroundPlaybackEnabled = true;
    public static boolean bonjourEnabled = false;
    public static boolean shortRefreshInterval = false;
    public static boolean updateMetadataInBackground = false;
    public static boolean trackStatusUuid = true;
    public static boolean deviceReportEnabled = false;
    public static boolean skipDeviceIdFilter = false;
    /**
     * The four unit-test flags from here are all false.
     */
    public static boolean rebootUnitTest = false;
    public static boolean rebootUnitTestEnabled = false;
    public static boolean onOffLineUnitTest = false;
    public static boolean onOffLineUnitTestEnabled = false;
    public static boolean allowHttps = false;

    // ---- Look ----
    public static boolean customFontEnabled = true;
    /**
     * customFontEnabled and useCustomFont are both true; changing one leaves the other as it is.
     */
    public static boolean useCustomFont = true;
    public static boolean solidBackground = true;
    public static boolean themedCheckableBackground = true;
    public static boolean iconTintEnabled = true;
    public static boolean useTitleColorForSearchButton = false;
    public static boolean useAltPresetIcon = false;
    public static boolean showEmptyLayout = true;
    public static boolean centerPlayButton = false;
    /**
     * coverRotateEnabled and coverRotationEnabled are two separate fields, both false.
     */
    public static boolean coverRotateEnabled = false;
    public static boolean coverRotationEnabled = false;

    // ---- Play views and music sources ----
    public static boolean newPlayViewEnabled = true;
    public static boolean headerEnabled = true;
    public static boolean headerSettingsEnabled = true;
    public static boolean newHeaderLayout = true;
    public static boolean globalMenuEnabled = true;
    public static boolean useGlobalActivity = true;
    public static boolean useLegacyPlayControl = false;
    public static boolean switchNonAlexaView = false;
    public static boolean spotifyEnabled = true;
    public static boolean spotifyPlayViewEnabled = true;
    public static boolean voiceControlEnabled = true;
    public static boolean hideNonSpotify = false;
    public static boolean hideSongList = false;
    /**
     * The three iHeart flags are all true.
     */
    public static boolean iHeartEnabled = true;
    public static boolean iHeartRadioEnabled = true;
    public static boolean iHeartRadioPlayViewEnabled = true;
    /**
     * tuneInEnabled is false while tuneInPlayViewEnabled stays true, and supportNewTuneIn is
     * false.
     */
    public static boolean tuneInEnabled = false;
    public static boolean tuneInPlayViewEnabled = true;
    public static boolean supportNewTuneIn = false;
    public static boolean primeEnabled = false;
    public static boolean supportPrimeMusic = false;
    public static boolean supportAldiMusic = false;
    public static boolean hideChinaSources = true;
    public static boolean closeAllSources = false;
    public static boolean openAllSources = false;
    public static boolean useDeviceSources = false;
    public static boolean albumInfoEnabled = false;
    public static boolean alarmSourceFlag = false;
    public static boolean searchEnabled = true;
    public static boolean useNewLocalSearch = true;
    public static boolean showAddMusicService = true;
    public static boolean showThingsToTry = true;
    public static boolean showPlmSeparator = false;
    /**
     * The three force flags for HDMI, line-in and optical input are all false.
     */
    public static boolean forceHdmi = false;
    public static boolean forceLineIn = false;
    public static boolean forceOptical = false;
    public static boolean hideBluetooth = false;
    /**
     * The five favourite-hiding names from here to hideFavorites are all false, each a field of
     * its own.
     */
    public static boolean hideFavorite = false;
    public static boolean hideFavoriteButton = false;
    public static boolean hideFavoriteMenu = false;
    public static boolean hideFavoriteOption = false;
    public static boolean hideFavorites = false;
    public static boolean hideArtistAndAlbumOptions = false;
    public static boolean hideExtraSongOptions = false;
    public static boolean hideHomeMusicShare = false;
    public static boolean hideLocalMusicOptions = false;
    public static boolean hideMoreIcon = false;
    public static boolean hidePlmMenu = false;
    public static boolean hideSearchMenu = false;
    /**
     * hidePreset, hidePresetButton and presetDisabled are all false.
     */
    public static boolean hidePreset = false;
    public static boolean hidePresetButton = false;
    public static boolean presetDisabled = false;
    public static boolean restrictTidalOptions = false;
}
