/*
 * Shows a setup page with sample voice requests, the selected device's name, a tappable line that
 * opens the companion assistant app or its store page, and Next and settings controls. The host
 * sets the device data and the easylink flag before the view is built. onCreateView then runs
 * initView, bindSlots and initUtils in that order, because the later two use the views that
 * initView looks up. A Next tap branches on the easylink flag, network state and host activity
 * type. It may hand off to account login and return to the device list, swap in a network-switch
 * fragment, page the music view, or close the host.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.LinkedText;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import config.AppConfig;
import config.ThemeColors;

public class FragAmazonAlexaOption extends FragAmazonBase {
private View rootView = null;
private TextView labelText;
private TextView weatherText;
private TextView flashBriefingText;
private TextView restaurantText;
private TextView timerText;
private Button nextButton;
private ImageView settingImage;
private TextView learnMoreText;
private TextView deviceNameText;
private Resources resources = null;
/**
 * Set by the host before Next is pressed. When true, Next follows the device-setup path instead of
 * the paging or closing path.
 */
private boolean fromEasylink = false;
/**
 * Supplies deviceItem for the name label, the login intent and the settings screen. initView reads
 * it, so it must be set before onCreateView for the name to show. When null, the name label is
 * left untouched and the settings tap is ignored.
 */
DataInfo dataInfo = null;

public void setDataInfo(DataInfo dataInfo){
 this.dataInfo = dataInfo;
}

public void setFromEasylink(boolean fromEasylink){
 this.fromEasylink = fromEasylink;
}

public boolean isFromEasylink(){
 return this.fromEasylink;
}

@Override
public void onCreate(Bundle savedInstanceState){
 super.onCreate(savedInstanceState);
 this.resources = WAApplication.instance.getResources();
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            
 // The inflated tree is kept when the view is recreated, so a later onCreateView reuses the same
 // views. initView, bindSlots and initUtils still re-run each time, re-reading dataInfo and
 // re-applying text, listeners and colours.
 if (this.rootView == null) {
  this.rootView = inflater.inflate(R.layout.frag_amazon_alexa_option, null);
 }
 initView();
 bindSlots();
 initUtils();
 return this.rootView;
}

@Override
public void initView(){
  labelText = (TextView)this.rootView.findViewById(R.id.vtxt_label);  
  weatherText = (TextView)this.rootView.findViewById(R.id.vtxt1);
  flashBriefingText = (TextView)this.rootView.findViewById(R.id.vtxt2);
  restaurantText = (TextView)this.rootView.findViewById(R.id.vtxt3);
  timerText = (TextView)this.rootView.findViewById(R.id.vtxt4);
  nextButton = (Button) this.rootView.findViewById(R.id.vbtn2);

  deviceNameText = (TextView)this.rootView.findViewById(R.id.device_name);
  this.learnMoreText = (TextView)this.rootView.findViewById(R.id.tv_learnMore);

  FontManager.setTextWithStyle(nextButton, SkinHelper.lookupString("alexa_Next"),0);

  labelText.setText(SkinHelper.lookupString("alexa_Here_are_some_of_the_many_things_you_can_ask_Alexa_"));

  // The name falls back to ssidName when Name is null or blank. For example, Name "" with ssidName
  // "AP-12" puts "AP-12" in the label.
  if (this.dataInfo != null && this.dataInfo.deviceItem != null) {
   String deviceName = this.dataInfo.deviceItem.Name;
   if (StringUtils.isBlank(deviceName)) {
    deviceName = this.dataInfo.deviceItem.ssidName;
   }
   if (deviceNameText != null) {
    FontManager.setTextWithStyle(deviceNameText, deviceName, 0);
   }
  }

  // Looked up before bindSlots runs, since bindSlots attaches the shared click listener to it.
  this.settingImage = (ImageView)this.rootView.findViewById(R.id.alexa_setting);
  initPageView(this.rootView);
  setupLearnMore();
}

@Override
public void bindSlots(){
  if (nextButton != null)
   nextButton.setOnClickListener(clickListener);
   
  if (settingImage != null)
   settingImage.setOnClickListener(clickListener);
}

/**
 * One listener serves both Next and the settings icon, telling them apart by reference equality
 * with the stored views.
 */
