/*
 * Shows a device property reply as Wi-Fi strength on FragDirectConnectSuccess.
 * WifiHelper.rssiToQuality turns the RSSI into a quality percentage, which is written into the
 * strength tip, decides whether the weak-signal tip shows, and goes to setStrengthProgress to
 * redraw and reveal the bar. It reaches the fragment's package-private fields directly.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.WifiHelper;
import android.view.View;

class WifiStrengthCallback implements DeviceCommands.PropertyCallback {
   final FragDirectConnectSuccess success;

   WifiStrengthCallback(FragDirectConnectSuccess success) {
      this.success = success;
   }

   @Override
   public void onSuccess(String name, DeviceProperty property) {
      int quality = WifiHelper.rssiToQuality(property.rssi);
      // A quality of 72 fills the template's placeholder with "72%".
      String percent = quality + "%";
      String format = SkinHelper.lookupString("adddevice_Current_Wi_Fi_strength_of_device___");
      FontManager.setTextWithStyle(this.success.strengthTip, String.format(format, percent), 0);
      // A quality of 50% or lower shows the weak tip.
      if(quality <= 50) {
         this.success.strengthWeakTip.setVisibility(View.VISIBLE);
      } else {
         this.success.strengthWeakTip.setVisibility(View.INVISIBLE);
      }

      this.success.setStrengthProgress(quality);
   }

   @Override
   public void onFailure(Throwable e) {
   }
}
