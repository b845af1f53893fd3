/*
 * Shows which Spotify account a speaker is linked to and offers a logout button. The device name
 * comes from DataInfo, or from the global tempDevice when no DataInfo was given. The account name
 * is read from the hosting activity's "display_name" intent extra. A logout request goes through
 * SpotifyCommands. Whether it succeeds or fails, the page opens LinkDeviceAddActivity and finishes
 * its own activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.spotify.SpotifyCommands;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

public class FragSpotifyLoggedIn extends FragSpotifyBase {
     private TextView  tipsView, deviceNameView, descriptionView, accountView;
     private ImageView  logoView;
     /**
      * Cached so that a later onCreateView call reuses the same inflated hierarchy instead of
      * inflating again.
      */
     private View rootView = null;
     private Resources resources = null;
     private String displayName = "";
     
     private Button logoutButton = null;
     private Button secondaryButton = null;
     
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          // Inflation happens only once. The initViews, setListeners and applyTheme calls below
          // still run on every onCreateView, re-binding views and resetting their text each time.
          if (null == rootView) {
               rootView = inflater.inflate(
                       R.layout.frag_spotify_logged_in, null);
          }
          initViews();
          setListeners();
          applyTheme();
          
          return rootView;
     }
     
     public void initViews() {
          resources = WAApplication.instance.getResources();

          setNextVisible(rootView, false);
          setPrevVisible(rootView, true);

          setTitleText(rootView, SkinHelper.lookupString("spotify_Discovery"));
          
          deviceNameView = (TextView) rootView.findViewById(R.id.vtxt1);
          descriptionView = (TextView) rootView.findViewById(R.id.vtxt2);
          accountView = (TextView) rootView.findViewById(R.id.vtxt3);
          
          tipsView  = (TextView) rootView.findViewById(R.id.vtips);
         
          logoView = (ImageView) rootView.findViewById(R.id.vimg1);
          logoutButton = (Button) rootView.findViewById(R.id.vbtn_next);

          // Fallback when neither setDataInfo nor the "data_info" argument supplied data. This
          // leaves dataInfo non-null for onLogoutClick, though deviceItem is null if tempDevice
          // was.
          if (null == dataInfo) {
               dataInfo = new DataInfo();
               dataInfo.deviceItem = WAApplication.instance.tempDevice;
          }
          
          // With no device, the device-name view keeps whatever text the layout gives it.
          if (dataInfo.deviceItem != null) {
               String deviceName = dataInfo.deviceItem.Name;
               // A blank device Name falls back to the SSID name.
               if (StringUtils.isBlank(deviceName)) {
                    deviceName = dataInfo.deviceItem.ssidName;
               }
               FontManager.setTextWithStyle(deviceNameView, deviceName, Typeface.BOLD);
          }
          
          // Null when the intent lacks the extra. The account view is then left unchanged.
          displayName = getActivity().getIntent().getStringExtra("display_name");

          descriptionView.setText(SkinHelper.lookupString("spotify_Discovery_from_this_speaker_is_linked_to_the_following_Spotify_account_"));
          
          if (null != displayName) {
               FontManager.setTextWithStyle(accountView, displayName, Typeface.BOLD);
          }

          // The Italian log-out label is replaced with the English one before it is highlighted in the tips.
          String vstrLogout = SkinHelper.lookupString("spotify_Log_out");
          if(vstrLogout.equals("Fai il logout" ))
          {
               vstrLogout = "Log out";
          }

          String vstrTips = SkinHelper.lookupString("spotify_To_unlink_Discovery_from_this_account__tap_Log_out_below__Otherwise_tap_Back_");
          FontManager.setTextWithSpans(tipsView, vstrTips, new String[]{vstrLogout});

          logoutButton.setText(SkinHelper.lookupString("spotify_Log_out_from_Spotify"));
          
          
     }
     
     
     
     public void setListeners() {
         logoutButton.setOnClickListener(SpotifyLoggedInClickListener.create(this));
     }

     // Handles a click on the logout button; the add-device page is shown whatever the result.
     static void onLogoutClick(FragSpotifyLoggedIn fragment, View view) {
          // Sends the device from dataInfo, which initViews has already made non-null, though its
          // deviceItem may still be null.
          SpotifyCommands.requestSpotifyLogout(fragment.dataInfo.deviceItem, new EmptyResultCallback() {
               @Override
               public void onSuccess(Object result) {
                    Log.i("FragSpotifyLoggedIn", "reqSpotifyLogout onSuccess ");
                    // Both callbacks take the same exit, so the user leaves this page whether or
                    // not the logout request succeeded.
                    fragment.returnToAddDevice();
               }

               @Override
               public void onFailure(Exception e) {
                    Log.i("FragSpotifyLoggedIn", "reqSpotifyLogout onFailure ");
                    fragment.returnToAddDevice();
               }
          });
     }
     
     
     /**
      * Starts LinkDeviceAddActivity with "spotify_login" false and "form_setting" true. It then
      * finishes the current activity so the logged-in page is not left behind it.
      */
     private void returnToAddDevice() {
          Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
          intent.putExtra("spotify_login", false);
          intent.putExtra("form_setting", true);
          getActivity().startActivity(intent);
          getActivity().finish();
     }
     
     
     public void applyTheme() {
          applyThemeColors();
     }


     private void applyThemeColors() {

          // Called from onCreateView, before the base class's onViewCreated runs applySkin and
          // setupNavButtons on the same view. Only the device name and the logout button get
          // explicit theme colors here.
          deviceNameView.setTextColor( ThemeColors.contentTextColor );
          
          // Builds a state drawable whose background switches between the normal and pressed theme
          // colors.
          logoutButton.setBackground( SkinHelper.getStateDrawable("btn_background",ThemeColors.buttonNormalColor,ThemeColors.buttonPressedColor));
          logoutButton.setTextColor( ThemeColors.buttonTextColor );

          
     }
     
   
     
     

}
