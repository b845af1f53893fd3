/*
 * Builds a side menu for a music content pager with two parts: a grid of content sources and a
 * list of device input sources. Both are filled from the menu-item list that MenuSlideManager
 * delivers to this Observer. The fragment registers for updates in onCreate and unregisters in
 * onDestroy. Menu messages are posted to the main-thread Handler, reduced to one item per type,
 * split by slide group and bound to the two adapters. A tap goes through onMenuItemSelected, which
 * does one of three things: shows a local fragment in R.id.vfrag, starts an asynchronous account
 * check whose callback picks a login or main fragment, or sends an input-switch command to the
 * selected device. selectedIndex holds the grid highlight across adapter rebuilds.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.deezer.DeezerManager;
import com.galsaza.action.deezer.DeezerUserStore;
import com.galsaza.action.douban.DoubanLoginManager;
import com.galsaza.action.douban.DoubanSessionManager;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.action.iheartradio.NIHeartRadioService;
import com.galsaza.action.log.AppLog;
import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.action.pandora.PandoraManager;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.action.qobuz.QobuzLocalStore;
import com.galsaza.action.rhapsody.AccountProvider;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.action.rhapsody.ServiceUrls;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.AudioProMenuAdapter;
import com.galsaza.adapter.PlmSwitchModeAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyAdapterConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.model.flags.Capability;
import com.galsaza.model.flags.CapabilityUtil;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.service.DlnaService;
import com.galsaza.view.pagesdevcenter.AddMoreServicesActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonLogout;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonVoice;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerBase;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerLogin;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerMainContent;
import com.galsaza.view.pagesmsccontent.favorites.FragTabFavorite;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicHistory;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyMusicBar;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMainSearch;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragPrivateMainContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabIndexPage;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.IHeartItemInfo;
import com.galsaza.view.pagesmsccontent.pandora.FragTabPandoraContent;
import com.galsaza.view.pagesmsccontent.pandora.FragTabPandoraLogin;
import com.galsaza.view.pagesmsccontent.qingtingfm.FragQingTingFMMain;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzLogin;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzMainContent;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanAppChls;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanLogin;
import com.galsaza.view.pagesmsccontent.radiotune.FragTabRadioTuneMain;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyBase;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyLogin;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyMainContent;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalInit;
import com.galsaza.view.pagesmsccontent.vtuner.FragTabVTunerMain;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewMain;
import com.galsaza.alexa.AlexaCallback;
import com.galsaza.alexa.AlexaManager;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

/**
 * Observer of MenuSlideManager and, when enabled, of AlbumInfoObservable. update() receives their
 * messages and turns them into UI work on the handler.
 */
public class FragMenuContentAudioproLT extends RUDY_BaseFragment implements Observer {
   /**
    * Cached across onCreateView calls so the inflated hierarchy and its adapters survive when the
    * fragment's view is recreated.
    */
   View rootView;

   ListView menuListView;
   GridView menuGridView;
   Button localSetButton;
   TextView internetTipView;
   TextView selectTipView;

   /**
    * Holds the last list produced by dedupeMenuItems. populateMenus reads this field rather than
    * its own argument, so a fresh list must pass through dedupeMenuItems before populateMenus is
    * called.
    */
   List<MenuSlideItem> menuItems;
   AudioProMenuAdapter gridAdapter;
   PlmSwitchModeAdapter listAdapter;

   PandoraManager pandoraManager;
   private DoubanLoginManager doubanManager = null;

   Activity activity;

   /**
    * Created when the fragment is constructed, so it posts to that thread's looper. Every UI
    * change triggered by callbacks and timeouts is routed through it.
    */
   Handler handler = new Handler();
   Runnable hideLoadingTask = null;
   /**
    * Grid position to highlight; -1 means no highlight. Reset to -1 when a new menu arrives or the
    * device UUID changes.
    */
   int selectedIndex = -1;
   
   Resources resources = null;
   
   /**
    * Returns the activity stored in onAttach cast to FragmentActivity. It is null before the first
    * onAttach, and the cast throws ClassCastException if the host is any other activity type.
    */
   public FragmentActivity getHostActivity()
   {
      FragmentActivity hostActivity = (FragmentActivity) activity;
      return hostActivity;
   }

   // For initialization
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Must be paired with deleteObserver in onDestroy. Otherwise the manager keeps calling
      // update() on a destroyed fragment.
      MenuSlideManager.getInstance().addObserver(this);

