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

/**
 * Shows one page-loaded list of local albums for a name given through setArtist, sorted by track
 * number; the pull-to-refresh gesture appends the next page.
 */
public class FragLocalMusicAlbumDetails
  extends FragTabLocBase
{
  /**
   * Shared across all instances and threads, keyed by title, artist or album depending on the page
   * classify value; entries are only added, never removed.
   */
  public static final Map<String, String> phoneticCache = Collections.synchronizedMap(new HashMap<String, String>());
  private Button btnBack = null;
  private Button btnMore = null;
  private TextView tvTitle = null;
  protected TextView tvEmpty = null;
  protected Handler mHandler = new Handler();
  private Resources r = null;
  private View vHeader;
  private List<AlbumInfo> mAlbums = null;
  private String artist = "";
  private MusicSplitPageItem pageItem = null;
  
  public void setArtist(String paramString)
  {
    this.artist = paramString;
  }
  
  /**
   * Runs on the calling thread; only the adapter update is posted to the handler. Does nothing
   * when the list has no adapter yet.
   */
  private void loadAlbums()
  {
    cancelLoading();
    final AlbumAdapter localAlbumAdapter = getAdapter();
    if (localAlbumAdapter == null) {
      return;
    }
    // Reads one page using the current page number; the page is advanced below only when something
    // came back.
    Collection<AlbumInfo> localCollection = LocalMusicScanner.loadSplitPageItems(this.pageItem);
    WAApplication.instance.showLoading(getActivity(), false, null);
    List localList = localAlbumAdapter.getAlbumList();
    List localEmptyList = new ArrayList();
    // An empty or missing list from the adapter is replaced with a fresh ArrayList, so new items
    // are appended to the adapter's own list only when it already has entries.
    if ((localList == null) || (localList.size() <= 0)) {
      localList = localEmptyList;
    }
    if (localCollection != null)
    {
      localList.addAll(localCollection);
      cachePhonetics(localCollection);
    }
    // Sorting runs over the whole merged list, so earlier pages and the new page interleave by
    // track number rather than staying in load order.
    Comparator<AlbumInfo> localComparator = trackComparator();
    if (localComparator != null) {
      Collections.sort(localList, localComparator);
    }
    this.mAlbums = localList;
    // An empty or null page leaves the page number unchanged, so the next refresh asks for the
    // same page again.
    if ((localCollection != null) && (localCollection.size() > 0)) {
      this.pageItem.page += 1;
    }
    localAlbumAdapter.setScrolling(false);
    // Adapter and pull-to-refresh state are touched only inside this posted runnable, which reads
    // mAlbums at run time, not the value captured here.
    this.mHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        List localList = FragLocalMusicAlbumDetails.this.mAlbums;
        localAlbumAdapter.setSelectedIndex(0);
        localAlbumAdapter.setAlbumList(localList);
        localAlbumAdapter.notifyDataSetChanged();
        localAlbumAdapter.setScrolling(false);
        FragLocalMusicAlbumDetails.this.vptrBox.loadmoreCompleted();
        if ((localList != null) && (localList.size() > 0)) {
          FragLocalMusicAlbumDetails.this.showEmptyView(false);
        } else {
          FragLocalMusicAlbumDetails.this.showEmptyView(true);
        }
      }
    });
  }
  
  /**
   * Re-evaluates the empty view from whatever the adapter currently holds, without loading
   * anything.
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
        AlbumAdapter localAlbumAdapter = FragLocalMusicAlbumDetails.this.getAdapter();
        if (localAlbumAdapter == null) {
          return;
        }
        localAlbumAdapter.setScrolling(false);
        localAlbumAdapter.notifyDataSetChanged();
        List localList = localAlbumAdapter.getAlbumList();
        if ((localList != null) && (localList.size() > 0))
        {
          FragLocalMusicAlbumDetails.this.showEmptyView(false);
          return;
        }
        FragLocalMusicAlbumDetails.this.showEmptyView(true);
      }
    });
  }
  
  private void startLoading()
  {
    // The loading dialog shown here is dismissed inside loadAlbums once the page read returns.
    WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("mymusic_Please_wait"));
    loadAlbums();
  }
  
  private void cancelLoading() {}
  
  /**
   * The list may wrap the adapter in a HeaderViewListAdapter once header or footer views are
   * added, so the real adapter is unwrapped before casting.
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
  
  private AlbumAdapter createAdapter()
  {
    AlbumAdapter localAlbumAdapter = new AlbumAdapter(getActivity());
    localAlbumAdapter.setOnItemMenuListener(new AlbumAdapter.OnItemMenuListener()
    {
      @Override
      public void onItemMenu(int paramAnonymousInt, List<AlbumInfo> paramAnonymousList)
      {
        FragLocalMusicAlbumDetails.this.showAlbumMenu(paramAnonymousInt, paramAnonymousList);
      }
    });
    localAlbumAdapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener()
    {
      @Override
      public void onItemClick(int paramAnonymousInt, List<AlbumInfo> paramAnonymousList)
      {
        FragLocalMusicAlbumDetails.this.playAlbums(paramAnonymousInt, paramAnonymousList);
      }
    });
    return localAlbumAdapter;
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
  }
  
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    // The inflated view is reused across view recreations; it must be detached from its old parent
    // first, or adding it to the new container would fail.
    if (this.cview == null) {
      this.cview = paramLayoutInflater.inflate(R.layout.frag_local_music_artist_details, null);
    } else if (this.cview.getParent() != null) {
      ((ViewGroup)this.cview.getParent()).removeView(this.cview);
    }
    initView();
    bindSlots();
    initUtils();
    return this.cview;
  }
  
  @Override
  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    this.vptrList.setAdapter(createAdapter());
    // single quotes are doubled before the name goes into the query
    this.pageItem = new MusicSplitPageItem(true, 50, 1, 1, this.artist.replace("'", "''"), true);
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
    this.r = WAApplication.instance.getResources();
    this.vHeader = this.cview.findViewById(R.id.vheader);
    this.btnBack = ((Button)this.cview.findViewById(R.id.vback));
    this.tvTitle = ((TextView)this.cview.findViewById(R.id.vtitle));
    this.btnMore = ((Button)this.cview.findViewById(R.id.vmore));
    // 4 is View.INVISIBLE: the button keeps its layout space but is hidden.
    this.btnMore.setVisibility(4);
    initPageView(this.cview);
    this.tvEmpty = ((TextView)this.cview.findViewById(R.id.emtpy_textview));
    initPTRBox(this.cview);
    // The title shows the name upper-cased with the default locale.
    this.tvTitle.setText(this.artist.toUpperCase());
    setEmptyText(this.cview, SkinHelper.lookupString("search_NO_Result"));
    showEmptyView(false);
  }
  
  @Override
  public void bindSlots()
  {
    this.btnBack.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        FragmentNavigator.goBack(FragLocalMusicAlbumDetails.this.getActivity());
      }
    });
    this.vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onLoadMore(PullToRefreshLayout paramAnonymousPullToRefreshLayout)
      {
        // Load-more only closes the footer; new pages are fetched through onRefresh instead.
        FragLocalMusicAlbumDetails.this.vptrBox.loadmoreCompleted();
      }
      
      @Override
      public void onRefresh(PullToRefreshLayout paramAnonymousPullToRefreshLayout)
      {
        FragLocalMusicAlbumDetails.this.startLoading();
      }
    });
    this.vptrList.setOnScrollListener(new VisibleItemsScrollListener()
    {
      @Override
      public void dispatchScrollState(AbsListView paramAnonymousAbsListView, int paramAnonymousInt)
      {
        AlbumAdapter localAlbumAdapter = FragLocalMusicAlbumDetails.this.getAdapter();
        if (localAlbumAdapter != null) {
          localAlbumAdapter.setScrolling(true);
        }
      }
      
      @Override
      public void dispatchScroll(AbsListView paramAnonymousAbsListView, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {}
      
      // Album art is loaded only once a row settles, so images are not requested for rows that are
      // merely scrolled past.
      @Override
      public void onItemIdle(AbsListView paramAnonymousAbsListView, int paramAnonymousInt)
      {
        AlbumAdapter localAlbumAdapter = FragLocalMusicAlbumDetails.this.getAdapter();
        if (localAlbumAdapter != null)
        {
          ImageView localImageView = FragTabPTRBase.getDestImageView(FragLocalMusicAlbumDetails.this.vptrList, paramAnonymousInt, R.id.vicon);
          if (localImageView != null)
          {
            AlbumInfo localAlbumInfo = (AlbumInfo)localAlbumAdapter.getItem(paramAnonymousInt);
            // Width and height both use the same dimension, so the art is decoded as a square.
            int i = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_120);
            ImageLoadConfig.OverrideSize localOverrideSize = new ImageLoadConfig.OverrideSize(i, i);
            ImageLoadConfig localImageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(localAlbumAdapter.getDefaultIconRes()).setErrorResId(localAlbumAdapter.getDefaultIconRes()).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(localOverrideSize).build();
            GlideMgtUtil.loadStringRes(FragLocalMusicAlbumDetails.this.getActivity().getApplicationContext(), localImageView, localAlbumInfo.albumArtURI, localImageLoadConfig, null);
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
  
  protected Comparator<AlbumInfo> trackComparator()
  {
    return new Comparator()
    {
      @Override
      public int compare(Object paramAnonymousObject1, Object paramAnonymousObject2)
      {
        return compareTracks((AlbumInfo)paramAnonymousObject1, (AlbumInfo)paramAnonymousObject2);
      }
      
      // Track fields must parse as base-10 integers: a null, empty or non-numeric track throws
      // NumberFormatException and aborts the whole sort. E.g. "2" vs "10" gives -1, not the string
      // order.
      public int compareTracks(AlbumInfo paramAnonymousAlbumInfo1, AlbumInfo paramAnonymousAlbumInfo2)
      {
        int i = 0;
        if (Integer.parseInt(paramAnonymousAlbumInfo1.track) > Integer.parseInt(paramAnonymousAlbumInfo2.track)) {
          i = 1;
        } else if ((Integer.parseInt(paramAnonymousAlbumInfo1.track) != Integer.parseInt(paramAnonymousAlbumInfo2.track)) && (Integer.parseInt(paramAnonymousAlbumInfo1.track) < Integer.parseInt(paramAnonymousAlbumInfo2.track))) {
          i = -1;
        }
        return i;
      }
    };
  }
  
  /**
   * Fills the static map with phonetic spellings, checking the shared PinyinCache first so each
   * key is converted at most once; null keys or null conversions are skipped.
   */
  private void cachePhonetics(Collection<AlbumInfo> paramCollection)
  {
    for (AlbumInfo localAlbumInfo : paramCollection)
    {
      if ((this.pageItem != null) && (localAlbumInfo != null))
      {
        String localKey = null;
        int i = this.pageItem.classify;
        // classify 2 keys by title, 0 by artist, 1 by album; any other value caches nothing.
        if (i == 2) {
          localKey = localAlbumInfo.title;
        } else if (i == 0) {
          localKey = localAlbumInfo.artist;
        } else if (i == 1) {
          localKey = localAlbumInfo.album;
        }
        if ((localKey != null) && (!phoneticCache.containsKey(localKey)))
        {
          String localValue = PinyinCache.get(localKey);
          if (localValue == null)
          {
            localValue = PinyinUtil.toPinyinWithSeparator(localKey, "");
            if (localValue != null) {
              PinyinCache.put(localKey, localValue);
            }
          }
          if (localValue != null) {
            phoneticCache.put(localKey, localValue);
          }
        }
      }
    }
  }
  
  /**
   * Replaces the play queue with the whole list, starting playback at the tapped index.
   */
  protected void playAlbums(int paramInt, List<AlbumInfo> paramList)
  {
    SourceItemBase localSourceItemBase = new SourceItemBase();
    localSourceItemBase.Name = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
    localSourceItemBase.Source = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
    localSourceItemBase.SearchUrl = "";
    localSourceItemBase.isRadio = false;
    PlayQueueHelper.replaceQueueFromIndex(localSourceItemBase, paramList, paramInt, new Object[0]);
    ((MusicContentPagersActivity)getActivity()).showCtMenu(true);
  }
  
  /**
   * The singer and album entries are offered only when the field is non-null, not blank and not
   * the placeholder "<UNKNOWN>", compared case-insensitively.
   */
  public void showAlbumMenu(int paramInt, List<AlbumInfo> paramList)
  {
    setAlbumInfos(paramList, paramInt);
    setDelOption(false);
    setFavoriteOption();
    AlbumInfo localAlbumInfo = paramList.get(paramInt);
    if ((localAlbumInfo.artist != null) && (!localAlbumInfo.artist.toUpperCase().equals("<UNKNOWN>")) && (localAlbumInfo.artist.trim().length() != 0)) {
      setSingerOption(true);
    } else {
      setSingerOption(false);
    }
    if ((localAlbumInfo.album != null) && (!localAlbumInfo.album.toUpperCase().equals("<UNKNOWN>")) && (localAlbumInfo.album.trim().length() != 0)) {
      setAlbumOption(true);
    } else {
      setAlbumOption(false);
    }
    showDlg(this.vptrList);
  }
  
  /**
   * Only TYPE_FRAGMENT_HIDE menu messages matter: when the menu hides, the empty view is
   * re-checked against the current adapter contents.
   */
  @Override
  public void update(Observable paramObservable, Object paramObject)
  {
    if ((!(paramObject instanceof MessageMenuObject)) || (((MessageMenuObject)paramObject).getType() != MessageMenuType.TYPE_FRAGMENT_HIDE)) {
      return;
    }
    refreshEmptyState();
  }
}
