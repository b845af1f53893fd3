/*
 * Waits for a freshly configured speaker to reappear on the network, then moves the setup flow on.
 * onCreate starts a Timer that fires every 2 seconds and asks the main service to search again. On
 * each tick it looks the device up in the registry by uuid. It stops once a device is found whose
 * IP equals the one set through setIp, storing that device as the activity's selected device and
 * opening the success step. After 40 seconds without a match it opens the retry step instead.
 * setUuid and setIp must be called before onCreate, because the first tick runs immediately and
 * reads uuid. The view itself only plays a looping waiting animation.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FragFabriqEasyLinkDeviceStatus
      extends com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase {
   private String ipAddress;
   private String uuid;

   public FragFabriqEasyLinkDeviceStatus() {
   }

   public void setIp(String ip) {
      this.ipAddress = ip;
   }

   public void setUuid(String uuid) {
      this.uuid = uuid;
   }

   private View rootView = null;
   private ImageView connectingImage = null;

   private Handler handler = new Handler();

   @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      long startTime = System.currentTimeMillis();
      Timer timer = new Timer();
      // poll every 2 s until the device shows up with the expected IP, give up after 40 s
      timer.scheduleAtFixedRate(new TimerTask() {
         @Override public void run() {
            // The elapsed time is measured from onCreate; 40 * 1000 ms gives a 40-second limit,
            // about 20 ticks at the 2-second period.
            if (System.currentTimeMillis() - startTime > (40 * 1000)) {
               timer.cancel();
               goToRetryStep();
            } else {
               String findUuid = uuid;
               // Registry keys carry the "uuid:" prefix, so "abc" is looked up as "uuid:abc",
               // while a value that already contains it is used as is.
               if (!uuid.contains("uuid:")) {
                  findUuid = "uuid:" + uuid;
               }
               DeviceItem device = DeviceRegistry.getInstance().findDevice(findUuid);
               // A device found with a different IP does not count; polling continues until the IP
               // matches or time runs out.
               if (device != null && device.IP.equals(ipAddress)) {
                  timer.cancel();
                  WAApplication.instance.showLoading(getActivity(), false, null);
                  onDeviceFound(device);
               }
               WAApplication.instance.mainService.search();
            }
         }
      }, 0, 2000);
   }

   private void onDeviceFound(DeviceItem foundDevice) {
      LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
      if (activity == null) {
         return;
      }
      activity.setSelectedDevice(foundDevice);
      goToSuccessStep();
   }

   private void goToSuccessStep() {
      // TimerTask runs on the timer's thread, so step changes are posted to the handler created
      // with the fragment to switch screens on that thread.
      handler.post(new Runnable() {
         @Override public void run() {
            LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
            if (activity != null) {
               activity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS);
            }
         }
      });
   }

   private void goToRetryStep() {
      handler.post(new Runnable() {
         @Override public void run() {
            LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
            if (activity != null) {
               activity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
            }
         }
      });
   }

   @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      if (rootView == null) {
         rootView = inflater.inflate(R.layout.frag_link_config_network, null);
      } else {
         ViewGroup parent = (ViewGroup) rootView.getParent();
         if (parent != null)
            parent.removeView(rootView);
      }

      initView();
      bindEvents();
      updateViews();

      return rootView;
   }

   public void initView() {
      connectingImage = (ImageView) rootView.findViewById(R.id.connect_wating);
      // The shared header's previous, next and title controls are hidden, so this step cannot be
      // left by hand.
      showPrevButton(rootView, false);
      showNextButton(rootView, false);
      showTitleBar(rootView, false);
   }

   public void bindEvents() {

   }

   public void updateViews() {
      if (connectingImage != null) {
         // The layout's background for this image must be an AnimationDrawable; setOneShot(false)
         // makes it loop until the screen changes.
         AnimationDrawable drawable_wait = ((AnimationDrawable) connectingImage.getBackground());
         drawable_wait.setOneShot(false);
         drawable_wait.start();
      }

   }

}
