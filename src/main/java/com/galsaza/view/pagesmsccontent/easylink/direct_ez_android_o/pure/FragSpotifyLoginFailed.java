/*
 * Shows a Spotify login failure page with Retry and Cancel buttons; both the previous and next
 * navigation arrows are hidden. Retry builds a new FragSpotifyReadyInfo and carries over this
 * page's dataInfo and fromEzlink flag. Cancel checks the global tempDevice: when its update flag
 * is 1 and the flow came from ezlink, it shows FragSoftwareUpdateTip; otherwise it finishes the
 * activity. Unlike the pages extending FragSpotifyBase, it keeps its own copies of dataInfo and
 * fromEzlink.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import config.ThemeColors;

public class FragSpotifyLoginFailed extends FragEasyLinkBackBase {
     private TextView  messageView;
     private Button retryButton;
     private Button cancelButton;

     private View rootView = null;
     private Resources resources = null;

     /**
      * Set only through setDataInfo and never read from fragment arguments. It may be null, and is
      * forwarded as is to whichever page comes next.
      */
     DataInfo dataInfo = null;
     
     private boolean fromEzlink = false;

     public void setDataInfo(DataInfo dataInfo) {
          this.dataInfo = dataInfo;
     }

     public void setFromEzlink(boolean fromEzlink)
     {
          this.fromEzlink = fromEzlink;
     }

     public boolean isFromEzlink()
     {
          return this.fromEzlink;
     }
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          // Inflated only once and reused. The setup calls below repeat on every onCreateView.
          if (null == rootView) {
               rootView = inflater.inflate(
                       R.layout.frag_spotify_login_failed, null);
          }
          initViews();
          setListeners();
          applyTheme();
          return rootView;
     }
     
     public void initViews() {
          resources = WAApplication.instance.getResources();

          setNextVisible(rootView, false);
          // With both arrows hidden, Retry and Cancel are the only ways off this page.
          setPrevVisible(rootView, false);

          setTitleText(rootView, SkinHelper.lookupString("spotify_Discovery"));
          
          messageView = (TextView) rootView.findViewById(R.id.vtxt1);
          messageView.setText(SkinHelper.lookupString("spotify_Spotify_login_failed"));
          
          retryButton = (Button) rootView.findViewById(R.id.vbtn_retry);
          cancelButton = (Button) rootView.findViewById(R.id.vbtn_cancel);

          // A style of 0 matches Typeface.NORMAL, so the button labels are not bolded.
          FontManager.setTextWithStyle(retryButton, SkinHelper.lookupString("spotify_Retry"), 0);
          FontManager.setTextWithStyle(cancelButton, SkinHelper.lookupString("spotify_Cancel"), 0);
     }
     
 
     public void setListeners() {
          retryButton.setOnClickListener(SpotifyLoginFailedClickListener.create(this));
          cancelButton.setOnClickListener(SpotifyLoginFailedActionListener.create(this));
     }

     // Handles a click on the retry button: goes back to the Spotify ready page.
     static void onRetryClick(FragSpotifyLoginFailed fragment, View view) {
          // A fresh instance on each retry. Copying fromEzlink keeps the ready page's back
          // behaviour the same as the flow that led here.
          FragSpotifyReadyInfo readyInfo = new FragSpotifyReadyInfo();
          readyInfo.setDataInfo(fragment.dataInfo);
          readyInfo.setFromEzlink(fragment.isFromEzlink());
          // When the host is a LinkDeviceAddActivity, that activity swaps the fragment itself. Any
          // other host has the fragment placed into R.id.vcontent through FragmentHelper.
          if (fragment.getActivity() instanceof LinkDeviceAddActivity) {
               ((LinkDeviceAddActivity) fragment.getActivity()).replaceFragment(readyInfo, false);
          } else {
               FragmentHelper.replaceFragment(fragment.getActivity(), R.id.vcontent, readyInfo, false);
          }
     }

     // Handles a click on the cancel button: offers a pending software update, else closes the page.
     static void onCancelClick(FragSpotifyLoginFailed fragment, View view) {
          // The update check uses the global tempDevice rather than dataInfo.deviceItem. Its
          // devInfoExt is dereferenced whenever the device is non-null.
          DeviceItem device = WAApplication.instance.tempDevice;
          // All three conditions must hold. For example, a flag of 1 with fromEzlink false skips
          // the update tip and finishes the activity.
          if (device != null && device.devInfoExt.getVerUpdateFlag() == 1 && fragment.isFromEzlink()) {
               FragSoftwareUpdateTip updateTip = new FragSoftwareUpdateTip();
               updateTip.setDataInfo(fragment.dataInfo);
               if (fragment.getActivity() instanceof LinkDeviceAddActivity) {
                    ((LinkDeviceAddActivity) fragment.getActivity()).replaceFragment(updateTip, false);
               } else {
                    FragmentHelper.replaceFragment(fragment.getActivity(), R.id.vcontent, updateTip, false);
               }
          } else if (fragment.getActivity() != null) {
               fragment.getActivity().finish();
          }
     }
     
     
     public void applyTheme() {
          applyThemeColors();
     }


     private void applyThemeColors() {

          // This class does not extend FragSpotifyBase, so the skin is applied here rather than in
          // onViewCreated.
          applySkin(rootView);

          if (messageView != null) {
               messageView.setTextColor(ThemeColors.contentTextColor);
          }

          retryButton.setBackground( SkinHelper.getButtonBackground() );
          retryButton.setTextColor( ThemeColors.buttonTextColor );

          cancelButton.setBackground( SkinHelper.getButtonBackground() );
          cancelButton.setTextColor( ThemeColors.buttonTextColor );

     }

}
