/*
 * Shows a pull-to-refresh list of local AlbumInfo entries for the name given to setArtist, loaded
 * page by page through LocalMusicScanner and sorted by track number. setArtist has to be called
 * before the view is created, because initView puts the name in the title and onActivityCreated
 * builds the MusicSplitPageItem query from it. onActivityCreated installs a fresh AlbumAdapter and
 * runs the first load. Each pull-to-refresh loads again, appending the next page and advancing the
 * page counter. The query and the sort run on the calling thread, while adapter updates and the
 * empty-view toggle are posted to mHandler.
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

public class FragLocalMusicAlbumDetails
  extends FragTabLocBase
{
  /**
   * Maps each key taken from a loaded album (title, artist or album name, chosen by
   * pageItem.classify) to its pinyin, written with no separator. It is static and synchronized, so
   * every instance of this class shares it; cachePhonetics fills it and nothing here removes
   * entries.
   */
  public static final Map<String, String> phoneticCache = Collections.synchronizedMap(new HashMap<String, String>());
  private Button btnBack = null;
  private Button btnMore = null;
  private TextView tvTitle = null;
  protected TextView tvEmpty = null;
  /**
   * A Handler made with no arguments binds to the looper of the thread that constructs the
   * fragment; all posted list updates run there.
   */
  protected Handler mHandler = new Handler();
  private Resources resources = null;
  private View vHeader;
  /**
   * Holds the merged, sorted list from the latest load. The posted runnable reads this field when
   * it runs, so two quick loads both display the newer list.
   */
  private List<AlbumInfo> mAlbums = null;
  private String artist = "";
  /**
   * The query state for LocalMusicScanner. It is null until onActivityCreated, and its page field
   * moves forward after each load that returns items.
   */
  private MusicSplitPageItem pageItem = null;
  
  public void setArtist(String artist)
  {
    this.artist = artist;
  }
  
  /**
   * Fetches the next page, merges it into the adapter's current list, sorts the result and posts
   * the display update. Example: the adapter holds 50 albums and page 2 returns 20, so 70 albums
   * are sorted by track and page becomes 3.
   */
  private void loadAlbums()
  {
    // Returns at once when no adapter is attached yet, in which case the loading indicator shown
    // by startLoading stays up.
    cancelLoading();
    final AlbumAdapter adapter = getAdapter();
    if (adapter == null) {
      return;
    }
    Collection<AlbumInfo> pageAlbums = LocalMusicScanner.loadSplitPageItems(this.pageItem);
    // Hides the loading indicator shown by startLoading, whether or not the query found anything.
    WAApplication.instance.showLoading(getActivity(), false, null);
    List albums = adapter.getAlbumList();
    List emptyList = new ArrayList();
    // A null or empty list from the adapter is replaced with a new ArrayList so that addAll has a
    // target; a non-empty one is appended to directly.
    if ((albums == null) || (albums.size() <= 0)) {
      albums = emptyList;
    }
    if (pageAlbums != null)
    {
      albums.addAll(pageAlbums);
      cachePhonetics(pageAlbums);
    }
    // The whole merged list is sorted, so a new page is interleaved with earlier ones by track
    // number rather than placed after them. A subclass returning null here keeps the load order.
    Comparator<AlbumInfo> comparator = trackComparator();
    if (comparator != null) {
      Collections.sort(albums, comparator);
    }
    this.mAlbums = albums;
    // Only a page that returned items advances the counter, so after an empty result the next
    // refresh asks for the same page again.
    if ((pageAlbums != null) && (pageAlbums.size() > 0)) {
      this.pageItem.page += 1;
    }
    adapter.setScrolling(false);
    // List, selection and empty-view changes are made on the handler's thread rather than on the
    // thread doing the query.
    this.mHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        List albums = FragLocalMusicAlbumDetails.this.mAlbums;
        adapter.setSelectedIndex(0);
        adapter.setAlbumList(albums);
        adapter.notifyDataSetChanged();
        adapter.setScrolling(false);
        FragLocalMusicAlbumDetails.this.vptrBox.loadmoreCompleted();
        if ((albums != null) && (albums.size() > 0)) {
          FragLocalMusicAlbumDetails.this.showEmptyView(false);
        } else {
          FragLocalMusicAlbumDetails.this.showEmptyView(true);
        }
      }
    });
  }
  
  /**
   * Redraws the adapter's current list and toggles the empty view without loading anything. It is
   * posted to mHandler, and the posted runnable does nothing if no adapter is attached.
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
        AlbumAdapter adapter = FragLocalMusicAlbumDetails.this.getAdapter();
        if (adapter == null) {
          return;
        }
        adapter.setScrolling(false);
        adapter.notifyDataSetChanged();
        List albums = adapter.getAlbumList();
        if ((albums != null) && (albums.size() > 0))
        {
          FragLocalMusicAlbumDetails.this.showEmptyView(false);
          return;
        }
        FragLocalMusicAlbumDetails.this.showEmptyView(true);
      }
    });
  }
  
  /**
   * Shows the loading indicator with the skinned wait text and then loads; loadAlbums hides the
   * indicator again.
   */
  private void startLoading()
  {
    WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("mymusic_Please_wait"));
    loadAlbums();
  }
  
  private void cancelLoading() {}
  
  /**
   * Returns the AlbumAdapter behind vptrList, unwrapping it when ListView has wrapped it in a
   * HeaderViewListAdapter because headers or footers were added. It returns null before vptrList
   * exists.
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
   * Builds an adapter whose item menu opens showAlbumMenu and whose item click calls playAlbums,
   * both with the clicked position and the adapter's list.
   */
  private AlbumAdapter createAdapter()
  {
    AlbumAdapter adapter = new AlbumAdapter(getActivity());
    adapter.setOnItemMenuListener(new AlbumAdapter.OnItemMenuListener()
    {
      @Override
      public void onItemMenu(int position, List<AlbumInfo> albums)
      {
        FragLocalMusicAlbumDetails.this.showAlbumMenu(position, albums);
      }
    });
    adapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener()
    {
      @Override
      public void onItemClick(int position, List<AlbumInfo> albums)
      {
        FragLocalMusicAlbumDetails.this.playAlbums(position, albums);
      }
    });
    return adapter;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The inflated view is kept for later view creations. If it is still attached to an earlier
    // parent it is detached first, since a View may have only one parent when it is returned and
    // added again.
    if (this.cview == null) {
      this.cview = inflater.inflate(R.layout.frag_local_music_artist_details, null);
    } else if (this.cview.getParent() != null) {
      ((ViewGroup)this.cview.getParent()).removeView(this.cview);
    }
    // bindSlots sets listeners on btnBack, which initView assigns, so initView has to run first.
    initView();
    bindSlots();
    initUtils();
    return this.cview;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // A new adapter replaces any earlier one, so loading starts from an empty list.
    this.vptrList.setAdapter(createAdapter());
    // single quotes are doubled before the name goes into the query
    this.pageItem = new MusicSplitPageItem(true, 50, 1, 1, this.artist.replace("'", "''"), true);
    // By this point the adapter has been set, so the first load does not return early.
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
    // The button keeps its layout space but is hidden.
    this.btnMore.setVisibility(View.INVISIBLE);
    initPageView(this.cview);
    this.tvEmpty = ((TextView)this.cview.findViewById(R.id.emtpy_textview));
    initPTRBox(this.cview);
    // The title shows the name from setArtist in upper case; it is blank if setArtist was never
    // called.
    this.tvTitle.setText(this.artist.toUpperCase());
    setEmptyText(this.cview, SkinHelper.lookupString("search_NO_Result"));
    // The empty view starts hidden and appears only after a load or a refresh finds no albums.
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
        FragmentNavigator.goBack(FragLocalMusicAlbumDetails.this.getActivity());
      }
    });
    // Pull-to-refresh appends the next page. Load-more fetches nothing and only ends its own
    // indicator.
    this.vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
      {
        FragLocalMusicAlbumDetails.this.vptrBox.loadmoreCompleted();
      }
      
      @Override
      public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
      {
        FragLocalMusicAlbumDetails.this.startLoading();
      }
    });
    // Any scroll-state change marks the adapter as scrolling, and loadAlbums and refreshEmptyState
    // clear that flag. Album art is requested per position in onItemIdle.
    this.vptrList.setOnScrollListener(new VisibleItemsScrollListener()
    {
      @Override
      public void dispatchScrollState(AbsListView listView, int scrollState)
      {
        AlbumAdapter adapter = FragLocalMusicAlbumDetails.this.getAdapter();
        if (adapter != null) {
          adapter.setScrolling(true);
        }
      }
      
      @Override
      public void dispatchScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
      
      @Override
      public void onItemIdle(AbsListView listView, int position)
      {
        AlbumAdapter adapter = FragLocalMusicAlbumDetails.this.getAdapter();
        if (adapter != null)
        {
          ImageView iconView = FragTabPTRBase.getDestImageView(FragLocalMusicAlbumDetails.this.vptrList, position, R.id.vicon);
          if (iconView != null)
          {
            AlbumInfo albumInfo = (AlbumInfo)adapter.getItem(position);
            // The art is requested as a square of the width_120 dimension in pixels, with the
            // adapter's default icon used as both the placeholder and the error image.
            int i = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_120);
            ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(i, i);
            ImageLoadConfig loadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(adapter.getDefaultIconRes()).setErrorResId(adapter.getDefaultIconRes()).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(overrideSize).build();
            GlideMgtUtil.loadStringRes(FragLocalMusicAlbumDetails.this.getActivity().getApplicationContext(), iconView, albumInfo.albumArtURI, loadConfig, null);
          }
        }
      }
    });
  }
  
  @Override
  public void initUtils()
  {
    super.initUtils();
  }
  
  /**
   * Orders albums by their track field, parsed as an int, in ascending order. For example "2"
   * sorts before "10", where a string comparison would put "10" first. A null or non-numeric track
   * throws NumberFormatException out of Collections.sort.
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
   * Picks a key for each album from pageItem.classify: 2 gives the title, 0 the artist and 1 the
   * album, and any other value skips the album. With classify 1, as set in onActivityCreated, the
   * album name is the key. Its pinyin comes from PinyinCache or is computed and stored there; keys
   * already in phoneticCache are left as they are.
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
   * Replaces the play queue with the whole list, starting at position, using REMOTE_LOCAL as both
   * name and source and an empty search URL. It then calls showCtMenu(true) on the host, so the
   * host must be a MusicContentPagersActivity or the cast throws.
   */
  protected void playAlbums(int position, List<AlbumInfo> albums)
  {
    SourceItemBase sourceItem = new SourceItemBase();
    sourceItem.Name = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
    sourceItem.Source = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
    sourceItem.SearchUrl = "";
    sourceItem.isRadio = false;
    PlayQueueHelper.replaceQueueFromIndex(sourceItem, albums, position, new Object[0]);
    ((MusicContentPagersActivity)getActivity()).showCtMenu(true);
  }
  
  /**
   * Sets up the base-class option dialog for the item at position: delete is off and favorite is
   * set. The singer and album entries are enabled only when that field is non-null, not blank and
   * not "<UNKNOWN>" in any letter case, so "<unknown>" also disables them.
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
   * Reacts only to a MessageMenuObject of type TYPE_FRAGMENT_HIDE, redrawing the list and the
   * empty view; every other notification is ignored.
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
