/*
 * Shows the Pandora station list for the current login and keeps reloading it until every station
 * has artwork. Each resume shows a wait indicator, creates a fresh PandoraContentLoader and starts
 * a PollingThread that calls loadPandoraData every 3 s. The loader's callback decides through the
 * shared keepPolling flag whether the loop goes on, hides the indicator and posts the new items to
 * the adapter through the fragment's Handler; onPause stops the thread. Tapping a row enqueues
 * that station, selecting one through the adapter's listener builds a radio preset and plays it,
 * and the header's more button, labelled with the session name, opens the login page.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.pandora.PandoraAdapter;
import com.galsaza.action.pandora.PandoraContentLoader;
import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.app.WAApplication;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class FragTabPandoraContent extends FragTabPandoraBase {
   TextView titleView;
   Button backButton;
   Button moreButton;
   PTRListView listView;
   PandoraAdapter adapter;
   RelativeLayout contentLayout;

   /**
    * Replaced on every onResume; loadPandoraData always uses whichever loader is current.
    */
   PandoraContentLoader pandoraManager = null;
   /**
    * Set by the adapter's select listener right before playSelectedRadio reads its name and
    * picture URL.
    */
   SourceItemBase selectedItem = null;
   
   /**
    * Created with the fragment, so its posts run on the thread that built the fragment; it carries
    * both the 25 s loading timeout and the list refresh.
    */
   Handler handler = new Handler();
   /**
    * Shared by the polling loop and the load callback: it stays true until a load returns a
    * non-empty list in which every station has a non-blank PicUrl.
    */
   private boolean keepPolling = true;
   private PollingThread polling = null;
   private Resources resources = null;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      cview = inflater.inflate(R.layout.frag_menu_netradio1, null);
      
      // initView must run before bindSlots, because bindSlots attaches listeners to the adapter
      // and buttons that initView creates.
      initView();
      bindSlots();
      initUtils();
      return cview;
   }

   @Override
   public void onPause() {
      super.onPause();
      // Setting polling to null leaves no handle to the old thread, so onResume starts a new one.
      if (polling != null) {
         polling.stopPolling();
         polling = null;
      }
   }
   

   @Override
   public void initView() {
      resources = WAApplication.instance.getResources();
      listView = (PTRListView)cview.findViewById(R.id.vlist);
      titleView = (TextView)cview.findViewById(R.id.vtitle);
      backButton = (Button)cview.findViewById(R.id.vback);
      moreButton = (Button)cview.findViewById(R.id.vmore);
      contentLayout = (RelativeLayout)cview.findViewById(R.id.vcontent);
      
      titleView.setText(SkinHelper.lookupString("Pandora").toUpperCase());
      
      
      // The more button later shows the logged-in name from the load callback, so it is kept to
      // one line, at most 200 px wide, and cut with an ellipsis.
      moreButton.setPadding(10, 10, 10, 10);
      moreButton.setBackgroundDrawable(null);
      moreButton.setSingleLine(true);
      moreButton.setEllipsize(TextUtils.TruncateAt.END);
      moreButton.setMaxWidth(200);
      moreButton.setTextColor(ThemeColors.buttonTextColor);
      moreButton.setVisibility(View.VISIBLE);
      initPageView(cview);

      adapter = new PandoraAdapter(getActivity());
      listView.setAdapter(adapter);
   }

   @Override
   public void bindSlots() {
      bindSlotsForBackView(backButton);
      // Replaces this page with the login page in the vfrag container.
      moreButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            FragTabPandoraLogin frag = new FragTabPandoraLogin();
            if (frag != null && getActivity() != null) {
               FragmentNavigator.navigateTo(getActivity(), R.id.vfrag, frag, false);
            }
         }
      });
      adapter.setItemSelectListener(new PandoraAdapter.ItemSelectListener() {
         @Override
         public void onItemSelected(int position, List<SourceItemBase> items) {
            // position indexes the list handed back by the adapter, so no header offset applies
            // here, unlike the row click below.
            selectedItem = items.get(position);
            playSelectedRadio();
         }
      });
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the pull-to-refresh header occupies position 0
            PlayQueueHelper.enqueue(adapter.getItems().get(position-1).Name,0);
            withWaiting3sShowing();
         }
      });
   }
   
   private void playSelectedRadio() {
      // Only the title, queue name and picture come from the station; the URL and metadata are
      // empty, the search and page values zero and the source type Pandora, and doPresetRadios
      // then plays it as a radio.
      PresetModeItem item = new PresetModeItem();
      item.activity = getActivity();
      item.parent = cview;
      item.search_id = 0L;
      item.searchUrl = "";
      item.title = selectedItem.Name;
      item.search_page = 0;
      item.page_count = 0;
      item.strImgUrl = selectedItem.PicUrl;
      item.albumlist = null;
      item.queueName = selectedItem.Name;
      item.sourceType = "Pandora";
      item.Url = "";
      item.Metadata = "";
      item.isRadio = true;
      doPresetRadios(item);
   }

   @Override
   public void initUtils() {
      applyBackground();
   }

   private void applyBackground() {
      if (contentLayout != null)
         contentLayout.setBackgroundColor(ThemeColors.backgroundColor);
   }

   @Override
   public void onResume() {
      super.onResume();
      // The first load callback hides the indicator; if none arrives, this runnable hides it after
      // 25 s.
      WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("content_Please_wait"));
      handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
         }
      }, 25000L);

      // Reset so the new thread's loop runs at least once even if an earlier load had ended
      // polling.
      keepPolling = true;
      // A new loader and a new polling thread are created on every resume, and onPause stops the
      // earlier thread.
      pandoraManager = new PandoraContentLoader();
      polling = new PollingThread();
      polling.start();
   }

   
   /**
    * Loops while keepPolling is true, loading then sleeping 3000 ms, so one more load can be
    * issued after keepPolling turns false. The running flag is cleared by onPause through
    * stopPolling, and the early-return check then ends the loop after the current sleep.
    */
   private class PollingThread extends Thread{
      
      private volatile boolean running = true;
      
      public void stopPolling()
      {
         this.running = false;
      }
      
      @Override
      public void run() {
         super.run();
         // keepPolling is read before each load, so once the callback sets it false the loop exits
         // at the next check.
         while(keepPolling){
            loadPandoraData();
            try {
               // An interrupt is only logged; the loop then goes on to the running check as if the
               // sleep had finished.
               this.sleep(3000L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
            
            if(running == false){
               return;
            }
         }
         this.stopPolling();
      }
   }
   
   
   private void loadPandoraData() {
      // Each call hands the same loadCallback to the current loader, and results arrive through
      // its onSuccess or onFailure.
      pandoraManager.load(loadCallback);
   }

   PandoraContentLoader.DataCallback loadCallback = new PandoraContentLoader.DataCallback() {
      @Override
      public void onSuccess(String string, org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueue result) {
         // Items come from the queue under the Pandora key; each is cast to SourceItemPandora
         // below, so every entry must be of that type.
         final List<SourceItemBase> items = result.get("Pandora");
         // keep polling until every station has its artwork
         for(SourceItemBase item:items){
            // Example: PicUrls "a", " ", "b" leave keepPolling true (break at the blank one); "a",
            // "b" leave it false; an empty list leaves it as it was.
            String api = ((SourceItemPandora)item).PicUrl.trim();
            if(api.length() == 0)
            {
               keepPolling = true;
               break;
            }else
            {
               keepPolling = false;
            }
         }
         WAApplication.instance.showLoading(getActivity(), false, null);
         // Removing all pending work cancels the 25 s timeout runnable; it runs before the post
         // below so the list refresh is not removed with it.
         if (handler != null)
            handler.removeCallbacksAndMessages(null);
         
         if (handler != null)
            handler.post(new Runnable() {

               @Override
               public void run() {
                  // The button text and adapter are only touched inside this posted runnable, on
                  // the handler's thread.
                  moreButton.setText(PandoraLoginSessions.Name);
                  adapter.setItems(items);
                  adapter.notifyDataSetChanged();
               }
            });
      }

      @Override
      public void onFailure(Throwable error) {
         // keepPolling is left unchanged on failure, so if it was true the loop tries again after
         // the next sleep.
         WAApplication.instance.showLoading(getActivity(), false, null);
         if (handler != null)
            handler.removeCallbacksAndMessages(null);
      }
   };

   @Override
   public void updateThemeWisound()
   {
   }
   
   @Override
   public void update(Observable observable, Object data) {
      super.update(observable, data);
      if(data instanceof MessageMenuObject)
      {
         // On a fragment-hide menu message the list is redrawn with its current items, posted to
         // the handler's thread.
         if(((MessageMenuObject)data).getType()==MessageMenuType.TYPE_FRAGMENT_HIDE){
            handler.post(new Runnable() {
               @Override
               public void run() {
                  if (listView != null && adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            });
         }
      }else if(data instanceof SkinInstaller.SkinMessage)
      {
         updateThemeWisound();
      }
   }
}