View.OnClickListener clickListener = new View.OnClickListener() {
 @Override
 public void onClick(View v) {
  if (v == nextButton) {
   FragDirectSwitchNetwork_Android_O fragDirectSwitchNetwork_Android_O;
   // getActivity() is null once the fragment is detached, and then a Next tap does nothing.
   if (FragAmazonAlexaOption.this.getActivity() != null) {
    if (isFromEasylink()) {
     if (WAApplication.instance.isOnline) {
      // Login is offered only when the app config allows it, the device reports mqtt_support
      // exactly "1", and no access token is stored. Otherwise this block is skipped.
      if (FragAmazonAlexaOption.this.dataInfo != null 
       && FragAmazonAlexaOption.this.dataInfo.deviceItem != null
       && AppConfig.iotLoginEnabled 
       && TextUtils.equals(FragAmazonAlexaOption.this.dataInfo.deviceItem.devStatus.mqtt_support, "1")) {
       if (StringUtils.isBlank(IOTLocalPreference.Companion.getAccessToken())) {
        Intent intent = new Intent(FragAmazonAlexaOption.this.getActivity(), AccountLoginActivity.class);
        intent.putExtra("IOT_CURRENT_DEVICE", FragAmazonAlexaOption.this.dataInfo.deviceItem);
        intent.putExtra("FRAGMENT_TAG", "BEFORE LOGIN");
        intent.putExtra("iot from easylink", isFromEasylink());
        FragAmazonAlexaOption.this.startActivity(intent);
       } 
      } 
      // Runs whether or not the login screen was started. The host closes while login opens, and
      // the shared album observable is asked to slide to the device list.
      FragAmazonAlexaOption.this.getActivity().finish();
      AlbumInfoObservable.getInstance().slideToDeviceList();
     } else {
      // When offline, the host is cast to LinkDeviceAddActivity, so this path requires the
      // fragment to live in that activity. The network-switch fragment replaces this one.
      fragDirectSwitchNetwork_Android_O = new FragDirectSwitchNetwork_Android_O();
      ((LinkDeviceAddActivity)FragAmazonAlexaOption.this.getActivity()).replaceFragment(fragDirectSwitchNetwork_Android_O, false);
     } 
    } else if (FragAmazonAlexaOption.this.getActivity() instanceof MusicContentPagersActivity) {
     ((MusicContentPagersActivity)FragAmazonAlexaOption.this.getActivity()).showRightPage(true);
    } else {
     FragAmazonAlexaOption.this.getActivity().finish();
    } 
   } 
  } else if (v == settingImage && FragAmazonAlexaOption.this.dataInfo != null) {
   // The device is handed over through a static setter before the start, because the intent
   // carries no extras.
   AlexaSettingsActivity.setDevice(FragAmazonAlexaOption.this.dataInfo.deviceItem);
   Intent intent = new Intent(FragAmazonAlexaOption.this.getActivity(), AlexaSettingsActivity.class);
   FragAmazonAlexaOption.this.startActivity(intent);
  } 
 }
};

@Override
public void initUtils(){
 applyStyles();
}

/**
 * applyStyles and refreshStyles only forward to applyThemeColors, which does all the styling.
 */
private void applyStyles() {
 this.refreshStyles();
}

private void refreshStyles() {
 applyThemeColors();
}

private void applyThemeColors() {
 if (labelText != null) {
  labelText.setTextColor(ThemeColors.contentTextColor);
 }

 int rippleColor = ThemeColors.buttonColor;
 int TextColor = ThemeColors.buttonPressedColor;
 // mutate gives this drawable its own state, so tinting it does not recolour other users of the
 // same resource. The pressed colour list is built from buttonColor and buttonPressedColor.
 Drawable button1 = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
 Drawable mutatedButton = SkinHelper.mutateDrawable(button1);
 ColorStateList pressedColorList = SkinHelper.createPressedColorList(rippleColor, TextColor);
 Drawable tintedDrawable = SkinHelper.tintDrawableWithList(mutatedButton, pressedColorList);
 nextButton.setBackground(tintedDrawable);
 nextButton.setTextColor(ThemeColors.buttonTextColor);

 // Only the weather and restaurant samples get a tinted icon background; the flash-briefing and
 // timer samples get text only. A null tint result leaves the existing background in place.
 if (weatherText != null) {
  FontManager.setTextWithStyle(weatherText, SkinHelper.lookupString("alexa_What_s_the_weather_"),0);
  Drawable icon = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
  Drawable tintedIcon = SkinHelper.tintDrawable(WAApplication.instance,icon,ThemeColors.primaryColor);
  if (tintedIcon != null) {
   weatherText.setBackground(tintedIcon);
  }
 }

 if (flashBriefingText != null) {
  FontManager.setTextWithStyle(flashBriefingText, SkinHelper.lookupString("alexa_Play_my_Flash_Briefing_"),0);
 }

 if (restaurantText != null) {
  FontManager.setTextWithStyle(restaurantText, SkinHelper.lookupString("alexa_What_are_some_top_rated_Indian_restaurants_"),0);
  Drawable icon = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
  Drawable tintedIcon = SkinHelper.tintDrawable(WAApplication.instance,icon,ThemeColors.primaryColor);
  if (tintedIcon != null) {
   restaurantText.setBackground(tintedIcon);
  }
 }

 if (timerText != null) {
  FontManager.setTextWithStyle(timerText, SkinHelper.lookupString("alexa_Set_a_timer_for_20_mins_"),0);
 }
}

