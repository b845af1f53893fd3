/*
 * Lists the local albums found for the name passed to setArtist, using a MusicSplitPageItem whose
 * classify is 0, so loaded entries are keyed by artist when their pinyin is cached. The view is
 * built in onCreateView, and onActivityCreated then attaches a new AlbumAdapter, builds the query
 * from the name and starts the first load. Every refresh queries the next page, merges it with
 * what the adapter already shows and re-sorts by track. The merged result is handed to mHandler
 * for display. Taps queue playback, menu taps open an option dialog, and art loads per item once
 * scrolling settles.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.adapter.VisibleItemsScrollListener;
import com.galsaza.adapter.localmusic.AlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.cache.PinyinCache;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.pinyin.PinyinUtil;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.LocalMusicScanner;
import org.lanvalia.mediaserver.MusicSplitPageItem;

public class FragLocalMusicArtistDetails
  extends FragTabLocBase
{
  /**
   * Static and synchronized, so every instance of this screen shares one map from a key (artist,
   * album or title, depending on classify) to its pinyin without separators; only cachePhonetics
   * adds to it here.
   */
  private static final Map<String, String> phoneticCache = Collections.synchronizedMap(new HashMap<String, String>());
  private Button btnBack = null;
  private Button btnMore = null;
  private TextView tvTitle = null;
  private TextView tvEmpty = null;
  /**
   * Created without a Looper argument, so it posts to the thread that constructed the fragment.
   */
  private Handler mHandler = new Handler();
  private Resources resources = null;
  private View vHeader;
  /**
   * The result of the latest load; the posted runnable reads it at run time and therefore always
   * shows the newest merge.
   */
  private List<AlbumInfo> mAlbums = null;
  private String artist = "";
  /**
   * Stays null until onActivityCreated. Its page number moves on only after a load that returned
   * items.
   */
  private MusicSplitPageItem pageItem = null;
  
  public void setArtist(String artist)
  {
    this.artist = artist;
  }
  
  /**
   * Queries LocalMusicScanner for the current page on the calling thread, adds the results to the
   * adapter's list and sorts it, then posts the redraw. Example: 50 shown plus 50 on page 1 gives
   * 100 sorted entries, and page becomes 2.
   */
  private void loadAlbums()
  {
    cancelLoading();
    final AlbumAdapter adapter = getAdapter();
    // Without an adapter the method stops here, and the loading indicator shown by startLoading is
    // not hidden.
    if (adapter == null) {
      return;
    }
    Collection<AlbumInfo> pageAlbums = LocalMusicScanner.loadSplitPageItems(this.pageItem);
    // The indicator is hidden right after the query, even when it returned null.
    WAApplication.instance.showLoading(getActivity(), false, null);
    List albums = adapter.getAlbumList();
    List emptyList = new ArrayList();
    // Gives addAll a list to write into when the adapter has none or an empty one.
    if ((albums == null) || (albums.size() <= 0)) {
      albums = emptyList;
    }
    if (pageAlbums != null)
    {
      albums.addAll(pageAlbums);
      cachePhonetics(pageAlbums);
    }
    // Sorting the full list mixes new items in by track number instead of appending them at the
    // end; if an override returns null, items keep their merge order.
    Comparator<AlbumInfo> comparator = trackComparator();
    if (comparator != null) {
      Collections.sort(albums, comparator);
    }
    this.mAlbums = albums;
    // An empty page leaves page unchanged, so the next refresh repeats the same query.
    if ((pageAlbums != null) && (pageAlbums.size() > 0)) {
      this.pageItem.page += 1;
    }
    adapter.setScrolling(false);
    // The redraw runs on mHandler's thread: it selects index 0, sets the list, notifies, clears
    // scrolling, ends the load state and toggles the empty view.
    this.mHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        List albums = FragLocalMusicArtistDetails.this.mAlbums;
        adapter.setSelectedIndex(0);
        adapter.setAlbumList(albums);
        adapter.notifyDataSetChanged();
        adapter.setScrolling(false);
        FragLocalMusicArtistDetails.this.vptrBox.loadmoreCompleted();
        if ((albums != null) && (albums.size() > 0)) {
          FragLocalMusicArtistDetails.this.showEmptyView(false);
        } else {
          FragLocalMusicArtistDetails.this.showEmptyView(true);
        }
      }
    });
  }
  
  /**
   * Redraws the current adapter contents and updates the empty view on mHandler, without querying
   * anything; it stops if there is no adapter.
   */
  private void refreshEmptyState()
  {
    if (this.mHandler == null) {
      return;
    }
    this.mHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        AlbumAdapter adapter = FragLocalMusicArtistDetails.this.getAdapter();
        if (adapter == null) {
          return;
        }
        adapter.setScrolling(false);
        adapter.notifyDataSetChanged();
        List albums = adapter.getAlbumList();
        if ((albums != null) && (albums.size() > 0))
        {
          FragLocalMusicArtistDetails.this.showEmptyView(false);
          return;
        }
        FragLocalMusicArtistDetails.this.showEmptyView(true);
      }
    });
  }
  
  /**
   * Shows the indicator with the wait text looked up through SkinHelper, and loadAlbums hides it
   * once the query returns.
   */
  private void startLoading()
  {
    WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("mymusic_Please_wait"));
    loadAlbums();
  }
  
  private void cancelLoading() {}
  
  /**
   * Gets the AlbumAdapter from vptrList, looking inside a HeaderViewListAdapter when ListView
   * wraps it for headers or footers; it is null when vptrList is not set.
   */
  private AlbumAdapter getAdapter()
  {
    if (this.vptrList == null) {
      return null;
    }
    if ((this.vptrList.getAdapter() instanceof HeaderViewListAdapter)) {
      return (AlbumAdapter)((HeaderViewListAdapter)this.vptrList.getAdapter()).getWrappedAdapter();
    }
    return (AlbumAdapter)this.vptrList.getAdapter();
  }
  
  /**
   * The adapter sends menu presses to showAlbumMenu and item presses to playAlbums, each with the
   * position and the adapter's list.
   */
  private AlbumAdapter createAdapter()
  {
    AlbumAdapter adapter = new AlbumAdapter(getActivity());
    adapter.setOnItemMenuListener(new AlbumAdapter.OnItemMenuListener()
    {
      @Override
      public void onItemMenu(int position, List<AlbumInfo> albums)
      {
        FragLocalMusicArtistDetails.this.showAlbumMenu(position, albums);
      }
    });
    adapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener()
    {
      @Override
      public void onItemClick(int position, List<AlbumInfo> albums)
      {
        FragLocalMusicArtistDetails.this.playAlbums(position, albums);
      }
    });
    return adapter;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The view is inflated once and reused. Removing it from its old parent first avoids the
    // failure of adding a View that already has a parent.
    if (this.cview == null) {
      this.cview = inflater.inflate(R.layout.frag_local_music_artist_details, null);
    } else if (this.cview.getParent() != null) {
      ((ViewGroup)this.cview.getParent()).removeView(this.cview);
    }
    // initView has to come before bindSlots, which dereferences the btnBack found by initView.
    initView();
    bindSlots();
    initUtils();
    return this.cview;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Each time the activity is created a fresh adapter replaces the old one, so the list starts
    // empty.
    this.vptrList.setAdapter(createAdapter());
    // single quotes are doubled before the name goes into the query
    this.pageItem = new MusicSplitPageItem(true, 50, 1, 0, this.artist.replace("'", "''"), true);
    // Starts the first query now that both the adapter and pageItem are in place.
    startLoading();
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    cancelLoading();
  }
  
  @Override
  public void initView()
  {
    this.resources = WAApplication.instance.getResources();
    this.vHeader = this.cview.findViewById(R.id.vheader);
    this.btnBack = ((Button)this.cview.findViewById(R.id.vback));
    this.tvTitle = ((TextView)this.cview.findViewById(R.id.vtitle));
    this.btnMore = ((Button)this.cview.findViewById(R.id.vmore));
    // The button still takes up layout space.
    this.btnMore.setVisibility(View.INVISIBLE);
    initPageView(this.cview);
    this.tvEmpty = ((TextView)this.cview.findViewById(R.id.emtpy_textview));
    initPTRBox(this.cview);
    // Shows the upper-cased name from setArtist, or nothing if it was never set.
    this.tvTitle.setText(this.artist.toUpperCase());
    setEmptyText(this.cview, SkinHelper.lookupString("search_NO_Result"));
    // Hidden until a load finds no albums.
    showEmptyView(false);
  }
  
  @Override
  public void bindSlots()
  {
    this.btnBack.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        FragmentNavigator.goBack(FragLocalMusicArtistDetails.this.getActivity());
      }
    });
    // Refreshing queries and appends the next page; load-more only closes its indicator.
    this.vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
      {
        FragLocalMusicArtistDetails.this.vptrBox.loadmoreCompleted();
      }
      
      @Override
      public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
      {
        FragLocalMusicArtistDetails.this.startLoading();
      }
    });
    // Scroll-state changes set the adapter's scrolling flag, which loads clear again; art is
    // fetched for a position only when onItemIdle reports it.
    this.vptrList.setOnScrollListener(new VisibleItemsScrollListener()
    {
      @Override
      public void dispatchScrollState(AbsListView listView, int scrollState)
      {
        AlbumAdapter adapter = FragLocalMusicArtistDetails.this.getAdapter();
        if (adapter != null) {
          adapter.setScrolling(true);
        }
      }
      
      @Override
      public void dispatchScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
      
      @Override
      public void onItemIdle(AbsListView listView, int position)
      {
        AlbumAdapter adapter = FragLocalMusicArtistDetails.this.getAdapter();
        if (adapter != null)
        {
          ImageView iconView = FragTabPTRBase.getDestImageView(FragLocalMusicArtistDetails.this.vptrList, position, R.id.vicon);
          if (iconView != null)
          {
            AlbumInfo albumInfo = (AlbumInfo)adapter.getItem(position);
            // Images are sized to a square of width_120 pixels, with the adapter's default icon
            // shown while loading and on error.
            int i = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_120);
            ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(i, i);
            ImageLoadConfig loadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(adapter.getDefaultIconRes()).setErrorResId(adapter.getDefaultIconRes()).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(overrideSize).build();
            GlideMgtUtil.loadStringRes(FragLocalMusicArtistDetails.this.getActivity().getApplicationContext(), iconView, albumInfo.albumArtURI, loadConfig, null);
          }
        }
      }
    });
  }
  
  /**
   * Compares the track fields as ints, in ascending order: "3" comes before "12", which text order
   * would reverse. A track that is null or not a number makes parseInt throw while sorting.
   */
  protected Comparator<AlbumInfo> trackComparator()
  {
    return new Comparator()
    {
      @Override
      public int compare(Object first, Object second)
      {
        return compareTracks((AlbumInfo)first, (AlbumInfo)second);
      }
      
      public int compareTracks(AlbumInfo first, AlbumInfo second)
      {
        int i = 0;
        if (Integer.parseInt(first.track) > Integer.parseInt(second.track)) {
          i = 1;
        } else if ((Integer.parseInt(first.track) != Integer.parseInt(second.track)) && (Integer.parseInt(first.track) < Integer.parseInt(second.track))) {
          i = -1;
        }
        return i;
      }
    };
  }
  
  /**
   * classify selects the key: 2 is the title, 0 is the artist and 1 is the album, and other values
   * add nothing. This screen's query uses 0, so artist names are keyed. The pinyin is taken from
   * PinyinCache when present, otherwise computed and stored there, and it is added to
   * phoneticCache only if the key is new.
   */
  private void cachePhonetics(Collection<AlbumInfo> albums)
  {
    for (AlbumInfo albumInfo : albums)
    {
      if ((this.pageItem != null) && (albumInfo != null))
      {
        String key = null;
        int i = this.pageItem.classify;
        if (i == 2) {
          key = albumInfo.title;
        } else if (i == 0) {
          key = albumInfo.artist;
        } else if (i == 1) {
          key = albumInfo.album;
        }
        if ((key != null) && (!phoneticCache.containsKey(key)))
        {
          String pinyin = PinyinCache.get(key);
          if (pinyin == null)
          {
            pinyin = PinyinUtil.toPinyinWithSeparator(key, "");
            if (pinyin != null) {
              PinyinCache.put(key, pinyin);
            }
          }
          if (pinyin != null) {
            phoneticCache.put(key, pinyin);
          }
        }
      }
    }
  }
  
  /**
   * Replaces the play queue with the given list and starts at position.
   */
  protected void playAlbums(int position, List<AlbumInfo> albums)
  {
    // Marks the queue source as REMOTE_LOCAL for both name and source, with an empty search URL
    // and no radio.
    SourceItemBase sourceItem = new SourceItemBase();
    sourceItem.Name = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
    sourceItem.Source = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
    sourceItem.SearchUrl = "";
    sourceItem.isRadio = false;
    // After the queue is replaced the host is cast to MusicContentPagersActivity and
    // showCtMenu(true) is called; any other host type throws here.
    PlayQueueHelper.replaceQueueFromIndex(sourceItem, albums, position, new Object[0]);
    ((MusicContentPagersActivity)getActivity()).showCtMenu(true);
  }
  
  /**
   * Prepares the option dialog for the item at position with delete disabled and favorite set. The
   * singer and album entries are shown only if the field is present, not blank and not "<UNKNOWN>"
   * ignoring case.
   */
  public void showAlbumMenu(int position, List<AlbumInfo> albums)
  {
    setAlbumInfos(albums, position);
    setDelOption(false);
    setFavoriteOption();
    AlbumInfo albumInfo = albums.get(position);
    if ((albumInfo.artist != null) && (!albumInfo.artist.toUpperCase().equals("<UNKNOWN>")) && (albumInfo.artist.trim().length() != 0)) {
      setSingerOption(true);
    } else {
      setSingerOption(false);
    }
    if ((albumInfo.album != null) && (!albumInfo.album.toUpperCase().equals("<UNKNOWN>")) && (albumInfo.album.trim().length() != 0)) {
      setAlbumOption(true);
    } else {
      setAlbumOption(false);
    }
    showDlg(this.vptrList);
  }
  
  /**
   * Only a TYPE_FRAGMENT_HIDE MessageMenuObject triggers a redraw of the list and the empty view;
   * other data is ignored.
   */
  @Override
  public void update(Observable observable, Object data)
  {
    if ((!(data instanceof MessageMenuObject)) || (((MessageMenuObject)data).getType() != MessageMenuType.TYPE_FRAGMENT_HIDE)) {
      return;
    }
    refreshEmptyState();
  }
}
