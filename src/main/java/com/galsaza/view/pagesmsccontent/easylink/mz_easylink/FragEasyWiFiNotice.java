/*
 * Shows which Wi-Fi network the phone is on and asks the user to keep it or change it before
 * entering the password. Continue pushes FragEasyLinkPwd_Doss, and the other button opens the
 * system Wi-Fi settings. Back pops the fragment back stack, returning to the speaker selection
 * step when this screen was reached from it. The SSID text is filled in initViews, called from
 * onCreateView.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.doss.FragEasyLinkPwd_Doss;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyWiFiNotice
  extends FragEasyLinkBackBase
{
  View rootView;
  private TextView wifiNoticeText;
  private TextView label1;
  private TextView label2;
  private Button okButton;
  private Button setWifiButton;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if (this.rootView == null) {
      this.rootView = inflater.inflate(R.layout.frag_link_wifi_notice, null);
    }
    initViews();
    setListeners();
    initAdditional();
    setupNavButtons(rootView);
    return this.rootView;
  }

  public void initViews() {
    this.okButton = ((Button)this.rootView.findViewById(R.id.btn_ok));
    this.setWifiButton = ((Button)this.rootView.findViewById(R.id.btn_set_wifi));
    this.wifiNoticeText = ((TextView)this.rootView.findViewById(R.id.tv_wifi_notice));
    // The SSID is read only while the views are initialised. Nothing in this class refreshes it in
    // onResume after the user comes back from Wi-Fi settings.
    String strSSID = WifiHelper.stripQuotes(WifiHelper.getConnectionInfo2().getSSID());
    // toUpperCase runs on the template before formatting. A "%s" in it becomes "%S", which
    // String.format also applies to the argument, so an SSID of Home prints as HOME.
    this.wifiNoticeText.setText(String.format(SkinHelper.lookupString("your mobile device is connected to %s").toUpperCase(), new Object[] { strSSID }));

    this.label2 = ((TextView)this.rootView.findViewById(R.id.tv_label2));
    this.label1 = ((TextView)this.rootView.findViewById(R.id.tv_label1));

    if (this.label1 != null) {
      this.label1.setText(SkinHelper.lookupString("Do you want to connect your Wi-Fi music system to this Wi-Fi network? If not, please click the button of\"Change to Different Wi-Fi\"."));
    }

    if (this.label2 != null) {
      this.label2.setText(SkinHelper.lookupString("PLEASE NOTE: Your phone needs to be connected to your router on a 2.4GHz band during setup..."));
    }

    // Both buttons are used without null checks, so the layout must contain btn_ok and
    // btn_set_wifi.
    this.okButton.setText(SkinHelper.lookupString("adddevice_Continue"));
    this.setWifiButton.setText(SkinHelper.lookupString("Change to Different Wi-Fi"));

    // Set the base fragment's navigation buttons
    setPrevText(rootView, SkinHelper.lookupString("adddevice_BACK").toUpperCase());
    // Back is shown while the bar's Next and title are hidden, so moving forward goes only through
    // okButton.
    setPrevVisible(rootView, true);
    setTitleShown(rootView, false);
    setNextVisible(rootView, false);
  }

  public void setListeners() {
    this.okButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        // Pushes the password-entry fragment. Its own navigation decides how Back returns here.
        FragEasyLinkPwd_Doss fragEasyInputPwd = new FragEasyLinkPwd_Doss();
        ((LinkDeviceAddActivity)FragEasyWiFiNotice.this.getActivity()).replaceFragment(fragEasyInputPwd, true);
      }
    });
    this.setWifiButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        // Opens the system Wi-Fi settings screen. The user comes back to this fragment with the
        // device's Back key.
        Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
        FragEasyWiFiNotice.this.startActivity(wifiSettingsIntent);
      }
    });
  }

  public void initAdditional() {
    initExtra();
  }

  // Pops this fragment off the back stack
  @Override
  public void goBack() {
    super.goBack();
    if (getActivity() != null) {
      getActivity().getSupportFragmentManager().popBackStack();
    }
  }

  private void initExtra() {
  }
}