private void setupLearnMore() {

 int linkColor = ThemeColors.primaryColor;
 String str2 = HtmlTips.toHexColor(linkColor);
 String appName = SkinHelper.lookupString("alexa__Amazon_Alexa_App");

 if (learnMoreText != null) {
  Spanned spanned;
  // Called with false, it only probes for the app, so the wording says "open" when the app is
  // installed and "download" otherwise.
  if (launchAmazonAppIfPresent(false)) {
   // Both leading phrases are trimmed and joined with a space, and the format adds the final
   // period after the app name.
   spanned = Html.fromHtml(String.format("%s %s.", new Object[] { (SkinHelper.lookupString("alexa_To_learn_more_and_access_additional").trim() + " " + SkinHelper.lookupString("alexa__features__open_the").trim()) + " ","<font color=" + str2 + ">" + appName + "</font>" }));
  } else {
   spanned = Html.fromHtml(String.format("%s %s.", new Object[] { (SkinHelper.lookupString("alexa_To_learn_more_and_access_additional").trim() + " " + SkinHelper.lookupString("alexa__features__download_the").trim()) + " ","<font color=" + str2 + ">" + appName + "</font>" }));
  } 
  LinkedText LinkedText = new LinkedText();
  // toString keeps only the plain characters, so the font tag's colour is dropped here.
  // setHighlight re-applies primaryColor to the app-name text.
  LinkedText.setText(spanned.toString());
  LinkedText.setHighlight(appName, ThemeColors.primaryColor);
  LinkedText.setUnderlined(false);
  LinkedText.applyClickableSpan(new LinkedText.ClickCallback(){
   @Override
   public void onClick2() {
    // Installation is checked again at tap time, since the app may have been installed or removed
    // after the text was built.
    if (FragAmazonAlexaOption.this.launchAmazonAppIfPresent(false)) {
     FragAmazonAlexaOption.this.launchAmazonAppIfPresent(true);
    } else {
     FragAmazonAlexaOption.this.openPlayStore();
    }
   }
  });
  FontManager.setTextWithStyle(this.learnMoreText, LinkedText.getSpannable(), -1);
  // A zero highlight colour is fully transparent, so tapping the link shows no selection box.
  // LinkMovementMethod is what lets the clickable span receive taps.
  this.learnMoreText.setHighlightColor(0);
  this.learnMoreText.setMovementMethod(LinkMovementMethod.getInstance());
 }
}

private void openPlayStore() {
 Intent intent = new Intent();
 intent.setAction("android.intent.action.VIEW");
 // A plain VIEW intent on a web URL, so the system chooses which installed app handles the store
 // page.
 Uri data = Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app");
 intent.setData(data);
 startActivity(intent);
}

/**
 * Returns whether a launch intent exists for the package; that intent is null when the package is
 * not installed or has no launcher entry. With launch true it also starts the app. For example, a
 * call with false on a device that has the app returns true and opens nothing.
 */
private boolean launchAmazonAppIfPresent(boolean launch) {
 Context context = WAApplication.instance.getApplicationContext();
 PackageManager packageManager = context.getPackageManager();
 Intent intent = packageManager.getLaunchIntentForPackage("com.amazon.dee.app");
 if (intent != null) {
  if (launch) {
   startActivity(intent);
  }
  return true;
 } 
 return false;
}
}
