/*
 * Shows the failure page of a device-linking flow. It displays the name of the Wi-Fi network the
 * phone is connected to, relabels the previous button as a retry with a refresh icon, and offers a
 * next button. onCreateView keeps one inflated root view across calls, fills it, and then lets the
 * base class wire the navigation buttons. Going back returns the host activity to the password
 * step, and going forward moves it to the device settings step.
 */
package com.galsaza.view.pagesmsccontent.doss;

import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

public class FragEasyLinkFailed_Doss extends FragEasyLinkBackBase
{
    private View rootView = null;
    private TextView ssidText = null;
    private String ssid = "";
      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
          // The root view is inflated once and kept in a field. On later calls it is first
          // detached from its old parent, because a view cannot be added to a second parent.
          if (rootView == null) {
              rootView = inflater.inflate(R.layout.frag_link_failed_doss ,null);
          }else {
              if (rootView.getParent() != null) {
                  ((ViewGroup)rootView.getParent()).removeView(rootView);
              }
          }
          populateViews();
          setupListeners();
          initData();
          setupNavButtons(rootView);
          return rootView;
      }
      public void populateViews()
      {
          // Resetting to null means a missing connection hides the name rather than showing one
          // left over from an earlier call.
          ssid = null;
          WifiInfo currWiFiInfo = WifiHelper.getConnectionInfo2();
          if (currWiFiInfo != null) {
              ssid = currWiFiInfo.getSSID();
          }
          
          ssidText = (TextView)rootView.findViewById(R.id.txt_dev_wifiname);
          if (ssid != null) {
              // Android usually returns the SSID wrapped in double quotes, so they are trimmed
              // before display and logging.
              String currWiFiSSID = WAApplication.trimQuotes(ssid);
              AppLog.logString("MUZO-UI", "easylink failed,  currWiFiSSID = " + currWiFiSSID);
              ssidText.setText(String.format("%s", currWiFiSSID));
              ssidText.setVisibility(View.VISIBLE);
          } else {
              // INVISIBLE rather than GONE keeps the text's space in the layout.
              ssidText.setVisibility(View.INVISIBLE);
          }
          this.setPrevText(rootView, SkinHelper.lookupString("adddevice_Retry").toUpperCase() );
          this.setNextText(rootView, SkinHelper.lookupString("adddevice_NEXT").toUpperCase());
          setNextVisible(rootView, true);
          // The previous button acts as "retry" here, so it gets a refresh icon
          Button prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
          Drawable backDrawable=getResources().getDrawable(R.drawable.icon_easy_link_refresh);
          // setCompoundDrawables draws nothing unless the drawable has bounds, so its minimum size
          // is used as the bounds.
          backDrawable.setBounds(0, 0,backDrawable.getMinimumWidth(),backDrawable.getMinimumHeight());
          prevButton.setCompoundDrawables(backDrawable, null, null, null);
      }
      
      public void setupListeners()
      {
          
      }
      
      public void initData()
      {
          this.clearState();
      }
      
      private void clearState()
      {
          
      }
      
      @Override
      public void goBack()
      {
          super.goBack();
          // The cast requires the host to be a LinkDeviceAddActivity; any other host throws
          // ClassCastException.
          LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity)getActivity();
          parentActivity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
      }
      
      @Override
      public void goNext()
      {
          super.goNext();
          LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity)getActivity();
          parentActivity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
      }
      
}