      // onDestroy checks the same flag before removing, so registration and removal only match
      // while the flag keeps its value between the two calls.
      if (AppConfig.albumInfoEnabled) {
         AlbumInfoObservable.getInstance().addObserver(this);
      }
      pandoraManager = new PandoraManager();
      doubanManager = new DoubanLoginManager();
      // Switches the pager to its centre page and hides the menu, but only when the host is a
      // MusicContentPagersActivity. Callers post it with zero delay, so it runs after the current
      // message finishes rather than in the middle of navigation.
      hideLoadingTask = new Runnable() {
         @Override
         public void run() {
            if (getHostActivity() instanceof MusicContentPagersActivity) {
               ((MusicContentPagersActivity) getHostActivity()).showCenterPage(true);
               ((MusicContentPagersActivity) getHostActivity()).showCtMenu(false);
            }
         }
      };
   }

   // For final cleanup
   @Override
   public void onDestroy() {
      super.onDestroy();

      MenuSlideManager.getInstance().deleteObserver(this);

      if (AppConfig.albumInfoEnabled) {
         AlbumInfoObservable.getInstance().deleteObserver(this);
      }
   }

   // ************************************************************************
   // *** Fragment Initialization
   // ************************************************************************

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // Kept for getHostActivity. This field is not cleared on detach, so it can refer to an
      // activity the fragment has already left.
      this.activity = activity;
   }

   // For creating view hierarchy
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      // Inflate the view just like an Activity and then
      // fill its content as necessary
      if (rootView == null) {
    	  // Inflated without a parent. The container receives the view only when onCreateView
    	  // returns it.
    	  rootView = inflater.inflate(R.layout.frag_menu_content_left_audiopro, null);
      } else {
         // A View can have only one parent. A cached root still attached to its old container is
         // removed first so the framework can add it again without an IllegalStateException.
         if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
         }
      }
      // These three run on every onCreateView, including reuse of the cached root. Views are
      // looked up again and the button listener is rebound each time.
      initView();
      bindSlots();
      initUtils();
      
      return rootView;
   }

   // To access the activity's view hierarchy
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // If a deduplicated menu is already held, the adapters are rebuilt from it at once.
      // Otherwise the manager is asked to refresh, and handleMenuMessage builds the menus when a
      // TYPE_SUPPORT_MENU message carries the list.
      if (menuItems != null && menuItems.size()>0) {
    	  populateMenus(menuItems);
      } else {
         MenuSlideManager.getInstance().refreshServices();
      }
   }

   /**
    * 检查某个功能是否关闭
    */
   public boolean isServiceAvailable(int support) {
      DeviceItem deviceItem = WAApplication.instance.selectedDevice;
      if (deviceItem != null) {
         int stream = deviceItem.devStatus.streams;
         int plmSupport = deviceItem.devStatus.plm_support;
         int capability = deviceItem.devStatus.capability;
         // streamAll equal to -1 marks it as absent, and the older streams field is used instead.
         // For example, streamAll = -1 with streams = 5 builds Capability(capability, plmSupport,
         // 5).
         if (deviceItem.devStatus.streamAll != -1) {
            Capability cap = new Capability(capability, plmSupport, deviceItem.devStatus.streamAll);
            return CapabilityUtil.hasExtFeature(cap, support);
         } else {
            Capability cap = new Capability(capability, plmSupport, stream);
            return CapabilityUtil.hasExtFeature(cap, support);
         }
      }
      // With no device selected, every feature counts as available, so menu taps are not blocked
      // before a device is chosen.
      return true;
   }

   /**
    * Routes a tap by item.type, which must be non-null because equals is called on it. Local pages
    * set newFrag and fall through to the shared navigation block. Account-based services start
    * their own asynchronous flow and return. Input-source types, which leave newFrag null, send a
    * switch command to the device.
    */
   private void onMenuItemSelected(int pos, final ListView parent, MenuSlideItem item) {
      FragTabBackBase newFrag = null;

      final String type = item.type;
      // This branch does no capability check and does not set the selection here. startAmazonAlexa
      // sets the highlight only inside its callbacks.
      if (type.equals("Amazon")) {
         startAmazonAlexa(item, pos);
         return;
      } else if (type.equals("favorite")) {
         // 收藏界面
         newFrag = new FragTabFavorite();
      } else if (type.equals("music")) {
         // 音乐库界面
         newFrag = new FragTabMyMusicBar();
      } else if (type.equals("recentPlay")) {
         // 最近播放音乐列表
         newFrag = new FragTabMusicHistory();
         // The title comes from the skin string table, so it follows the installed skin's
         // language.
         String title = SkinHelper.lookupString("mymusic_Recently_Played");
         ((FragTabMusicHistory)newFrag).setTitleText(title);
         ((FragTabMusicHistory)newFrag).setFromPager(true);
      } else if (type.equals("search")) {
         // Search for local device songs
         newFrag = new FragNormalLocalPhoneMusicMainSearch();
         ((FragNormalLocalPhoneMusicMainSearch)newFrag).setFromPager(true);
      } else if (type.equals("douban")) {
    	 // Each service branch passes its own feature id. When the device lacks the feature, a
    	 // toast is shown and the method returns before the highlight or any page changes.
    	 if (!isServiceAvailable(11)) {
    		showFirmwareOutdatedToast();
    		return;
    	 }
         // The highlight is set before the login check starts, so the grid marks the tapped item
         // while the asynchronous result is pending.
         setSelectedIndex(pos);
         startDoubanLogin();
         return;

      } else if (type.equals("pandora")) {
         if (!isServiceAvailable(21)) {
            showFirmwareOutdatedToast();
            return;
         }
         setSelectedIndex(pos);
         this.startPandoraLogin();
         return;

      } else if (type.equals("TuneIn")) {
         if (!isServiceAvailable(16)) {
        	 showFirmwareOutdatedToast();
                return;
         }
         newFrag = new FragTabRadioTuneMain();
      } else if (type.equals("Ximalaya")) {
                if (!isServiceAvailable(15)) {
                       showFirmwareOutdatedToast();
                       return;
        }
         // Build.VERSION.SDK is a string, and it is parsed to an int here. Below API 14 the tap is
         // ignored with no toast.
         if (Integer.parseInt("" + Build.VERSION.SDK) < 14) {
               return;
            }
            newFrag = new FragTabXmlyNewMain();
      } else if (type.equals("spotify")) {
         if (!isServiceAvailable(22)) {
               showFirmwareOutdatedToast();
               return;
            }
         // openSpotifyInstructions needs an attached activity to start the container activity.
         // Without one, the tap does nothing and the highlight is left unchanged.
         if (getActivity() == null) {
               return;
            }
         setSelectedIndex(pos);
         openSpotifyInstructions();
         return;
      } else if (type.equals("light_ctrl")) {
         // This type is accepted but has no action.
         return;
      } else if (type.equals("IHeartRadio")) {
         if (!isServiceAvailable(17)) {
               showFirmwareOutdatedToast();
               return;
           }
        startIHeartRadio(pos);
        return;
      } else if (type.equals("Qingtingfm")) {
         if (!isServiceAvailable(14)) {
            showFirmwareOutdatedToast();
            return;
             }
         newFrag = new FragQingTingFMMain();
      } else if (type.equals("tfcard")) {
      } else if (type.equals("downloaded")) {
      } else if (type.equals("QQPlayer")) {
    	  if(!isServiceAvailable(3)){
  			showFirmwareOutdatedToast();
    		return;
    	  }
         // Looks up the launch intent of the external music package named below. A null result
         // means the package has no launcher entry on this phone, and a skin-localised toast is
         // shown instead.
         PackageManager packageManager = WAApplication.instance
               .getApplicationContext().getPackageManager();
         Intent launchIntent = new Intent();
         launchIntent = packageManager
               .getLaunchIntentForPackage("com.tencent.qqmusic");
         if (launchIntent != null) {
            startActivity(launchIntent);
         } else {
            WAApplication.instance
                  .showToast(
                        getActivity(),
                        true,
                        SkinHelper
                              .lookupString("content_Find_no_QQMusic__would_like_to_download_"));
         }
         return;
      } else if (type.equals("TiDal")) {
         if (!isServiceAvailable(18)) {
        	 showFirmwareOutdatedToast();
 			return;
         }
         newFrag = new FragTidalInit();
         // A static flag on FragTidalInit is set before the fragment is shown, so the new instance
         // reads it when it starts.
         FragTidalInit.isReturningFromLogin = true;
      } else if (type.equals("add_musice_service")) {
         // Opens the same add-services screen as the localSetButton listener.
         getActivity().startActivity(
               new Intent(getActivity(), AddMoreServicesActivity.class));
         return;
      } else if (type.equals("vTuner")) {
         newFrag = new FragTabVTunerMain();
      } else if (type.equals("Rhapsody")) {
    	 
          if (!isServiceAvailable(23)) {
             showFirmwareOutdatedToast();
     		 return;
          } 
          // These static values are read by the fragments and adapters that startRhapsody later
          // opens. They must be set before the call, and this branch clears apiKey and turns the
          // mode on.
          ServiceUrls.apiKey = "";
          FragRhapsodyBase.setRhapsodyMode(true);
          RhapsodyAdapterConfig.setRhapsodyMode(true);
          startRhapsody(pos, "Rhapsody");
          return;
          
      } else if (item.equals("Aldi Life Muisk")) {
    	  if (!isServiceAvailable(31)) {
          }
         // Appends a catalog query parameter and turns the mode off. The service name passed to
         // startRhapsody selects the account on the device.
         ServiceUrls.apiKey = "&catalog=DE_ALDI_BOLT";
         FragRhapsodyBase.setRhapsodyMode(false);
         RhapsodyAdapterConfig.setRhapsodyMode(false);
         startRhapsody(pos,"AldiLife");
         return;
      } else if (type.equals("deezer")) {
          if (!isServiceAvailable(28)) {
             showFirmwareOutdatedToast();
     		 return;
          } 
          startDeezer(pos);
          return;
      
      } else if (type.equals("Qobuz")) {
         if (!isServiceAvailable(27)) { 
            showFirmwareOutdatedToast();
  	        return;
         }
         startQobuz(pos);
         return;
          
      } else if (type.equals("deezer") || type.equals("Rhapsody")) {
         WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("To be released soon"));
         return;
      }
      
      // Shared navigation for local pages. The highlight moves, the menu hides, and the new
      // fragment replaces everything currently shown in R.id.vfrag.
      if (newFrag != null) {
         setSelectedIndex(pos);
         // A zero delay queues the menu-hiding task behind the current message, so it runs after
         // the fragment transaction below has been issued.
         handler.postDelayed(hideLoadingTask, 0);

         // Resetting the navigator, clearing its fragments and popping the whole back stack means
         // the new page does not stack on top of another source's pages.
         FragmentNavigator.reset();
         FragmentNavigator.clearFragments(getActivity());
         FragmentNavigator.popAllBackStack(getActivity());

         // Also clears the pager activity's own back stack.
         dismissPagerLoading();
         if (getHostActivity() != null) {
            // The fragment is shown only when the host layout contains the R.id.vfrag container.
            // Otherwise the tap only changes the highlight.
            if (getHostActivity().findViewById(R.id.vfrag) != null) {
               FragmentNavigator.showFragment(getHostActivity(), R.id.vfrag, newFrag, false);
            }
         }

         // Going to a page that is not tied to these services turns off the shared Alexa mode in
         // FragMenuContentCT.
         if (!type.equals("IHeartRadio") && !type.equals("Rhapsody") && !type.equals("Amazon")) {
            FragMenuContentCT.setAlexaMode(false);
         }

      } else {
         // Input-source items produce no fragment. They act on the currently selected device, and
         // with no device selected they do nothing.
         DeviceItem deviceItem = WAApplication.instance.selectedDevice;
         if (deviceItem != null) {
            String playmedium = null;
            // A separator row leaves playmedium null, so no command is sent and the list is not
            // redrawn.
            if (type.equals("plm_sperator")) {

            } else if (type.equals("plm_line-in")) {
               playmedium = "line-in";
               DeviceCommands.sendQuietRequest(deviceItem, "line-in");

            } else if (type.equals("plm_bluetooth")) {
               playmedium = "bluetooth";
               DeviceCommands.sendQuietRequest(deviceItem, "bluetooth");

            } else if (type.equals("plm_udisk")) {
               // If the device already reports local songlist playback, the tap returns without
               // sending a command. Repeated taps on the active USB source are therefore ignored.
               if (deviceItem.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("songlist-local")) {
                  return;
               }
               playmedium = "songlist-local";
               DeviceCommands.sendQuietRequest(deviceItem, "udisk");
               // USB was chosen, so isChecked=true keeps the USB status untouched while the TF
               // status may be rewritten after the delay.
               refreshStorageMode(true, false);

            } else if (type.equals("plm_tfcard")) {
               if (deviceItem.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("songlist-local_tf")) {
                  return;
               }
               playmedium = "songlist-local_tf";
               DeviceCommands.sendQuietRequest(deviceItem, "TFcard");
               refreshStorageMode(false, true);

            } else if (type.equals("plm_rca")) {
               // RCA uses the same storage refresh as the TF card: USB status may be rewritten and
               // TF status kept.
               playmedium = "RCA";
               DeviceCommands.sendQuietRequest(deviceItem, "RCA");
               refreshStorageMode(false, true);

            } else if (type.equals("plm_optical")) {
               playmedium = "optical";
               DeviceCommands.sendQuietRequest(deviceItem, "optical");

            } else if (type.equals("plm_coaxial")) {
               // The stored label and the command differ: "CO_AXIAL" is recorded locally while
               // "co-axial" is sent to the device.
               playmedium = "CO_AXIAL";
               DeviceCommands.sendQuietRequest(deviceItem, "co-axial");

            } else if (type.equals("plm_xlr")) {
               playmedium = "xlr";
               DeviceCommands.sendQuietRequest(deviceItem, "xlr");
            } else if (type.equals("PLM_HDMI")) {
                playmedium = "HDMI";
                DeviceCommands.sendQuietRequest(deviceItem, "HDMI");
             }
            // The device's play medium is updated locally in upper case before any reply arrives,
            // for example "line-in" becomes "LINE-IN". The list adapter is then redrawn to mark
            // the new source at once.
            if (playmedium != null && deviceItem.devInfoExt != null) {
               deviceItem.devInfoExt.setDlnaPlayMediumByLocal(playmedium.toUpperCase());
               this.listAdapter.notifyDataSetChanged();
            }
         }
      }

   }

   /**
    * Waits 1000 ms after a storage switch, then updates the device's tfResult and asks
    * MenuSlideManager to redraw the local-music bars. isChecked=false with usbMode set writes the
    * USB form, and isMounted=false with tfMode set writes the MMC form.
    */
   private void refreshStorageMode(final boolean isChecked, final boolean isMounted) {
      handler.postDelayed(new Runnable() {
         @Override
         public void run() {

            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem != null) {
               if (deviceItem.usbMode && !isChecked) {
                  deviceItem.tfResult = "AXX+USB+FFF";
               }

               // Both checks can apply. When usbMode and tfMode are both true and both flags are
               // false, the MMC value written second is the one kept.
               if (deviceItem.tfMode && !isMounted) {
                  deviceItem.tfResult = "AXX+MMC+FFF";
               }
            }

            // Runs whether or not a device is selected, so the bars are refreshed even when no
            // status was rewritten.
            MenuSlideManager.getInstance().notifyLocMusicBars();
         }
      }, 1000);
   }

   /**
    * Uses the application context, so the toast can be shown even after this fragment has lost its
    * activity.
    */
   public void showFirmwareOutdatedToast() {
	   Toast.makeText(WAApplication.instance.getApplicationContext(), SkinHelper.lookupString("content_Current_version_is_out_of_date__Please_upgrade_your_firmware_"), Toast.LENGTH_SHORT).show();
   }
   
   /**
    * The cast assumes the host is a MusicContentPagersActivity. Any other host throws
    * ClassCastException, whereas hideLoadingTask checks the type first.
    */
   private synchronized void dismissPagerLoading() {
      if (getActivity() != null) {
         ((MusicContentPagersActivity) getActivity()).clearBackStack();
      }
   }

   @Override
   public void initView() {
	  resources = WAApplication.instance.getResources();
	  
	  this.menuListView = (ListView)rootView.findViewById(R.id.vlist);
      this.menuGridView = (GridView)rootView.findViewById(R.id.gview);
      this.localSetButton = (Button)rootView.findViewById(R.id.vset_local);
      this.internetTipView = (TextView)rootView.findViewById(R.id.vmenu_internet);
      this.selectTipView = (TextView)rootView.findViewById(R.id.select_tip);
      // Both tips use skin strings, so their text follows the active skin rather than the layout
      // file.
      this.selectTipView.setText(SkinHelper.lookupString("content_Select_source_on_speaker"));
      this.internetTipView.setText(SkinHelper.lookupString("setting_Please_make_sure_you_are_connected_to_the_internet"));
      
      // The internet tip follows the device's internet state. With no device selected, the
      // visibility defined in the layout is left as it is.
      DeviceItem deviceItem = WAApplication.instance.selectedDevice;
      if (deviceItem != null) {
         if (deviceItem.devStatus.isInternetAccessed()) {
             internetTipView.setVisibility(View.GONE);
         } else {
             internetTipView.setVisibility(View.VISIBLE);
         }
      }
      
   }

   @Override
   public void bindSlots() {
      // The activity is read at click time, so the click assumes the fragment is still attached.
      localSetButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            getActivity().startActivity(
                  new Intent(getActivity(), AddMoreServicesActivity.class));
         }
      });
   }

   @Override
   public void initUtils() {
	  setupPlaceholder();
   }
   
   private void setupPlaceholder() {
   }
   
   /**
    * Pandora
    */
   private void startPandoraLogin() {

      // The menu-hiding task is queued first, and then a loading dialog is shown while
      // pandoraManager checks the stored login.
      handler.postDelayed(hideLoadingTask, 0);

      String content = SkinHelper.lookupString("content_Please_wait");
      WAApplication.instance.showLoading(getHostActivity(), true, content);

	  // Fragment changes inside the callback are posted to handler, so they run on the handler's
	  // thread whichever thread delivers the result.
	  pandoraManager.checkLogin(new DlnaService.PandoraLoginCallback() {
		 @Override
		 public void onLoginResult(final SourceItemPandora sourceItem) {	
			 handler.post(new Runnable() {
                 public void run() {

            		dismissPagerLoading();
                    // On a valid login, the credentials and proxy are saved and the content page
                    // opens. Otherwise the saved session is cleared and the login page opens.
                    if (sourceItem.isLoginOK()) {

                       PandoraLoginSessions.saveLoginInfo(sourceItem.Login_username, sourceItem.Login_password, sourceItem.Http_proxy);
                       FragTabPandoraContent newFrag = new FragTabPandoraContent();
                       // getHostActivity is checked because the callback can arrive after the
                       // fragment has detached.
                       if (newFrag != null && getHostActivity() != null) {
                 		   FragmentNavigator.showFragment(getHostActivity(), R.id.vfrag, newFrag, false);
                       }

                    } else {
                       PandoraLoginSessions.logout();
                       FragTabPandoraLogin newFrag = new FragTabPandoraLogin();
                       if (newFrag != null && getHostActivity() != null) {
                    	   FragmentNavigator.showFragment(getHostActivity(), R.id.vfrag, newFrag, false);
                       }
                    }
                 }
             });

			 // This hide call runs directly in the callback, before the posted navigation
			 // Runnable, so the dialog closes before the new page appears.
			 WAApplication.instance.showLoading(getHostActivity(), false, null);
		 }
		 
		 @Override
		 public void onFailure(Throwable throwable) {
			 // A failed check opens the login page without clearing saved sessions; only the
			 // successful-but-not-logged-in branch calls logout.
			 handler.post(new Runnable() {
                 public void run() {
                	dismissPagerLoading();
                	FragTabPandoraLogin fragPandora = new FragTabPandoraLogin();
                	if (fragPandora != null && getHostActivity() != null) {
               		    FragmentNavigator.showFragment(getHostActivity(), R.id.vfrag, fragPandora, false);
                	}
                 }
             });

			 WAApplication.instance.showLoading(getHostActivity(), false, null);
		 }
      });
   }

   // Douban

   private void startDoubanLogin() {

      // Unlike the other login flow, the pager back stack is cleared before the check starts
      // rather than in its callback.
      dismissPagerLoading();

      handler.postDelayed(hideLoadingTask, 0);

      String content = SkinHelper.lookupString("content_Please_wait");
      WAApplication.instance.showLoading(getHostActivity(), true, content);

      // The login check is tied to the selected device, which is passed in as it is.
      doubanManager.checkLogin(WAApplication.instance.selectedDevice, new DlnaService.DoubanLoginCallback() {

         @Override
         public void onLoginResult(final SourceItemDouban sourceItem) {
            handler.post(new Runnable() {
               public void run() {

                  // On success, the channels page receives the source item so it can use the login
                  // state returned by the device.
                  if (sourceItem.isLoginOK()) {

                     FragTabDoubanAppChls newFrag = new FragTabDoubanAppChls();
                     if (newFrag != null) {
                        newFrag.setSourceItem(sourceItem);
                        FragmentNavigator.showFragment(getHostActivity(), R.id.vfrag, newFrag, false);
                     }

                  } else {
                     FragTabDoubanLogin newFrag = new FragTabDoubanLogin();
                     if (newFrag != null && getActivity() != null) {
                  		FragmentNavigator.showFragment(getActivity(), R.id.vfrag, newFrag, false);
                     }
                  }
               }
            });
            WAApplication.instance.showLoading(getHostActivity(), false, null);
         }

         @Override
         public void onFailure(Throwable throwable) {
            handler.post(new Runnable() {
               public void run() {

                  // On failure, the local session is cleared before the login page is shown, so a
                  // later tap starts without stale session data.
                  DoubanSessionManager.clearSession();

                  FragTabDoubanLogin newFrag = new FragTabDoubanLogin();
                  if (newFrag != null && getActivity() != null) {
                 		FragmentNavigator.showFragment(getActivity(), R.id.vfrag, newFrag, false);
                  }
               }
            });
            WAApplication.instance.showLoading(getHostActivity(), false, null);
         }
      });
   }

   @Override
   public void update(Observable observable, Object data) {
      if (handler == null)
         return;

      if (data instanceof MessageMenuObject) {
         handler.post(new Runnable() {
            @Override
            public void run() {
               // handleMenuMessage posts again for TYPE_SUPPORT_MENU, so a menu rebuild runs two
               // handler turns after the notification.
               handleMenuMessage((MessageMenuObject) data);
            }
         });
      } else if (data instanceof AlbumInfoMessage) {
         this.handleAlbumMessage((AlbumInfoMessage) data);
      } else if (data instanceof SkinInstaller.SkinMessage) {
         updateThemeWisound();
      }
   }

   /**
    * Builds both adapters from this.menuItems. The grid gets the content group and the list gets
    * the input-source group. Each click listener indexes the exact list bound to its view, so
    * positions match what is drawn.
    */
   private void populateMenus(final List<MenuSlideItem> items) {
      final AudioProMenuAdapter gadapter = new AudioProMenuAdapter(getHostActivity());
      // Items are deduplicated before the group filter, so each type appears at most once in
      // either view.
      final List<MenuSlideItem> list = filterContentGroup(dedupeMenuItems(this.menuItems));
      gadapter.setItems(list);
      menuGridView.setAdapter(gadapter);
      menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onMenuItemSelected(position,null, list.get(position));
		}
      });
      this.gridAdapter = gadapter;

      final PlmSwitchModeAdapter ladapter = new PlmSwitchModeAdapter(getHostActivity());
      final List<MenuSlideItem> llist = filterPlmGroup(dedupeMenuItems(this.menuItems));
      // The "select source" tip is hidden when the device offers no input-source items.
      if (llist.size() == 0) {
         selectTipView.setVisibility(View.GONE);
      } else {
         selectTipView.setVisibility(View.VISIBLE);
      }
      ladapter.setItems(llist);
      this.menuListView.setAdapter(ladapter);
      this.menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onMenuItemSelected(position, menuListView, llist.get(position));
		}
      });
      this.listAdapter = ladapter;
      // Only the grid highlight is restored here. The list's selected row comes from the device's
      // play medium and from TYPE_SUPPORT_PLM_CHANGED messages.
      if (this.selectedIndex != -1) {
    	  gadapter.setSelectedPosition(this.selectedIndex);
    	  gadapter.notifyDataSetChanged();
      }
   }

   /**
    * 刷新Menu菜单
    */
   private void handleMenuMessage(final MessageMenuObject message) {
      // A new menu list is deduplicated, which also stores it in menuItems, then the highlight is
      // cleared and both views are rebuilt. An empty or null list skips the store, so
      // populateMenus rebuilds from the previous menuItems.
      if (message.getType() == MessageMenuType.TYPE_SUPPORT_MENU) {
         if (handler != null) {
            handler.post(new Runnable() {
               public void run() {
                  List<MenuSlideItem> items = dedupeMenuItems((List<MenuSlideItem>)message.getMessage());
                  selectedIndex = -1;
                  populateMenus(items);
               }
            });
         }
      } else if (message.getType() == MessageMenuType.TYPE_UUID_CHANGED) {
         if (this.gridAdapter != null) {
             selectedIndex = -1;
             this.gridAdapter.setSelectedPosition(selectedIndex);
             this.gridAdapter.notifyDataSetChanged();
         }
      } else if (message.getType() == MessageMenuType.TYPE_SUPPORT_PLM_CHANGED) {
         if (this.listAdapter != null) {
        	// The grid's current position is copied into selectedIndex and the list adapter. The
        	// full deduplicated list, not only the input-source group, is handed to the list
        	// adapter. gridAdapter is set together with listAdapter in populateMenus.
        	selectedIndex = this.gridAdapter.getSelectedPosition();
            List<MenuSlideItem> items = dedupeMenuItems((List<MenuSlideItem>)message.getMessage());
            this.listAdapter.setItems(items);
            this.listAdapter.setSelectedPosition(selectedIndex);
            this.listAdapter.notifyDataSetChanged();
         }
      } else if (message.getType() == MessageMenuType.TYPE_INTERNET_CHANGED) {
          if (handler != null) {
              DeviceItem deviceItem = WAApplication.instance.selectedDevice;
              if (deviceItem != null) {
                  // The internet state is read now and applied in the posted Runnable, so the view
                  // change happens on the handler's thread.
                  final boolean internetAccessed = deviceItem.devStatus.isInternetAccessed();
                  handler.post(new Runnable() {
                     public void run() {
                        if (internetAccessed) {
                            internetTipView.setVisibility(View.GONE);
                        } else {
                            internetTipView.setVisibility(View.VISIBLE);
                        }
                     }
                  });                  
              }
           }
       }
   }

   /**
    * Stores the position and redraws the grid if it is already built. Before populateMenus runs,
    * only the field is set and populateMenus applies it later.
    */
   private void setSelectedIndex(int position) {
      this.selectedIndex = position;
      if (this.gridAdapter != null) {
         this.gridAdapter.setSelectedPosition(position);
         this.gridAdapter.notifyDataSetChanged();
      }
   }

   /**
    * Clears the pager back stack when an album music search is reported.
    */
   private void handleAlbumMessage(final AlbumInfoMessage message) {

      // The album message is acted on only when album info is enabled, matching the registration
      // condition in onCreate.
      if (AppConfig.albumInfoEnabled) {
         if (MessageAlbumType.TYPE_SEARCH_DOSSTINGBA_MUSICS == message.getType()) {
            dismissPagerLoading();
         }
      }
   }

   @Override
   public void updateThemeWisound() {
   }

   /**
    * Returns null when no device is selected. startIHeartRadio and startQobuz treat that as a
    * reason to do nothing.
    */
   private DeviceInfoExt getDeviceInfoExt() {
      DeviceItem deviceItem = WAApplication.instance.selectedDevice;
      if (deviceItem != null) {
         return deviceItem.devInfoExt;
      }
      return null;
   }

   /**
    * Keeps the first item of each type in list order, comparing every item against those already
    * kept. For example, types [a, b, a, c] become [a, b, c]. A non-empty result also replaces
    * menuItems, while null or an empty list is returned unchanged and menuItems is left alone.
    */
   private List<MenuSlideItem> dedupeMenuItems(List<MenuSlideItem> items) {
      if (items != null && items.size()>0) {
         List<MenuSlideItem> newlist = new ArrayList<MenuSlideItem>();
         int cnt = items.size();
         for (int i = 0; i < cnt; i++) {
               MenuSlideItem item1 = items.get(i);
               boolean isFound = false;
               for (int j = 0; j < newlist.size(); j++) {
                   MenuSlideItem item2 = newlist.get(j);
                   if (item1.type.equals(item2.type)) {
                   	isFound = true;
                   }
               }
               if (!isFound) {
                   newlist.add(item1);
               }
         }
         this.menuItems = newlist;
         return newlist;
      }
      return items;
   }

   /**
    * Keeps only content-group items, in their original order. Null or an empty list is returned as
    * it is.
    */
   private List<MenuSlideItem> filterContentGroup(List<MenuSlideItem> items) {
      if (items != null && items.size()>0) {
         List<MenuSlideItem> newlist = new ArrayList<MenuSlideItem>();
         int cnt = items.size();
         for (int i = 0; i < cnt; i++) {
               MenuSlideItem item = items.get(i);
               if (item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP) {
                  newlist.add(item);
               }
         }
         return newlist;
      }
      return items;
   }

   /**
    * Keeps only input-source items, in their original order. Null or an empty list is returned as
    * it is, so callers that read size() must not pass null.
    */
   private List<MenuSlideItem> filterPlmGroup(List<MenuSlideItem> items) {
      if (items != null && items.size()>0) {
         List<MenuSlideItem> newlist = new ArrayList<MenuSlideItem>();
         int cnt = items.size();
         for (int i = 0; i < cnt; i++) {
               MenuSlideItem item = items.get(i);
               if (item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP) {
                  newlist.add(item);
               }
         }
         return newlist;
      }
      return items;
   }
   
   /**
    * IHeartRadio
    */
   private void startIHeartRadio(final int position) {
      final DeviceInfoExt deviceInfo = getDeviceInfoExt();
      if (deviceInfo != null) {
         String content = SkinHelper.lookupString("content_Please_wait");
         WAApplication.instance.showLoading(getActivity(), true, content);
         
         if (handler != null) {
            
            // A 20-second timer hides the loading dialog even if no callback ever arrives. It is
            // not removed when the callback does arrive.
            handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  WAApplication.instance.showLoading(getActivity(), false, null);
               }
            }, 20000);
            
            // Asks the device for its stored account. The device UUID is read later only when an
            // existing login is saved.
            NIHeartRadioService.getInstance().fetchUserInfo(WAApplication.instance.selectedDevice, "iHeartRadio", new NIHeartRadioService.UserInfoCallback() {
               @Override
               public void onUserInfo(final NIHeartRadioGetUserInfoItem item) {
                  AppLog.AppLogger.log("APP-UI", "IHEART_NEW 从盒子获取用户信息成功！！！");
                  WAApplication.instance.showLoading(getActivity(), false, null);
                  if (handler != null) {
                     handler.post(new Runnable() {
                        @Override
                         public void run() {
                           IHeartRadioBase base = null;
                           // The item info carries the host activity and the R.id.vfrag container
                           // that the new page uses for its own navigation.
                           final IHeartItemInfo iHeartItemInfo = new IHeartItemInfo(getHostActivity(), R.id.vfrag, 0);

                           // "Auto_Define" saves the account under the device UUID and opens the
                           // private main page. "not login" and "action timeout" both open the
                           // index page. Any other message leaves base null, so only the loading
                           // dialog closes.
                           if (item.msg.equals("Auto_Define")) {
                              AppLog.AppLogger.log("APP-UI", "IHEART_NEW 盒子已经有iHeartRadio用户登录！！！      msg: " + item.msg + 
                                    "  customRadio: " + item.customRadio + 
                                    ", name: " + item.name + 
                                    ", profileId: " + item.profileId
                                    );
                              String uuid = deviceInfo.getDeviceUUID();
                              NIHeartRadioManager.getInstance().saveUserInfo(item,uuid);
                              base = new NFragPrivateMainContent();
                              ((NFragPrivateMainContent) base).setItemInfo(iHeartItemInfo);

                           } else if (item.msg.equals("not login")) {
                              AppLog.AppLogger.log("APP-UI", "IHEART_NEW 盒子没有iHeartRadio用户登录！！！");
                              base = new NFragTabIndexPage();
                              ((NFragTabIndexPage) base).setItemInfo(iHeartItemInfo);
                              
                           } else if (item.msg.equals("action timeout")) {
                              AppLog.AppLogger.log("APP-UI", "IHEART_NEW 用户登录超时！！！");
                              base = new NFragTabIndexPage();
                              ((NFragTabIndexPage) base).setItemInfo(iHeartItemInfo);
                           }

                           // Uses the same clear-and-replace navigation as the local-page path, so
                           // this source's page does not stack on another's.
                           if (base != null) {
                              setSelectedIndex(position);
                              handler.postDelayed(hideLoadingTask, 0);
                              
                              FragmentNavigator.reset();
                              FragmentNavigator.clearFragments(getActivity());
                              FragmentNavigator.popAllBackStack(getActivity());

                              dismissPagerLoading();
                              if (getHostActivity() != null) {
                                 if (getHostActivity().findViewById(R.id.vfrag) != null) {
                                    FragmentNavigator.showFragment(getHostActivity(), R.id.vfrag, base, false);
                                 }
                              }
                           }
                        }
                     });
                  }
               }

               @Override
               public void onError(final Throwable e) {
                  AppLog.AppLogger.log("APP-UI", "IHEART_NEW 从盒子获取用户信息失败！！！");
                  WAApplication.instance.showLoading(getActivity(), false, null);
                  // On error, the loading dialog is hidden and a skin-localised failure toast is
                  // shown; the selection is not changed.
                  WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("iheartradio_Fail"));
               }
            });
         }
      }
   }

   /*
    * 1.Auto_Define (盒子已有用户登录) 2.not login (盒子无用户登录) 3.action timeout （timeout）
    */

   // Rhapsody
   private void startRhapsody(final int position, final String serviceName) {
      // The loading dialog is shown before the handler check, so with a null handler it stays open
      // with no timeout to close it.
      String content = SkinHelper.lookupString("content_Please_wait");
      WAApplication.instance.showLoading(getActivity(), true, content);

      if (handler != null) {

         handler.postDelayed(new Runnable() {

            @Override
            public void run() {
               WAApplication.instance.showLoading(getActivity(), false, null);
            }
         }, 20000);
         // Reads the selected device's UUID without a null check, so a device must be selected
         // before this method is called.
         String uuid = WAApplication.instance.selectedDevice.uuid;
         RhapsodyAccountManager.getInstance().getUserInfo(uuid,serviceName, new RhapsodyAccountManager.UserInfoCallback() {
            @Override
            public void onUserInfo(final RhapsodyGetUserInfoItem item) {
               AppLog.AppLogger.log("APP-UI", "RHAPSODY 从盒子获取用户信息成功！！！");
               WAApplication.instance.showLoading(getActivity(), false, null);
               if (handler != null) {
                  handler.post(new Runnable() {
                     @Override
                      public void run() {
                            FragRhapsodyBase base = null;
                        // "Auto_Define" saves the account under the device UUID and service name,
                        // then opens the main page. "action timeout" and "not login" both open the
                        // login page.
                        if (item.msg.equals("Auto_Define")) {
                                AppLog.AppLogger.log("APP-UI", "RHAPSODY 盒子已经有RHAPSODY用户登录！！！      msg: " + item.toString());
                     
                            DeviceItem deviceItem = WAApplication.instance.selectedDevice;  
                            AccountProvider.getInstance().saveUserInfo(item,deviceItem.uuid,serviceName);
                            base = new FragRhapsodyMainContent();
                                 
                         } else if (item.msg.equals("action timeout")) {
                            AppLog.AppLogger.log("APP-UI", "RHAPSODY 用户登录超时！！！");
                            base = new FragRhapsodyLogin();
                            
                         }else if (item.msg.equals("not login")){
                            AppLog.AppLogger.log("APP-UI", "RHAPSODY 盒子没有RHAPSODY用户登录！！！");
                            base = new FragRhapsodyLogin();
                         }
                      
                           // Unlike the local-page path, the navigator and back stack are not
                           // reset before the page is shown.
                           if (base != null) {
                              
                              setSelectedIndex(position);
                              handler.postDelayed(hideLoadingTask, 0);
                              
                              dismissPagerLoading();
                              if (getHostActivity() != null) {
                                 if (getHostActivity().findViewById(R.id.vfrag) != null) {
                                    FragmentNavigator.showFragment(getHostActivity(), R.id.vfrag, base, false);
                                 }
                              }
                           }
                        
                     }
                  });
               }
            }

            @Override
            public void onUserInfoError(final Throwable e) {
               AppLog.AppLogger.log("APP-UI", "RHAPSODY 从盒子获取用户信息失败！！！");
               WAApplication.instance.showLoading(getActivity(), false, null);
               WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("napster_Fail"));
            }
         });
      }
   }
   
   
   /*
    * 1.Auto_Define (盒子已有用户登录) 2.not login (盒子无用户登录) 3.action timeout （timeout）
    */

   // Deezer
   private void startDeezer(final int position) {
      // Uses a different loading text from the other service flows.
      String content = SkinHelper.lookupString("playview_Loading____");
      WAApplication.instance.showLoading(getActivity(), true, content);

      if (handler != null) {

         handler.postDelayed(new Runnable() {

            @Override
            public void run() {
               WAApplication.instance.showLoading(getActivity(), false, null);
            }
         }, 20000);
         // The id passed to getUserInfo is the fixed service name, not a device UUID.
         String uuid = "Deezer";
         DeezerManager.getInstance().getUserInfo(uuid, new DeezerManager.UserInfoCallback() {
            @Override
            public void onUserInfo(final DeezerUserInfoItem item) {
               AppLog.AppLogger.log("APP-UI", "RHAPSODY 从盒子获取用户信息成功！！！");
               WAApplication.instance.showLoading(getActivity(), false, null);
               if (handler != null) {
                  handler.post(new Runnable() {
                     @Override
                      public void run() {
                            FragDeezerBase base = null;
                        // Here "action timeout" only logs and leaves base null, so nothing is
                        // shown. "not login" opens the login page and "Auto_Define" stores the
                        // account and opens the main page.
                        if (item.msg.equals("Auto_Define")) {
                                AppLog.AppLogger.log("APP-UI", "Deezer 盒子已经有Deezer用户登录！！！      msg: " + item.toString());
                        
                            DeezerUserStore.getInstance().saveUserInfoForDevice(item);
                            base = new FragDeezerMainContent();
                                 
                         } else if (item.msg.equals("action timeout")) {
                            AppLog.AppLogger.log("APP-UI", "Deezer 用户登录超时！！！");
                            
                         }else if (item.msg.equals("not login")){
                            AppLog.AppLogger.log("APP-UI", "Deezer 盒子没有Deezer用户登录！！！");
                            base = new FragDeezerLogin();
                            
                         }
                      
                           if (base != null) {
                              
                              setSelectedIndex(position);
                              handler.postDelayed(hideLoadingTask, 0);
                              
                              dismissPagerLoading();
                              if (getHostActivity() != null) {
                                 if (getHostActivity().findViewById(R.id.vfrag) != null) {
                                    FragmentNavigator.showFragment(getHostActivity(), R.id.vfrag, base, false);
                                 }
                              }
                           }
                        
                     }
                  });
               }
            }

            @Override
            public void onFailure(final Throwable e) {
               AppLog.AppLogger.log("APP-UI", "RHAPSODY 从盒子获取用户信息失败！！！");
               WAApplication.instance.showLoading(getActivity(), false, null);
               WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("napster_Fail"));
            }
         });
      }
   }

   

   // Qobuz
   private void startQobuz(final int position) {
      // Returns silently, with no toast or dialog, when the handler or the selected device's info
      // is missing.
      if (handler == null || getDeviceInfoExt() == null)
         return;

      // Safety timer that hides the loading dialog after 20 seconds.
      handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
         }
      }, 20000);

      DlnaService player = WAApplication.instance.getPlayer();
      // A null player only triggers a hide call. The flow continues, the dialog is shown on the
      // next lines, and the request is made with the same player value.
      if (player == null) {
         WAApplication.instance.showLoading(getHostActivity(), false, null);
      }

      String content = SkinHelper.lookupString("content_Please_wait");
      WAApplication.instance.showLoading(getHostActivity(), true, content);

      QobuzApi.getUserInfo(player, "Qobuz", new QobuzApi.UserInfoCallback() {
         @Override
         public void onSuccess(final QobuzGetUserInfoItem item) {
            WAApplication.instance.showLoading(getHostActivity(), false, null);
            if (handler == null)
               return;

            handler.post(new Runnable() {
               @Override
               public void run() {

                  FragQobuzBase base = null;
                  // Only "not login" opens the login page. Every other message is treated as
                  // logged in, and that item is saved for the current device.
                  if (item.msg.equals("not login")) {
                     base = new FragQobuzLogin();
                  } else {
                     base = new FragQobuzMainContent();
                     QobuzLocalStore.getInstance().saveUserInfoForCurrentDevice(item);
                  }

                  // After a result, navigation clears the navigator and both back stacks before
                  // showing the page, as the local-page path does.
                  if (base != null) {
                     setSelectedIndex(position);
                     handler.postDelayed(hideLoadingTask, 0);

                     FragmentNavigator.reset();
                     FragmentNavigator.clearFragments(getActivity());
                     FragmentNavigator.popAllBackStack(getActivity());

                     dismissPagerLoading();
                     if (getHostActivity() != null) {
                        if (getHostActivity().findViewById(R.id.vfrag) != null) {
                           FragmentNavigator.showFragment(getHostActivity(), R.id.vfrag, base, false);
                        }
                     }
                  }

               }
            });

         }

         @Override
         public void onError(Throwable e) {
            // The error message is logged, the failure toast is posted to the handler, and the
            // dialog is hidden directly.
            AppLog.AppLogger.log("APP-UI", "getUserInfo: " + e.getMessage());
            handler.post(new Runnable() {
               public void run() {
                  WAApplication.instance.showToastWithDuration(getActivity(), true,
                        SkinHelper.lookupString("content_Fail"), 17);
               }
            });
            WAApplication.instance.showLoading(getHostActivity(), false, null);
         }
      });
   }
   // Spotify
   private void openSpotifyInstructions() {
      // Opens ContainerActivity with a FRAGMENT_TAG extra naming the instructions page to show.
      // The extra key and value must match what ContainerActivity looks up.
      if (getActivity() != null) {
         startActivity(new Intent(getHostActivity(), ContainerActivity.class)
         .putExtra("FRAGMENT_TAG", "spotify_instructions"));
      }
   }

   /**
    * Amazon
    */
   private void startAmazonAlexa(final MenuSlideItem item, final int position) {
      // Checks the device's login state and picks a page from four callbacks. With no device
      // selected, nothing happens.
      DeviceItem deviceItem = WAApplication.instance.selectedDevice;
      if (deviceItem != null) {
         String content = SkinHelper.lookupString("content_Please_wait");
         WAApplication.instance.showLoading(getActivity(), true, content);

         if (handler != null) {

            // Safety timer that hides the loading dialog after 20 seconds if no callback closes it
            // first.
            handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  WAApplication.instance.showLoading(getActivity(), false, null);
               }
            }, 20000);

            AlexaManager.checkLoginStatus(deviceItem, new AlexaCallback() {
               @Override
               public void onLoggedIn() {
                  WAApplication.instance.showLoading(getActivity(), false, null);
                  DataInfo dataInfo = new DataInfo();
                  Fragment newFrag = null;
                  dataInfo.deviceItem = WAApplication.instance.selectedDevice;
                  dataInfo.frameId = R.id.vfrag;
                  // Devices whose project name starts with this prefix get the logout page. All
                  // others get the voice page. Both receive the selected device and the R.id.vfrag
                  // container.
                  if (deviceItem.project.startsWith("AudioPro_C5_Alexa")) {
                     newFrag = new FragAmazonLogout();
                     ((FragAmazonLogout) newFrag).setDataInfo(dataInfo);
                  } else {
                     newFrag = new FragAmazonVoice();
                     ((FragAmazonVoice) newFrag).setDataInfo(dataInfo);
                  }

                  // The handler runs posts in order, so the menu hides before the page change in
                  // the following Runnable.
                  handler.post(hideLoadingTask);
                  final Fragment fragVoice = newFrag;
                  handler.post(new Runnable() {
                     public void run() {

                        setSelectedIndex(position);
                        dismissPagerLoading();

                        // Alexa mode is switched on before the page is shown, so FragMenuContentCT
                        // reads the new mode once this source is active.
                        FragMenuContentCT.setAlexaMode(true);
                        
                        if (getHostActivity() != null) {
                           if (getHostActivity().findViewById(R.id.vfrag) != null) {
                              FragmentNavigator.showFragment(getHostActivity(), R.id.vfrag, fragVoice, false);
                           }
                        }
                     }
                  });
               }

               @Override
               public void onProfileLoaded(final AlexaProfileInfo info) {
                  WAApplication.instance.showLoading(getActivity(), false, null);
                  // A null profile only closes the dialog. No page is shown and the highlight is
                  // not changed.
                  if (info != null) {
                     FragAlexaSplash newFrag = new FragAlexaSplash();
                     DataInfo dataInfo = new DataInfo();
                     dataInfo.deviceItem = WAApplication.instance.selectedDevice;
                     dataInfo.frameId = R.id.vfrag;
                     newFrag.setDataInfo(dataInfo);
                     newFrag.setProfileInfo(info);
                     final Fragment fragAlexa = newFrag;
                     handler.post(hideLoadingTask);
                     handler.post(new Runnable() {
                        public void run() {
                           setSelectedIndex(position);
                           dismissPagerLoading();

                           FragMenuContentCT.setAlexaMode(true);
                           // Only the profile path also clears the logged-in flag, while the
                           // splash page shows the loaded profile.
                           FragMenuContentCT.setAlexaLoggedIn(false);
                           if (getHostActivity() != null) {
                              if (getHostActivity().findViewById(R.id.vfrag) != null) {
                                 FragmentNavigator.showFragment(getHostActivity(), R.id.vfrag, fragAlexa, false);
                              }
                           }
                        }
                     });
                  }
               }

               @Override
               public void onLoginRequired() {
                  WAApplication.instance.showLoading(getActivity(), false, null);
                  // The ready-info page is built here in the callback, and only showing it is
                  // posted to the handler.
                  final FragAmazonAlexaReadyInfo fragAmazonReady = new FragAmazonAlexaReadyInfo();
                  DataInfo dataInfo = new DataInfo();
                  dataInfo.deviceItem = WAApplication.instance.selectedDevice;
                  dataInfo.frameId = R.id.vfrag;
                  fragAmazonReady.setDataInfo(dataInfo);

                  handler.post(hideLoadingTask);
                  handler.post(new Runnable() {
                     public void run() {
                        setSelectedIndex(position);
                        dismissPagerLoading();

                        FragMenuContentCT.setAlexaMode(true);
                        
                        if (getHostActivity() != null) {
                           if (getHostActivity().findViewById(R.id.vfrag) != null) {
                              FragmentNavigator.showFragment(getHostActivity(), R.id.vfrag,
                                    fragAmazonReady, false);
                           }
                        }
                     }
                  });
               }

               @Override
               public void onError(Exception e) {
                  // On error, the dialog is hidden and a skin-localised failure toast is shown.
                  // Alexa mode and the highlight stay as they were.
                  WAApplication.instance.showLoading(getActivity(), false, null);
                  WAApplication.instance.showToast(getActivity(), true,
                        SkinHelper.lookupString("alexa_Fail"));
               }
            });
         }
      }
   }

}
