/*
 * Shows one artist's page: a header with the artist picture and heart, preset and play buttons,
 * above a grouped list of the artist's top tracks, albums, EPs and singles, and compilations.
 * onActivityCreated starts four group requests through TidalRequests. Each answer reaches
 * groupCallback, which stores the list under its endpoint name and lets buildGroups wrap the
 * collected lists as TidalWhatsNewMainItem groups for GroupAdapter on the handler's thread. A
 * separate favourites fetch decides whether the artist is already a favourite and sets the heart
 * icon, and a heart tap adds or removes it and notifies other pages through TidalObservable.
 * setArtistItem must be called before the view is created, because initView and createHeaderView
 * read artistItem.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.action.tidal.TidalSessionStore;
import com.galsaza.action.tidal.TidalUrls;
import com.galsaza.adapter.tidal.GroupAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.model.tidal.obervable.TidalObservable;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageBinder;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageFallback;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;
import config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabMyMusicGroupViewTracks extends FragTidalBase implements Observer {
   private Button backButton = null;
   private Button moreButton = null;
   private TextView titleView = null;
   /**
    * Created with the fragment, so it is bound to the looper of the creating thread; the request
    * callbacks post their view changes through it.
    */
   private Handler handler = new Handler();
   /**
    * The four group lists stay null until groupCallback stores the answer for their endpoint, and
    * buildGroups leaves out any that are still null.
    */
   private List<TiDalTracksBaseItem> trackList = null;
   private List<TiDalTracksBaseItem> albumList = null;
   private List<TiDalTracksBaseItem> epsAndSinglesList = null;
   private List<TiDalTracksBaseItem> compilationList = null;
   private TiDalMainBaseItem artistItem = null;
   private Resources resources = null;
   /**
    * Static, so the count is shared by every instance of this page; it goes up once per group
    * answer, success or failure, and nothing in this class resets it.
    */
   private static int completedCount = 0;
   /**
    * Not assigned anywhere in this class, so it keeps its initial zero.
    */
   private static int expectedCount = 0;
   private static int unusedCounter = 0;
   private View headerView = null;
   private ImageView headerImage = null;
   private Button heartButton = null;
   private Button presetButton = null;
   private Button playButton = null;
   private ListView listView = null;
   private GroupAdapter adapter = null;
   /**
    * Set from the favourites fetch and flipped by each successful add or remove; it decides which
    * request the heart sends.
    */
   private boolean isFavorite = false;
   private TiDalGetUserInfoItem userInfo = null;
   /**
    * Defaults to empty, so the favourite check, the favourites fetch and the change notices only
    * take effect once setArtistItem passes "artists".
    */
   private String listType = "";
   /**
    * Holds the last favourites list handed to isFavoriteArtist.
    */
   private List<TiDalTracksBaseItem> singerTracks = null;
   /**
    * One listener serves the top bar and the header buttons, telling them apart by comparing the
    * clicked view with each field.
    */
   View.OnClickListener clickListener = new View.OnClickListener() {
      public void onClick(View v) {
         if(v == FragTabMyMusicGroupViewTracks.this.backButton) {
            FragmentNavigator.goBack(FragTabMyMusicGroupViewTracks.this.getActivity());
         } else if(v == FragTabMyMusicGroupViewTracks.this.moreButton) {
            FragTiDalSearchMain newFragment = new FragTiDalSearchMain();
            // Opens the search page over this one and hides this fragment.
            FragmentNavigator.replaceFragment(FragTabMyMusicGroupViewTracks.this.getActivity(), R.id.vfrag, newFragment, true);
            FragmentNavigator.hideFragment(FragTabMyMusicGroupViewTracks.this.getActivity(), FragTabMyMusicGroupViewTracks.this);
         } else if(v == FragTabMyMusicGroupViewTracks.this.presetButton) {
            FragTabMyMusicGroupViewTracks.this.presetTracks();
         } else if(v == FragTabMyMusicGroupViewTracks.this.playButton) {
            FragTabMyMusicGroupViewTracks.this.togglePlayback();
         } else if(v == FragTabMyMusicGroupViewTracks.this.heartButton) {
            // The request is chosen by the current flag; isFavorite itself only changes when the
            // request succeeds.
            if(FragTabMyMusicGroupViewTracks.this.isFavorite) {
               FragTabMyMusicGroupViewTracks.this.deleteFromFavorites();
            } else {
               FragTabMyMusicGroupViewTracks.this.addToFavorites();
            }
         }

      }
   };
   /**
    * Answer to the remove-favourite request; both branches post their work to handler so the view
    * changes run on its thread.
    */
   private TidalRequests.StringCallback deleteCallback = new TidalRequests.StringCallback() {
      public void onSuccess(final String endPoint) {
         if(FragTabMyMusicGroupViewTracks.this.handler != null) {
            FragTabMyMusicGroupViewTracks.this.handler.post(new Runnable() {
               public void run() {
                  // Once the fragment is detached the notice is skipped, but the flag, icon,
                  // loading and toast steps below still run.
                  if(FragTabMyMusicGroupViewTracks.this.getActivity() != null) {
                     MessageItem observable = null;
                     // Only artist lists build a message, so observers of the My Music artist type
                     // hear that the favourites changed.
                     if(FragTabMyMusicGroupViewTracks.this.listType.equals("artists")) {
                        observable = new MessageItem(MessageType.Type_My_Music_Artist);
                     }

                     TidalObservable.getInstance().notifyMessage(observable);
                  }

                  // Flipped rather than set, so it mirrors the state the heart tap started from.
                  FragTabMyMusicGroupViewTracks.this.isFavorite = !FragTabMyMusicGroupViewTracks.this.isFavorite;
                  FragTabMyMusicGroupViewTracks.this.heartButton.setBackgroundResource(R.drawable.select_icon_heart);
                  WAApplication.instance.showLoading(FragTabMyMusicGroupViewTracks.this.getActivity(), false, (String)null);
                  WAApplication.instance.showToast(FragTabMyMusicGroupViewTracks.this.getActivity(), true, SkinHelper.lookupString("tidal_Delete_success"));
               }
            });
         }

      }

      public void onFailure(Throwable e) {
         if(FragTabMyMusicGroupViewTracks.this.handler != null) {
            FragTabMyMusicGroupViewTracks.this.handler.post(new Runnable() {
               public void run() {
                  WAApplication.instance.showLoading(FragTabMyMusicGroupViewTracks.this.getActivity(), false, (String)null);
                  WAApplication.instance.showToast(FragTabMyMusicGroupViewTracks.this.getActivity(), true, SkinHelper.lookupString("tidal_Delete_fail"));
               }
            });
         }

      }
   };
   /**
    * Answer to the add-favourite request; it mirrors deleteCallback but shows the selected heart
    * and the added toast.
    */
   private TidalRequests.StringCallback addCallback = new TidalRequests.StringCallback() {
      public void onSuccess(final String response) {
         if(FragTabMyMusicGroupViewTracks.this.handler != null) {
            FragTabMyMusicGroupViewTracks.this.handler.post(new Runnable() {
               public void run() {
                  if(FragTabMyMusicGroupViewTracks.this.getActivity() != null) {
                     MessageItem idx = null;
                     if(FragTabMyMusicGroupViewTracks.this.listType.equals("artists")) {
                        idx = new MessageItem(MessageType.Type_My_Music_Artist);
                     }

                     TidalObservable.getInstance().notifyMessage(idx);
                  }

                  FragTabMyMusicGroupViewTracks.this.isFavorite = !FragTabMyMusicGroupViewTracks.this.isFavorite;
                  WAApplication.instance.showLoading(FragTabMyMusicGroupViewTracks.this.getActivity(), false, (String)null);
                  FragTabMyMusicGroupViewTracks.this.heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                  WAApplication.instance.showToast(FragTabMyMusicGroupViewTracks.this.getActivity(), true, SkinHelper.lookupString("tidal_Added_successfully"));
               }
            });
         }

      }

      public void onFailure(Throwable e) {
         if(FragTabMyMusicGroupViewTracks.this.handler != null) {
            FragTabMyMusicGroupViewTracks.this.handler.post(new Runnable() {
               public void run() {
                  WAApplication.instance.showLoading(FragTabMyMusicGroupViewTracks.this.getActivity(), false, (String)null);
                  WAApplication.instance.showToast(FragTabMyMusicGroupViewTracks.this.getActivity(), true, SkinHelper.lookupString("tidal_Added_failed"));
               }
            });
         }

      }
   };
   /**
    * Answer to the favourites fetch; on success isFavorite is recomputed by scanning the list for
    * this artist.
    */
   TidalRequests.ItemsCallback trackCallback = new TidalRequests.ItemsCallback() {
      public void onSuccess(String endPoint, int requestIndex, final List<TiDalTracksBaseItem> tracks) {
         if(FragTabMyMusicGroupViewTracks.this.handler != null) {
            FragTabMyMusicGroupViewTracks.this.handler.post(new Runnable() {
               public void run() {
                  FragTabMyMusicGroupViewTracks.this.isFavorite = FragTabMyMusicGroupViewTracks.this.isFavoriteArtist(tracks);
                  FragTabMyMusicGroupViewTracks.this.updateFavoriteButton();
               }
            });
         }

      }

      // A failed fetch leaves isFavorite as it was and only redraws the heart from it.
      public void onFailure(Throwable error) {
         FragTabMyMusicGroupViewTracks.this.updateFavoriteButton();
      }
   };
   // Collects the results of the group requests and rebuilds the list once enough have answered.
   TidalRequests.ItemsCallback groupCallback = new TidalRequests.ItemsCallback() {
      // The count rises before anything else, so every answer, kept or not, counts toward the
      // rebuild check.
      public void onSuccess(String endPoint, int requestIndex, List<TiDalTracksBaseItem> list) {
         ++FragTabMyMusicGroupViewTracks.completedCount;
         if(FragTabMyMusicGroupViewTracks.this.handler == null) {
            WAApplication.instance.showLoading(FragTabMyMusicGroupViewTracks.this.getActivity(), false, (String)null);
         } else {
            // Endpoint names are matched exactly and case-sensitively against the strings
            // loadAllGroups sends, for example "Tracks" but "ALBUMS"; an answer with any other
            // name is counted but not stored.
            if(endPoint.equals("Tracks")) {
               FragTabMyMusicGroupViewTracks.this.trackList = list;
            } else if(endPoint.equals("ALBUMS")) {
               FragTabMyMusicGroupViewTracks.this.albumList = list;
            } else if(endPoint.equals("EPSANDSINGLES")) {
               FragTabMyMusicGroupViewTracks.this.epsAndSinglesList = list;
            } else if(endPoint.equals("COMPILATIONS")) {
               FragTabMyMusicGroupViewTracks.this.compilationList = list;
            }

            // With expectedCount at zero the check passes on every success: the first answer gives
            // completedCount 1, which is at least 0, so buildGroups runs with just that list, and
            // each later answer rebuilds with more groups.
            if(FragTabMyMusicGroupViewTracks.completedCount >= FragTabMyMusicGroupViewTracks.expectedCount) {
               FragTabMyMusicGroupViewTracks.this.buildGroups();
            }
         }

      }

      // A failed group is still counted; the posted step hides the loading dialog and shows the
      // empty view only when the adapter holds no groups yet.
      public void onFailure(Throwable e) {
         ++FragTabMyMusicGroupViewTracks.completedCount;
         if(FragTabMyMusicGroupViewTracks.this.handler == null) {
            WAApplication.instance.showLoading(FragTabMyMusicGroupViewTracks.this.getActivity(), false, (String)null);
         } else {
            FragTabMyMusicGroupViewTracks.this.handler.post(new Runnable() {
               public void run() {
                  WAApplication.instance.showLoading(FragTabMyMusicGroupViewTracks.this.getActivity(), false, (String)null);
                  if(FragTabMyMusicGroupViewTracks.this.adapter != null) {
                     if(FragTabMyMusicGroupViewTracks.this.adapter.getGroups() != null && FragTabMyMusicGroupViewTracks.this.adapter.getGroups().size() > 0) {
                        FragTabMyMusicGroupViewTracks.this.showEmptyView(false);
                     } else {
                        FragTabMyMusicGroupViewTracks.this.showEmptyView(true);
                     }
                  }

               }
            });
         }

      }
   };

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The inflated view is kept across view recreations; if it is still attached to an old
      // parent it must be detached first, because Android refuses to add a view that already has a
      // parent.
      if(this.cview == null) {
         this.cview = inflater.inflate(R.layout.frag_tidal_mymusic_viewgroup_tracks, (ViewGroup)null);
      } else if(this.cview.getParent() != null) {
         ViewGroup parent = (ViewGroup)this.cview.getParent();
         parent.removeView(this.cview);
      }

      // Order matters: initView creates the adapter and buttons that bindSlots attaches listeners
      // to.
      this.initView();
      this.bindSlots();
      this.initUtils();
      return this.cview;
   }

   /**
    * The artist to show, and the favourites type ("artists") that the heart and the favourite
    * check use.
    */
   public void setArtistItem(TiDalMainBaseItem item, String type) {
      this.artistItem = item;
      this.listType = type;
   }

   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Both the group requests and the favourites check need an artist; without one only the
      // empty view is shown.
      if(this.artistItem != null) {
         this.loadAllGroups();
         this.fetchTracks();
      } else {
         this.showEmptyView(true);
      }

   }

   public void initView() {
      this.resources = WAApplication.instance.getResources();
      this.backButton = (Button)this.cview.findViewById(R.id.vback);
      this.titleView = (TextView)this.cview.findViewById(R.id.vtitle);
      this.moreButton = (Button)this.cview.findViewById(R.id.vmore);
      // The more button leads to the search page through clickListener.
      this.moreButton.setVisibility(View.VISIBLE);
      this.initPageView(this.cview);
      this.listView = (ListView)this.cview.findViewById(R.id.vlist);
      if(this.artistItem != null) {
         this.titleView.setText(this.artistItem.name);
      }

      this.setEmptyText(this.cview, SkinHelper.lookupString("tidal_NO_Result"));
      this.showEmptyView(false);
      // The list view survives with cview, so the header is added only on the first creation;
      // adding it again would show it twice.
      if(this.listView.getHeaderViewsCount() == 0) {
         this.headerView = this.createHeaderView();
         this.listView.addHeaderView(this.headerView);
      }
      // The stored user info for selectedUUID supplies the userId and sessionId that the favourite
      // requests send.
      this.userInfo = TidalSessionStore.getInstance().loadUserInfo(this.selectedUUID);
      // A fresh adapter is made on each view creation, so the list stays empty until groups are
      // shown again.
      this.adapter = new GroupAdapter(this.getActivity());
      this.listView.setAdapter(this.adapter);
   }

   public void bindSlots() {
      this.moreButton.setOnClickListener(this.clickListener);
      this.backButton.setOnClickListener(this.clickListener);
      // Taps on album-type groups open the detail page. The title is compared case-insensitively,
      // the item is taken from the matching list by index, and its song_id is copied into
      // album_id; for any other title the new empty item is passed on.
      this.adapter.setOnItemClickListener(new GroupAdapter.ItemClickListener() {
         public void onItemClick(int index, String title) {
            FragTabMyMusicTracksDetail newFragment = new FragTabMyMusicTracksDetail();
            TiDalTracksBaseItem item = new TiDalTracksBaseItem();
            if(title.toUpperCase().equals("ALBUMS".toUpperCase())) {
               item = FragTabMyMusicGroupViewTracks.this.albumList.get(index);
               item.album_id = item.song_id;
            } else if(title.toUpperCase().equals("EPSANDSINGLES".toUpperCase())) {
               item = FragTabMyMusicGroupViewTracks.this.epsAndSinglesList.get(index);
               item.album_id = item.song_id;
            } else if(title.toUpperCase().equals("COMPILATIONS".toUpperCase())) {
               item = FragTabMyMusicGroupViewTracks.this.compilationList.get(index);
               item.album_id = item.song_id;
            }

            if(item != null) {
               newFragment.setItemInfo(item, title, false, true);
               FragmentNavigator.replaceFragment(FragTabMyMusicGroupViewTracks.this.getActivity(), R.id.vfrag, newFragment, true);
               FragmentNavigator.hideFragment(FragTabMyMusicGroupViewTracks.this.getActivity(), FragTabMyMusicGroupViewTracks.this);
            }

         }

         // Show all for an album-type group opens the grid page for this artist and the group's
         // type.
         public void onShowAll(int index, TidalWhatsNewMainItem item) {
            FragTabMyMusicGridViewTracks newFragment = new FragTabMyMusicGridViewTracks();
            newFragment.setTabItems(Arrays.asList(new TiDalMainBaseItem[]{FragTabMyMusicGroupViewTracks.this.artistItem}), FragTabMyMusicGroupViewTracks.this.titleView.getText().toString(), item.mTrackType);
            FragmentNavigator.replaceFragment(FragTabMyMusicGroupViewTracks.this.getActivity(), R.id.vfrag, newFragment, true);
            FragmentNavigator.hideFragment(FragTabMyMusicGroupViewTracks.this.getActivity(), FragTabMyMusicGroupViewTracks.this);
         }
      });
      // Row taps on the track group start the play queue at that row.
      this.adapter.setOnItemActionListener(new GroupAdapter.ItemActionListener() {
         public void onItemClick(int index, String title) {
            FragTabMyMusicGroupViewTracks.this.playTracksFrom(index);
         }

         // Show all for the track group opens the list page for this artist and the group's type.
         public void onShowAll(int index, TidalWhatsNewMainItem item) {
            FragTabMyMusicListViewTracks newFragment = new FragTabMyMusicListViewTracks();
            newFragment.setMainItems(Arrays.asList(new TiDalMainBaseItem[]{FragTabMyMusicGroupViewTracks.this.artistItem}), FragTabMyMusicGroupViewTracks.this.titleView.getText().toString(), item.mTrackType);
            FragmentNavigator.replaceFragment(FragTabMyMusicGroupViewTracks.this.getActivity(), R.id.vfrag, newFragment, true);
            FragmentNavigator.hideFragment(FragTabMyMusicGroupViewTracks.this.getActivity(), FragTabMyMusicGroupViewTracks.this);
         }

         // The more button on a row converts the group to AlbumInfo entries, dropping any that
         // fail to convert, then sets up the options dialog with that list and the row index and
         // shows it anchored to the list view.
         public void onMoreClick(int index, List<TiDalTracksBaseItem> list) {
            if(list != null && list.size() > 0) {
               int size = list.size();
               ArrayList mListDat = new ArrayList();

               for(int i = 0; i < size; ++i) {
                  AlbumInfo ai = TiDalTracksBaseItem.covert2AlbumInfo(list.get(i));
                  if(ai != null) {
                     mListDat.add(ai);
                  }
               }

               FragTabMyMusicGroupViewTracks.this.setAlbumInfos(mListDat, index);
               FragTabMyMusicGroupViewTracks.this.setDelOption(false);
               FragTabMyMusicGroupViewTracks.this.setFavoriteOption();
               FragTabMyMusicGroupViewTracks.this.setTidalInherit(true);
               FragTabMyMusicGroupViewTracks.this.setSingerOption(true);
               FragTabMyMusicGroupViewTracks.this.setAlbumOption(true);
               FragTabMyMusicGroupViewTracks.this.showDlg(FragTabMyMusicGroupViewTracks.this.listView);
            }

         }
      });
   }

   public void initUtils() {
      this.initEmpty();
   }

   private void initEmpty() {
   }

   /**
    * Shows a loading dialog and posts a 15 second fallback that hides it if no answer comes; the
    * fallback is not cancelled, so it also runs after a reply.
    */
   private void deleteFromFavorites() {
      WAApplication.instance.showLoading(this.getActivity(), true, SkinHelper.lookupString("tidal_Deleting____"));
      this.handler.postDelayed(new Runnable() {
         public void run() {
            WAApplication.instance.showLoading(FragTabMyMusicGroupViewTracks.this.getActivity(), false, (String)null);
         }
      }, 15000L);
      this.showEmptyView(false);
      // The numeric id is joined with an empty string to make the string the request takes.
      String id = this.artistItem.id + "";
      // Needs userInfo to be non-null; its userId and sessionId identify the account whose
      // favourites change.
      TidalRequests.removeFavorite(this.userInfo.userId, "artists", id, this.userInfo.sessionId, this.deleteCallback);
   }

   /**
    * Same loading and 15 second fallback as deleteFromFavorites, then sends the add request
    * answered by addCallback.
    */
   private void addToFavorites() {
      WAApplication.instance.showLoading(this.getActivity(), true, SkinHelper.lookupString("tidal_Please_wait"));
      this.handler.postDelayed(new Runnable() {
         public void run() {
            WAApplication.instance.showLoading(FragTabMyMusicGroupViewTracks.this.getActivity(), false, (String)null);
         }
      }, 15000L);
      this.showEmptyView(false);
      TidalRequests.addToFavorites(this.userInfo.userId, "artists", "artistId", this.artistItem.id + "", this.userInfo.sessionId, this.addCallback);
   }

   /**
    * With no selected device nothing happens. If the device is playing one of these tracks the
    * status cycles STOPPED to play, PLAYING to pause and PAUSED_PLAYBACK to play; the new status
    * is stored locally and drawn, and any other status is stored unchanged. Otherwise the queue is
    * started from the first track.
    */
   private void togglePlayback() {
      DeviceItem currDev = WAApplication.instance.selectedDevice;
      if(currDev != null) {
         DeviceInfoExt devInfoExt = currDev.devInfoExt;
         String currentPlayStatus = null;
         if(this.isCurrentPlaying()) {
            currentPlayStatus = devInfoExt.getDlnaPlayStatus();
            if(currentPlayStatus.equals("STOPPED")) {
               WAApplication.instance.getPlayer().play();
               currentPlayStatus = "PLAYING";
            } else if(currentPlayStatus.equals("PLAYING")) {
               WAApplication.instance.getPlayer().pause();
               currentPlayStatus = "PAUSED_PLAYBACK";
            } else if(currentPlayStatus.equals("PAUSED_PLAYBACK")) {
               WAApplication.instance.getPlayer().play();
               currentPlayStatus = "PLAYING";
            }

            devInfoExt.setDlnaPlayStatusByLocal(currentPlayStatus);
            this.updatePlayButton(currentPlayStatus);
         } else {
            this.playTracksFrom(0);
         }

      }
   }

   /**
    * True only when the device's current title, album and artist all equal those of one trackList
    * entry; TextUtils.equals also counts two nulls as equal. No device or no trackList gives
    * false.
    */
   private boolean isCurrentPlaying() {
      boolean ret = false;
      DeviceItem currDev = WAApplication.instance.selectedDevice;
      if(currDev == null) {
         return ret;
      } else {
         DeviceInfoExt devInfoExt = currDev.devInfoExt;
         List dataList = this.trackList;

         for(int index = 0; dataList != null && index < dataList.size(); ++index) {
            AlbumInfo info = (AlbumInfo)dataList.get(index);
            if(TextUtils.equals(devInfoExt.albumInfo.title, info.title) && TextUtils.equals(devInfoExt.albumInfo.album, info.album) && TextUtils.equals(devInfoExt.albumInfo.artist, info.artist)) {
               return true;
            }
         }

         return ret;
      }
   }

   /**
    * Posted to handler so it can be called from any thread. STOPPED and PAUSED_PLAYBACK show the
    * pause drawable and PLAYING shows the play drawable; other statuses leave the icon alone.
    */
   private void updatePlayButton(final String currentPlayStatus) {
      this.handler.post(new Runnable() {
         public void run() {
            if(currentPlayStatus.equals("STOPPED")) {
               FragTabMyMusicGroupViewTracks.this.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            } else if(currentPlayStatus.equals("PLAYING")) {
               FragTabMyMusicGroupViewTracks.this.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
            } else if(currentPlayStatus.equals("PAUSED_PLAYBACK")) {
               FragTabMyMusicGroupViewTracks.this.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            }

         }
      });
   }

   /**
    * The play icon is refreshed only when tracks are loaded and a device is selected: it shows the
    * device status if one of these tracks is playing and STOPPED otherwise. Returning early with
    * no device also skips the adapter refresh.
    */
   public void setupRefreshModes() {
      if(this.trackList != null && this.trackList.size() > 0) {
         DeviceItem currDev = WAApplication.instance.selectedDevice;
         if(currDev == null) {
            return;
         }

         DeviceInfoExt devInfoExt = currDev.devInfoExt;
         if(this.isCurrentPlaying()) {
            String currentPlayStatus = devInfoExt.getDlnaPlayStatus();
            this.updatePlayButton(currentPlayStatus);
         } else {
            this.updatePlayButton("STOPPED");
         }
      }

      if(this.adapter != null) {
         this.adapter.notifyDataSetChanged();
      }

   }

   /**
    * position indexes the converted list, and entries that fail to convert are dropped first. The
    * queue source carries the page title, the source name and a top-tracks URL built with the same
    * 0 and 50 that loadAllGroups uses for the track request.
    */
   private void playTracksFrom(int position) {
      List dataList = this.trackList;
      if(dataList != null && dataList.size() > 0) {
         int listSize = dataList.size();
         ArrayList mListDat = new ArrayList();

         for(int i = 0; i < listSize; ++i) {
            AlbumInfo ai = TiDalTracksBaseItem.covert2AlbumInfo((TiDalTracksBaseItem)dataList.get(i));
            if(ai != null) {
               mListDat.add(ai);
            }
         }

         String title = this.titleView.getText().toString();
         String searchUrl = TidalUrls.topTracksUrl("artists", this.artistItem.id + "", 0, 50);
         SourceItemBase sourceItem = new SourceItemBase();
         sourceItem.Name = title;
         sourceItem.Source = "Tidal";
         sourceItem.SearchUrl = searchUrl;
         sourceItem.isRadio = false;
         PlayQueueHelper.replaceQueueFromIndex(sourceItem, mListDat, position);
         // Called only after the queue has been replaced; an empty trackList skips both.
         this.withWaiting3sShowing();
      }
   }

   /**
    * Builds a preset from the same converted track list. The image comes from the first converted
    * entry, and the queue name is the artist name followed by the local formatted time.
    */
   private void presetTracks() {
      if(this.trackList != null && this.trackList.size() > 0) {
         ArrayList mListDat = new ArrayList();
         int listSize = this.trackList.size();

         for(int i = 0; i < listSize; ++i) {
            AlbumInfo ai = TiDalTracksBaseItem.covert2AlbumInfo(this.trackList.get(i));
            if(ai != null) {
               mListDat.add(ai);
            }
         }

         String searchUrl = TidalUrls.topTracksUrl("artists", this.artistItem.id + "", 0, 50);
         String title = this.artistItem.name;
         PresetModeItem presetItem = new PresetModeItem();
         presetItem.activity = this.getActivity();
         presetItem.parent = this.listView;
         presetItem.search_id = 0L;
         presetItem.searchUrl = searchUrl;
         presetItem.title = title;
         presetItem.search_page = 0;
         presetItem.page_count = 0;
         presetItem.strImgUrl = ((AlbumInfo)mListDat.get(0)).albumArtURI;
         presetItem.albumlist = mListDat;
         presetItem.queueName = title + PresetModeItem.getLocalFormatTime();
         presetItem.sourceType = "Tidal";
         presetItem.isRadio = false;
         this.doPresetAlbums(presetItem);
      }
   }

   /**
    * Posted, so userInfo is read when the runnable runs; only artist lists send the favourites
    * fetch, up to 100 items starting at 0.
    */
   private void fetchTracks() {
      if(this.handler != null) {
         this.handler.post(new Runnable() {
            public void run() {
               if(FragTabMyMusicGroupViewTracks.this.listType.equals("artists")) {
                  TidalRequests.fetchFavoriteItems(FragTabMyMusicGroupViewTracks.this.userInfo.userId, "artists", FragTabMyMusicGroupViewTracks.this.userInfo.sessionId, "320x214", 0, 100, FragTabMyMusicGroupViewTracks.this.trackCallback);
               }

            }
         });
      }

   }

   /**
    * Keeps the list in singerTracks and returns true at the first entry whose Singer_ID equals the
    * artist id; a null or empty list gives false.
    */
   private boolean isFavoriteArtist(List<TiDalTracksBaseItem> dataList) {
      this.singerTracks = dataList;
      if(this.singerTracks != null) {
         int nSize = this.singerTracks.size();

         for(int i = 0; i < nSize; ++i) {
            TiDalTracksBaseItem item = this.singerTracks.get(i);
            if(this.listType.equals("artists") && this.artistItem.id == item.Singer_ID) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Posted to handler, so the flag is read when the runnable runs, not when this is called.
    */
   private void updateFavoriteButton() {
      if(this.handler != null) {
         this.handler.post(new Runnable() {
            public void run() {
               if(FragTabMyMusicGroupViewTracks.this.isFavorite) {
                  FragTabMyMusicGroupViewTracks.this.heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
               } else {
                  FragTabMyMusicGroupViewTracks.this.heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
               }

            }
         });
      }

   }

   /**
    * Sends four requests that all answer to groupCallback; the fourth argument of each becomes the
    * endpoint name it switches on. The loading dialog gets the same 15 second fallback as the
    * favourite requests.
    */
   private void loadAllGroups() {
      if(this.artistItem != null) {
         WAApplication.instance.showLoading(this.getActivity(), true, SkinHelper.lookupString("tidal_Please_wait"));
         this.handler.postDelayed(new Runnable() {
            public void run() {
               WAApplication.instance.showLoading(FragTabMyMusicGroupViewTracks.this.getActivity(), false, (String)null);
            }
         }, 15000L);
         this.showEmptyView(false);
         String id = this.artistItem.id + "";
         TidalRequests.fetchTopTracks("artists", id, "320x320", "Tracks", 0, 50, this.groupCallback);
         TidalRequests.fetchAlbumsFilter("artists", id, "160x160", "ALBUMS", 0, 50, this.groupCallback);
         TidalRequests.fetchAlbumsFilter("artists", id, "160x160", "EPSANDSINGLES", 0, 50, this.groupCallback);
         TidalRequests.fetchAlbumsFilter("artists", id, "160x160", "COMPILATIONS", 0, 50, this.groupCallback);
      }

   }

   /**
    * Returns null when the fragment is not attached. The header takes
    * WAApplication.instance.errorCount as width and two fifths of it as height, so 1080 gives a
    * height of 432.
    */
   private View createHeaderView() {
      if(this.getActivity() != null) {
         View headerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.item_album_header_001, (ViewGroup)null);
         headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.errorCount, WAApplication.instance.errorCount * 2 / 5));
         this.headerImage = (ImageView)headerView.findViewById(R.id.vcontent_header_img);
         this.heartButton = (Button)headerView.findViewById(R.id.vheart);
         this.presetButton = (Button)headerView.findViewById(R.id.vpreset);
         this.playButton = (Button)headerView.findViewById(R.id.vplay);
         // The hidden buttons still keep their space in the header.
         if(AppConfig.hidePresetButton && this.presetButton != null) {
            this.presetButton.setVisibility(View.INVISIBLE);
         }

         // The default picture shows until fetchArtistPicture answers; on success the URL is also
         // stored on artistItem.
         this.headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
         TidalRequests.fetchArtistPicture("" + this.artistItem.id, new TidalRequests.StringCallback() {
            public void onSuccess(final String imageUrl) {
               if(FragTabMyMusicGroupViewTracks.this.handler != null) {
                  FragTabMyMusicGroupViewTracks.this.handler.post(new Runnable() {
                     public void run() {
                        FragTabMyMusicGroupViewTracks.this.artistItem.imgUrl = imageUrl;
                        FragTabMyMusicGroupViewTracks.this.loadHeaderImage(imageUrl);
                     }
                  });
               }

            }

            public void onFailure(Throwable error) {
               if(FragTabMyMusicGroupViewTracks.this.handler != null) {
                  FragTabMyMusicGroupViewTracks.this.handler.post(new Runnable() {
                     public void run() {
                        FragTabMyMusicGroupViewTracks.this.headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
                     }
                  });
               }

            }
         });
         // Made visible first, then hidden again when AppConfig asks for it.
         this.heartButton.setVisibility(View.VISIBLE);
         if(AppConfig.hideFavoriteButton) {
            this.heartButton.setVisibility(View.INVISIBLE);
         }

         this.heartButton.setOnClickListener(this.clickListener);
         this.playButton.setOnClickListener(this.clickListener);
         this.presetButton.setOnClickListener(this.clickListener);
         return headerView;
      } else {
         return null;
      }
   }

   /**
    * The bitmap is requested at errorCount wide by the width_150 dimension high, with the default
    * picture as both placeholder and error image and the source kept in the disk cache.
    */
   private void loadHeaderImage(final String imageloaderUrl) {
      int nImageWidth = WAApplication.instance.errorCount;
      int nImageHeight = (int)this.getResources().getDimension(R.dimen.width_150);
      ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(nImageWidth, nImageHeight);
      ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_017).setErrorResId(R.drawable.sourcemanage_tidalhome_017).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(size).build();
      GlideMgtUtil.loadBitmap(this.getContext(), imageloaderUrl, config, new BitmapLoadingListener() {
         public void onSuccess(Bitmap bitmap) {
            AlbumImageBinder.setBanner(FragTabMyMusicGroupViewTracks.this.headerImage, bitmap);
         }

         // A failed load hands the header view and the default picture to AlbumImageFallback.
         public void onError() {
            AlbumImageFallback.apply(FragTabMyMusicGroupViewTracks.this.headerImage, FragTabMyMusicGroupViewTracks.this.getActivity(), R.drawable.sourcemanage_tidalhome_017);
         }
      });
   }

   /**
    * Rebuilds every group from scratch in a fixed order, tracks then albums, EPs and singles, and
    * compilations, leaving out null lists; an empty but non-null list still yields a group. Tracks
    * show 3 rows and the others 4.
    */
   private void buildGroups() {
      ArrayList itemList = new ArrayList();
      TidalWhatsNewMainItem item;
      if(this.trackList != null) {
         item = new TidalWhatsNewMainItem();
         item.mShowNum = 3;
         item.mTrackType = "Tracks";
         item.mCurrList.addAll(this.trackList);
         itemList.add(item);
         // The header is kept only when tracks exist: it is put back if missing and removed when
         // trackList is null.
         if(this.headerView != null && this.listView.getHeaderViewsCount() == 0) {
            this.listView.addHeaderView(this.headerView);
         }
      } else if(this.headerView != null) {
         this.listView.removeHeaderView(this.headerView);
      }

      if(this.albumList != null) {
         item = new TidalWhatsNewMainItem();
         item.mShowNum = 4;
         item.mTrackType = "ALBUMS";
         item.mCurrList.addAll(this.albumList);
         itemList.add(item);
      }

      if(this.epsAndSinglesList != null) {
         item = new TidalWhatsNewMainItem();
         item.mShowNum = 4;
         item.mTrackType = "EPSANDSINGLES";
         item.mCurrList.addAll(this.epsAndSinglesList);
         itemList.add(item);
      }

      if(this.compilationList != null) {
         item = new TidalWhatsNewMainItem();
         item.mShowNum = 4;
         item.mTrackType = "COMPILATIONS";
         item.mCurrList.addAll(this.compilationList);
         itemList.add(item);
      }

      this.showGroups(itemList);
      // The loading dialog is hidden once the groups are queued for display.
      WAApplication.instance.showLoading(this.getActivity(), false, (String)null);
   }

   /**
    * Posts the adapter update, then refreshes the play icon from the device state.
    */
   private void showGroups(final List<TidalWhatsNewMainItem> groups) {
      if(this.handler != null) {
         this.handler.post(new Runnable() {
            public void run() {
               FragTabMyMusicGroupViewTracks.this.adapter.setGroups(groups);
               FragTabMyMusicGroupViewTracks.this.adapter.notifyDataSetChanged();
               FragTabMyMusicGroupViewTracks.this.setupRefreshModes();
            }
         });
      }

   }

   /**
    * The base class handles the message first; when a fragment-hide message arrives, the current
    * groups are applied again, which also refreshes the play icon.
    */
   public void update(Observable observable, Object data) {
      super.update(observable, data);
      if(data instanceof MessageMenuObject && ((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE && this.adapter != null) {
         this.showGroups(this.adapter.getGroups());
      }

   }
}
