/*
 * Shows the selected device's current play queue as a list, or a hint text when no song list is
 * playing or the queue can't be loaded. Becoming visible or resumed runs setUserVisibleHint, which
 * either clears the list or starts loadPlayQueue; the loading flag blocks a second load for two
 * seconds. The queue callbacks and the Observer messages arrive off the UI thread, so every view
 * change is posted through uihd. Observer messages each get a new thread that waits out
 * FragMenuContentCT.panelTransitioning, then reload the queue for index or playlist-name changes
 * on the selected device. Tapping a row enqueues that position and asks the host activity to show
 * its CT menu.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.PlayQueueAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaService;
import com.galsaza.service.PlayQueueHelper;

import config.ThemeColors;

import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

public class FragMenuContentPlaceHolder
extends FragTabBackBase
{
  PlayQueueAdapter adapter = null;
  Button backButton;
  TextView emptyHeader = null;
  View header;
  TextView hintView;
  /**
   * Stays empty until onCreate fills it; initView joins the entries into the hint text, so
   * onCreate must run before initView.
   */
  String[] hints = new String[0];
  ListView listView;
  /**
   * True for two seconds after a load starts, so repeated visibility calls in that window don't
   * start overlapping loads.
   */
  private boolean loading = false;
  Button moreButton;
  private Resources resources = null;
  TextView titleView;
  
  private void applyHintColor()
  {
    this.hintView.setTextColor(ThemeColors.hintTextColor);
  }
  
  /**
   * Builds a fresh adapter on each call and replaces the field, so adapter always refers to the
   * one most recently set on listView.
   */
  private PlayQueueAdapter createAdapter()
  {
    this.adapter = new PlayQueueAdapter(getActivity());
    this.adapter.setClickListener(new PlayQueueAdapter.PlayQueueClickListener()
    {
      @Override
      public void onItemClick(int position, List<AlbumInfo> albums)
      {
        // The albums argument is ignored; playTrack reads the row from the current adapter by
        // position.
        FragMenuContentPlaceHolder.this.playTrack(position);
      }
    });
    return this.adapter;
  }
  
  /**
   * Returns false with no selected device. With a medium of "SONGLIST-LOCAL" or "SONGLIST-NETWORK"
   * it returns true; any medium that isQPlay accepts returns true even if the Spotify check
   * cleared it.
   */
  private boolean isPlayingSongList()
  {
    boolean bool1 = false;
    DeviceItem device = WAApplication.instance.selectedDevice;
    if (device != null)
    {
      String str = device.devInfoExt.getDlnaPlayMedium();
      boolean bool2 = (str.equals("SONGLIST-LOCAL")) || (str.equals("SONGLIST-NETWORK"));
      // The Spotify comparison ignores case, while the song-list names above must match exactly.
      if (!device.devInfoExt.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY")) {
        bool1 = bool2;
      }
      if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isQPlay(str)) {
        bool1 = true;
      }
    }
    return bool1;
  }
  
  private void loadPlayQueue()
  {
    DeviceItem device = WAApplication.instance.selectedDevice;
    // A missing device or a Spotify medium skips the load entirely and leaves the views as they
    // are.
    if ((device != null) && (!device.devInfoExt.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY")))
    {
      PlayQueueHelper.replaceLocalQueueWithCurrent(false, new DlnaService.QueueCallback()
      {
        @Override
        public void onFailure(Throwable error)
        {
          // If uihd is null the failure is dropped and the screen is not updated.
          if (FragMenuContentPlaceHolder.this.uihd != null) {
            FragMenuContentPlaceHolder.this.uihd.post(new Runnable()
            {
              @Override
              public void run()
              {
                // Failure shows the hint and hides the list, the same state as when nothing is
                // playing.
                FragMenuContentPlaceHolder.this.showEmptyView(true);
                FragMenuContentPlaceHolder.this.showContentView(true);
                if (FragMenuContentPlaceHolder.this.hintView != null) {
                  FragMenuContentPlaceHolder.this.hintView.setVisibility(View.VISIBLE);
                }
                if (FragMenuContentPlaceHolder.this.listView != null) {
                  FragMenuContentPlaceHolder.this.listView.setVisibility(View.INVISIBLE);
                }
              }
            });
          }
        }
        
        @Override
        public void onSuccess(final SourceCurrentQueueItem queueItem)
        {
          // Blocks the callback thread in 100 ms steps until the panel transition ends, so the
          // list isn't rebuilt mid-animation.
          while (FragMenuContentCT.panelTransitioning) {
            try
            {
              Thread.sleep(100L);
            }
            catch (InterruptedException e)
            {
              e.printStackTrace();
            }
          }
          final List tracks = queueItem.tracksList;
          // A null or empty track list is handled exactly like a load failure. It is routed to
          // onFailure so the hint text shows instead of an empty list.
          if ((tracks != null) && (tracks.size() > 0))
          {
            if (FragMenuContentPlaceHolder.this.uihd != null) {
              FragMenuContentPlaceHolder.this.uihd.post(new Runnable()
              {
                @Override
                public void run()
                {
                  // The empty header is removed only when the list already has child views.
                  if (FragMenuContentPlaceHolder.this.listView.getChildCount() > 0) {
                    FragMenuContentPlaceHolder.this.listView.removeHeaderView(FragMenuContentPlaceHolder.this.emptyHeader);
                  }
                  FragMenuContentPlaceHolder.this.listView.setAdapter(FragMenuContentPlaceHolder.this.createAdapter());
                  FragMenuContentPlaceHolder.this.adapter.setAlbums(tracks);
                  // LastPlayIndex arrives as text: "3" highlights row 3, an unparsable value falls
                  // back to row 0, and null leaves the new adapter's default index.
                  if (queueItem.LastPlayIndex != null) {
                    try
                    {
                      FragMenuContentPlaceHolder.this.adapter.setPlayingIndex(Integer.parseInt(queueItem.LastPlayIndex));
                    }
                    catch (Exception e)
                    {
                      FragMenuContentPlaceHolder.this.adapter.setPlayingIndex(0);
                    }
                  }
                  FragMenuContentPlaceHolder.this.adapter.notifyDataSetChanged();
                  FragMenuContentPlaceHolder.this.showContentView(true);
                  if (FragMenuContentPlaceHolder.this.hintView != null) {
                    FragMenuContentPlaceHolder.this.hintView.setVisibility(View.INVISIBLE);
                  }
                  if (FragMenuContentPlaceHolder.this.listView != null)
                  {
                    FragMenuContentPlaceHolder.this.listView.setVisibility(View.VISIBLE);
                    if (WAApplication.instance.selectedDevice != null)
                    {
                      // Looks up the row holding the track URI the device reports as playing.
                      int i = FragMenuContentPlaceHolder.this.adapter.indexOfUri(WAApplication.instance.selectedDevice.devInfoExt.getDlnaTrackURI());
                      // Scrolls so two rows show above the playing track: index 5 selects row 3,
                      // while any index below 2, including negative values, selects row 0.
                      if (i >= 2) {
                        FragMenuContentPlaceHolder.this.listView.setSelection(i - 2);
                      } else {
                        FragMenuContentPlaceHolder.this.listView.setSelection(0);
                      }
                    }
                  }
                }
              });
            }
          }
          else
          {
            onFailure(null);
          }
        }
      });
    }
  }
  
  private void onPlayQueueMessage(PlayQueueMessage message)
  {
    DeviceItem device = WAApplication.instance.selectedDevice;
    // Messages for any other device uuid are ignored.
    if ((device != null) && (message.getUuid().equals(device.uuid)))
    {
      PlayQueueMessage.PlayQueueMessageType messageType = message.getType();
      // Other queue message types do not trigger a reload.
      if ((messageType == PlayQueueMessage.PlayQueueMessageType.CurrentIndex) || (messageType == PlayQueueMessage.PlayQueueMessageType.CurretPlayListName)) {
        loadPlayQueue();
      }
    }
  }
  
  private void playTrack(int position)
  {
    // Passes the tapped row's sourceType and position; the host activity must be a
    // MusicContentPagersActivity or the cast throws.
    PlayQueueHelper.enqueue(this.adapter.getAlbums().get(position).sourceType, position);
    ((MusicContentPagersActivity)getActivity()).showCtMenu(true);
  }
  
  private void refreshAdapter()
  {
    if (this.uihd != null) {
      // Posted to uihd because update calls this from a worker thread.
      this.uihd.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (FragMenuContentPlaceHolder.this.adapter != null) {
            FragMenuContentPlaceHolder.this.adapter.notifyDataSetChanged();
          }
        }
      });
    }
  }
  
  @Override
  public void bindSlots()
  {
    bindSlotsForBackView(this.backButton);
  }
  
  @Override
  protected int getLayoutId()
  {
    return R.layout.frag_menu_content_placeholder;
  }
  
  @Override
  public void initUtils()
  {
    applyHintColor();
  }
  
  @Override
  public void initView()
  {
    // Needs cview to be inflated already; every later view method relies on the fields set here.
    this.resources = WAApplication.instance.getResources();
    this.header = this.cview.findViewById(R.id.vheader);
    this.backButton = ((Button)this.cview.findViewById(R.id.vback));
    this.moreButton = ((Button)this.cview.findViewById(R.id.vmore));
    this.hintView = ((TextView)this.cview.findViewById(R.id.vhint));
    this.titleView = ((TextView)this.cview.findViewById(R.id.vtitle));
    this.listView = ((ListView)this.cview.findViewById(R.id.vlist));
    this.moreButton.setVisibility(View.INVISIBLE);
    initPageView(this.cview);
    String str = "";
    int i = 0;
    // With the single default hint the text becomes that hint plus one trailing newline.
    while (i < this.hints.length)
    {
      str = str + this.hints[i] + "\n";
      i += 1;
    }
    this.hintView.setText(str);
    // Hidden here but made visible again in onActivityCreated.
    this.hintView.setVisibility(View.GONE);
    this.titleView.setText(SkinHelper.lookupString("playview_Current").toUpperCase());
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // The screen starts with the hint shown and the list hidden until a load succeeds.
    this.hintView.setVisibility(View.VISIBLE);
    this.listView.setVisibility(View.INVISIBLE);
    showContentView(false);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.hints = new String[] { SkinHelper.lookupString("playview_No_playlist_info_available") };
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // Reruns the visibility logic so returning to this screen refreshes the queue.
    setUserVisibleHint(true);
  }
  
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser)
  {
    super.setUserVisibleHint(isVisibleToUser);
    if (!isPlayingSongList())
    {
      // After 10 ms shows the hint and empties the adapter, so a queue from an earlier song list
      // isn't left on screen.
      this.uihd.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          if (FragMenuContentPlaceHolder.this.hintView != null) {
            FragMenuContentPlaceHolder.this.hintView.setVisibility(View.VISIBLE);
          }
          FragMenuContentPlaceHolder.this.showEmptyView(true);
          FragMenuContentPlaceHolder.this.showContentView(true);
          if (FragMenuContentPlaceHolder.this.adapter != null)
          {
            FragMenuContentPlaceHolder.this.adapter.setAlbums(null);
            FragMenuContentPlaceHolder.this.adapter.notifyDataSetChanged();
          }
        }
      }, 10L);
    }
    else if (!this.loading)
    {
      this.loading = true;
      loadPlayQueue();
      // Clears the loading flag 2000 ms later whether or not the load has finished.
      this.uihd.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          FragMenuContentPlaceHolder.this.loading = false;
        }
      }, 2000L);
    }
  }
  
  @Override
  public void update(Observable observable, final Object data)
  {
    super.update(observable, data);
    // Each message gets its own thread so the wait loop below doesn't block the caller.
    new Thread()
    {
      @Override
      public void run()
      {
        while (FragMenuContentCT.panelTransitioning) {
          try
          {
            sleep(100L);
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
        }
        // Menu wrappers are unpacked first; TYPE_FRAGMENT_HIDE only redraws the rows without
        // reloading the queue.
        if ((data instanceof MessageMenuObject))
        {
          MessageMenuObject menuMessage = (MessageMenuObject)data;
          MessageMenuType messageType = menuMessage.getType();
          if (messageType == MessageMenuType.TYPE_PLAYQUEUE_CHANGED) {
            FragMenuContentPlaceHolder.this.onPlayQueueMessage((PlayQueueMessage)menuMessage.getMessage());
          } else if (messageType == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            FragMenuContentPlaceHolder.this.refreshAdapter();
          }
        }
        else if ((data instanceof PlayQueueMessage))
        {
          FragMenuContentPlaceHolder.this.onPlayQueueMessage((PlayQueueMessage)data);
        }
        else if ((data instanceof SkinInstaller.SkinMessage))
        {
          FragMenuContentPlaceHolder.this.updateThemeWisound();
        }
      }
    }.start();
  }
  
  @Override
  public void updateThemeWisound()
  {
  }
}
