/*
 * Shows the speaker-naming step after a successful link and sends the chosen name to the device.
 * initView fills the edit box with the selected device's name, or its SSID when the name is blank.
 * It also builds the suggestion list: the temporary device's current name first, then the default
 * names not already taken. Typing or picking from the list keeps the adapter's highlighted name in
 * step with the edit box through messageHandler. On Continue, a name used by another known device
 * is refused. Otherwise submitName renames the temporary device directly or through its router,
 * retries failures against the shared retryCount, and moves on to the Alexa step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.SlaveDeviceActions;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.adapter.DeviceNameAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class FragFabriqEasyLinkConnectSuccess extends FragEasyLinkBackBase {

   /**
    * Kept across onCreateView calls, so later calls reuse the same inflated view instead of
    * inflating again.
    */
   private View rootView = null;
   private ImageView vimg1, vimg2, vline;
   private EditText vedit1;
   private ListView vlist;
   private Button vbtn1, veasy_link_prev;
   View easy_link_fabriq_step_btm;
   private Resources resources = null;
   private TextView vtxt_title = null;
   private TextView vtxt1, vtxt21, vtxt22;
   String[] defaultNames;
   private DeviceNameAdapter adapter = null;

   @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      if (rootView == null) {
         rootView = inflater.inflate(R.layout.frag_fabriq_link_connect_success, null);
      } else {
         // A reused view may still be attached to the previous container, and adding a view that
         // already has a parent throws, so it is detached first.
         ViewGroup parent = (ViewGroup) rootView.getParent();
         if (parent != null)
            parent.removeView(rootView);
      }

      // These run on every onCreateView, so the adapter, list and listeners are rebuilt each time
      // the view is shown.
      initView();
      bindEvents();
      updateViews();

      return rootView;
   }

   @Override public void onResume() {
      super.onResume();

   }

   public void initView() {
      resources = WAApplication.instance.getResources();

      vimg1 = (ImageView) rootView.findViewById(R.id.vimg1);
      vimg2 = (ImageView) rootView.findViewById(R.id.vimg2);
      vline = (ImageView) rootView.findViewById(R.id.vline);

      vtxt1 = (TextView) rootView.findViewById(R.id.vtxt1);
      vtxt21 = (TextView) rootView.findViewById(R.id.vtxt21);
      vtxt22 = (TextView) rootView.findViewById(R.id.vtxt22);

      vedit1 = (EditText) rootView.findViewById(R.id.vedit1);
      vlist = (ListView) rootView.findViewById(R.id.vlist);
      vbtn1 = (Button) rootView.findViewById(R.id.vbtn1);

      veasy_link_prev = (Button) rootView.findViewById(R.id.veasy_link_prev);
      vtxt_title = (TextView) rootView.findViewById(R.id.vtxt_title);

      // The back button is hidden but stays in the layout and keeps its click listener.
      veasy_link_prev.setVisibility(View.INVISIBLE);
      easy_link_fabriq_step_btm = rootView.findViewById(R.id.easy_link_fabriq_step_btm);

      vtxt1.setText(SkinHelper.lookupString("CONNECTION SUCCESSFUL"));
      vtxt21.setText(SkinHelper.lookupString("Choose a name for your speaker:"));
      vtxt22.setText(SkinHelper.lookupString("Or choose from the list below:"));

      vtxt_title.setText(SkinHelper.formatTitle(SkinHelper.lookupString("adddevice_setup") ));
      vbtn1.setText(SkinHelper.lookupString("adddevice_Continue").toUpperCase());


      DeviceItem item = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
      if (item != null) {
         // Falls back to the SSID when the stored name is blank, and puts the cursor at the end so
         // typing appends to the name.
         String sDevName = StringUtils.isBlank(item.Name) ? item.ssidName : item.Name;
         vedit1.setText(sDevName);
         vedit1.setSelection(sDevName.length());
         currentName = sDevName;
      }

      // The array holds lookup keys, not display text; each entry goes through lookupString before
      // it is compared or listed.
      defaultNames = SkinHelper.getStringArray("devicemanage_devicerename_list_002");
      adapter = new DeviceNameAdapter(getActivity());
      // Both sets start with at most the temporary device's current name, so only that name counts
      // as already in use when filtering the defaults.
      Set<String> devNames = new HashSet<String>(20);
      Set<String> prearray = new TreeSet<String>();
      if (WAApplication.instance.tempDevice != null) {
         prearray.add(WAApplication.instance.tempDevice.Name);
         devNames.add(WAApplication.instance.tempDevice.Name);
      }

      Vector<String> finalarray = new Vector<String>(20);
      finalarray.addAll(devNames);
      // A null comparator means natural String order; with at most one element here, this mainly
      // fixes the order before defaults are appended.
      Collections.sort(finalarray, null);

      // default names that are not already in use
      List<String> arrayList = new ArrayList<String>();
      boolean show = false;
      // Example: temp device "Kitchen", defaults "Kitchen" and "Bedroom" gives finalarray
      // ["Kitchen", "Bedroom"], with the duplicate default dropped.
      for (int i = 0; i < defaultNames.length; i++) {
         show = false;
         for (String name : devNames) {
            if (name.equals(SkinHelper.lookupString(defaultNames[i]))) {
               show = true;
               break;
            }
         }

         if (!show) {
            String toadd = SkinHelper.lookupString(defaultNames[i]);
            arrayList.add(toadd);
         }
      }

      //arraylist sort
      Collections.sort(arrayList, new Comparator<String>() {
         // Plain String.compareTo, so the order is case-sensitive and uppercase sorts before
         // lowercase ("Zoo" before "attic").
         @Override public int compare(String s, String t) {
            return compareStrings(s, t);
         }

         public int compareStrings(String s1, String s2) {
            return s1.compareTo(s2);
         }
      });

      finalarray.addAll(arrayList);

      // After the list is built, every default name is added so that checkStates below has an
      // unchecked entry for each listed name.
      for (int i = 0; i < defaultNames.length; i++) {
         devNames.add(SkinHelper.lookupString(defaultNames[i]));
      }

      List<String> pre = new ArrayList<String>();
      Map<String, Boolean> checkStates = new HashMap<String, Boolean>();
      pre.addAll(prearray);

      for (String index : devNames) {
         checkStates.put(index, false);
      }

      adapter.setItems(finalarray);
      adapter.setCheckedStates(checkStates);
      // The temporary device's name is passed again as an extra item so the adapter can tell it
      // apart from the default names.
      adapter.setExtraItems(pre);
      // The highlighted entry is whatever the edit box holds after pre-filling, so a matching list
      // row starts selected.
      adapter.setSelectedName(vedit1.getText().toString());

      adapter.setListener(nameSelectListener);
      vlist.setAdapter(adapter);
   }

   public void bindEvents() {

      // Each keystroke only posts message 10; the adapter refresh happens in messageHandler, after
      // the edit box has changed.
      vedit1.addTextChangedListener(new TextWatcher() {
         @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

         }

         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            messageHandler.sendEmptyMessage(10);
         }

         @Override public void afterTextChanged(Editable editable) {

         }
      });

      veasy_link_prev.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(
                  LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADD_STEP2, true);
         }
      });

      // Reads the edit box at click time, so typed text overrides an earlier list pick.
      vbtn1.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            currentName = vedit1.getText().toString();

            if (isNameTaken(currentName)) {
               WAApplication.instance.showToast(getActivity(), true,
                     SkinHelper.lookupString("Please Refresh,This Name Has Been Used"));
            } else submitName(currentName);
         }
      });
   }

   /**
    * Written by the pre-fill, by list selection and by the Continue click; the click value is the
    * one submitted.
    */
   private String currentName = null;
   /**
    * Copying the picked name into the edit box fires the TextWatcher, which highlights the same
    * row in the adapter.
    */
   DeviceNameAdapter.SelectionListener nameSelectListener =
         new DeviceNameAdapter.SelectionListener() {
            @Override
            public void onItemSelected(int position, String devName) {
               currentName = devName;
               vedit1.setText(currentName);
               vedit1.setSelection(currentName.length());
            }
         };

   /**
    * The no-argument Handler binds to the looper of the thread that builds the fragment, so
    * adapter updates run on that thread; only message 10 is acted on.
    */
   private Handler messageHandler = new Handler() {

      @Override public void handleMessage(android.os.Message msg) {
         super.handleMessage(msg);
         if (msg.what == 10) {
            if (adapter != null) {
               adapter.setSelectedName(vedit1.getText().toString());
               adapter.notifyDataSetChanged();
            }
         }
      }
   };


   /**
    * An empty name or a null item leaves everything unchanged. Otherwise the local copy is renamed
    * and stored under its uuid, and every member of the device's group gets the new
    * RouterAlias.
    */
   private void saveDeviceName(String deviceName, DeviceItem deviceItem) {

      if (deviceName.equals("") || deviceItem == null) {
         return;
      }

      deviceItem.Name = deviceName;

      // The registry entry for this uuid is replaced by this object, so later lookups by uuid see
      // the new name.
      DeviceRegistry.itemsByUuid.put(deviceItem.uuid, deviceItem);

      List<DeviceItem> devItemList =
            DeviceGroupManager.getInstance().getDevicesByRouter(deviceItem.uuid);
      for (int index = 0; index < devItemList.size(); index++) {
         DeviceItem deviceItem1 = devItemList.get(index);
         deviceItem1.RouterAlias = deviceName;
      }
   }

   private void submitName(String newname) {
      // A blank name clears the box and sends nothing, so no loading overlay appears.
      if (StringUtils.isBlank(newname)) {
         vedit1.setText("");
         return;
      }

      // The name goes to the application's temporary device, not to the activity's selected device
      // used for the pre-fill.
      final DeviceItem device = WAApplication.instance.tempDevice;
      if (device != null) {
         WAApplication.instance.showLoading(getActivity(), true,
               SkinHelper.lookupString("adddevice_Please_wait"));

         // Whatever the rename outcome, the loading overlay is hidden after 15 seconds.
         Handler h = new Handler();
         h.postDelayed(new Runnable() {
            @Override public void run() {
               WAApplication.instance.showLoading(getActivity(), false, null);
            }
         }, 15000);

         AppLogger.log("SETUP-UI", "pendSlave: " + device.pendSlave);

         // Only "slave" and "master" lead to a rename; any other value leaves the overlay up until
         // the 15-second timer hides it.
         if (device.pendSlave.
               equals("slave")) {

            // When the app is offline, even a slave is renamed by sending the command to it
            // directly.
            if (!WAApplication.instance.isOnline) {
               renameDevice(device, newname);
               return;
            }

            // A router rename needs the slave known to the group manager and its Router uuid found
            // in the registry; otherwise nothing is sent.
            if (DeviceGroupManager.getInstance().getDevice(device.uuid) != null) {
               DeviceItem router = DeviceRegistry.getInstance()
                     .findDevice(device.Router);
               if (router != null) {
                  renameViaRouter(router, device, newname);
               }
            }
         } else if (device.pendSlave.equals("master")) {
            renameDevice(device, newname);
         }
      }
   }

   /**
    * Failures call this method again. With retryCount starting at 0, four failed sends raise it to
    * 4, which exceeds maxRetries (3), and the flow moves on without saving the name.
    */
   private void renameViaRouter(final DeviceItem router, final DeviceItem slave,
         final String newname) {

      if (retryCount > maxRetries) {
         WAApplication.instance.showLoading(getActivity(), false, null);
         goToLinkAlexa();
         return;
      }

      SlaveDeviceActions.setSlaveDeviceName(router, slave, newname, new EmptyResultCallback() {
         @Override public void onSuccess(Object result) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // Navigation happens before the local save, so the next step can open before
            // saveDeviceName updates the registry and group aliases.
            goToLinkAlexa();

            saveDeviceName(newname, slave);
         }

         @Override public void onFailure(Exception ex) {
            retryCount = retryCount + 1;
            renameViaRouter(router, slave, newname);
         }
      });
   }

   private void renameDevice(final DeviceItem dev, final String newname) {

      // A name equal to the current name or SSID needs no command, so the flow moves straight to
      // the Alexa step.
      if (newname.equals(dev.Name) || newname.equals(dev.ssidName)) {
         WAApplication.instance.showLoading(getActivity(), false, null);
         goToLinkAlexa();

         return;
      }

      // Same retry rule as renameViaRouter, and it uses the same counter, so failures on either
      // path count toward one limit.
      if (retryCount > maxRetries) {
         WAApplication.instance.showLoading(getActivity(), false, null);
         goToLinkAlexa();
         return;
      }

      SlaveDeviceActions.sendEncodedCommand(dev, newname, new EmptyResultCallback() {
         @Override public void onSuccess(Object result) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            goToLinkAlexa();

            saveDeviceName(newname, dev);
         }

         @Override public void onFailure(Exception ex) {
            retryCount = retryCount + 1;
            renameDevice(dev, newname);
         }
      });
   }

   private void goToLinkAlexa() {
      ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(
            LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_1, true);
   }

   /**
    * Not reset anywhere here, so the count carries over between submits made on this fragment
    * instance.
    */
   private int retryCount = 0;
   private final int maxRetries = 3;

   /**
    * Returns true only when another device (different uuid from the selected one) in the registry
    * or the group manager has the same name ignoring case. For example, "kitchen" matches
    * "Kitchen". A null name or no selected device returns false.
    */
   public boolean isNameTaken(String devName) {
      boolean ret = false;

      if (devName == null) {
         return ret;
      }

      List<DeviceItem> devices = DeviceRegistry.getInstance().getAllDevices();
      DeviceItem[] groupDevices =
            DeviceGroupManager.getInstance().getAllDevices().toArray(new DeviceItem[0]);

      // exclude current selected device
      DeviceItem selDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
      if (selDevice == null) {
         return ret;
      }

      // check list of devices
      for (int ii = 0; ii < devices.size(); ii++) {
         // An exception from one entry, such as a null uuid or Name, only skips that entry.
         try {
            DeviceItem dItem = devices.get(ii);
            if (!dItem.uuid.equals(selDevice.uuid)) {
               if (dItem != null && dItem.Name.length() > 0) {
                  if (devName.equalsIgnoreCase(dItem.Name)) {
                     return true;
                  }
               }
            }
         } catch (Exception e) {
         }
      }

      // check list of group devices
      for (int ii = 0; ii < groupDevices.length; ii++) {
         try {
            DeviceItem dItem = groupDevices[ii];
            if (!dItem.uuid.equals(selDevice.uuid)) {
               if (dItem != null && dItem.Name.length() > 0) {
                  if (devName.equalsIgnoreCase(dItem.Name)) {
                     return true;
                  }
               }
            }
         } catch (Exception e) {
         }
      }

      return ret;
   }

   public void updateViews() {
      applySkin();
   }

   private void applySkin() {
      // Each skin image falls back to a transparent background when the named drawable is missing.
      Drawable vimgBack = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_005");

      if (vimgBack != null) {
         vimg1.setBackgroundDrawable(vimgBack);
      } else {
         vimg1.setBackgroundColor(resources.getColor(R.color.transparent));
      }

      Drawable vimg2Draw = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_fabriq_001");

      if (vimg2Draw != null) {
         vimg2.setImageDrawable(vimg2Draw);
      } else {
         vimg2.setBackgroundColor(resources.getColor(R.color.transparent));
      }
      Drawable vlineDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_fabriq_002");

      if (vlineDrawable != null) {
         // The divider image is tinted gray before use; if tinting returns null, the view keeps
         // its current background.
         vlineDrawable = SkinHelper.tintDrawable(WAApplication.instance, vlineDrawable, R.color.gray);
         if (vlineDrawable != null) vline.setBackground(vlineDrawable);
      } else {
         vline.setBackgroundColor(resources.getColor(R.color.transparent));
      }


      Drawable bd = SkinHelper.mutateDrawable(resources.getDrawable( R.drawable.alexa_button8 ));
      // The Continue button background is tinted with the theme's normal and pressed colours;
      // without a colour list it keeps the untinted mutated drawable.
      ColorStateList bdColors = SkinHelper.createPressedColorList(config.ThemeColors.buttonNormalColor, config.ThemeColors.buttonPressedColor);
      if (bdColors != null) bd = SkinHelper.tintDrawableWithList(bd, bdColors);

      if (bd != null && vbtn1 != null) {
         vbtn1.setBackgroundDrawable(bd);
      }


      Drawable drawable = WAApplication.instance.getResources()
            .getDrawable(R.drawable.select_icon_menu_back);
      if (drawable != null) {
         // setCompoundDrawables draws nothing unless bounds are set, so the back arrow gets its
         // minimum size as bounds.
         drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
         veasy_link_prev.setCompoundDrawables(drawable, null, null, null);
      }


      easy_link_fabriq_step_btm.setBackgroundColor(config.ThemeColors.footerBackgroundColor);
   }

}
