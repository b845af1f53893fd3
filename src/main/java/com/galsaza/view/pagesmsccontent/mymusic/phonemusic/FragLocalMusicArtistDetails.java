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
 * Same album list as the album-details screen, but the page item uses classify 0, so phonetic
 * entries are keyed by artist.
 */
public class FragLocalMusicArtistDetails
  extends FragTabLocBase
{
  /**
   * Private to this class and shared across its instances; entries are only added, never removed.
   */
  private static final Map<String, String> phoneticCache = Collections.synchronizedMap(new HashMap<String, String>());
  private Button btnBack = null;
  private Button btnMore = null;
  private TextView tvTitle = null;
  private TextView tvEmpty = null;
  private Handler mHandler = new Handler();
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
   * Runs on the calling thread and posts only the UI update; returns early before the list has an
   * adapter.
   */
  private void loadAlbums()
  {
    cancelLoading();
    final AlbumAdapter localAlbumAdapter = getAdapter();
    if (localAlbumAdapter == null) {
      return;
    }
    Collection<AlbumInfo> localCollection = LocalMusicScanner.loadSplitPageItems(this.pageItem);
    WAApplication.instance.showLoading(getActivity(), false, null);
    List localList = localAlbumAdapter.getAlbumList();
    List localEmptyList = new ArrayList();
    // When the adapter already holds albums, new items are appended to that same list instance;
    // otherwise to a fresh list.
    if ((localList == null) || (localList.size() <= 0)) {
      localList = localEmptyList;
    }
    if (localCollection != null)
    {
      localList.addAll(localCollection);
      cachePhonetics(localCollection);
    }
    // The merged list is re-sorted as a whole, so page order is lost in favour of track order.
    Comparator<AlbumInfo> localComparator = trackComparator();
    if (localComparator != null) {
      Collections.sort(localList, localComparator);
    }
    this.mAlbums = localList;
    // The page number advances only on a non-empty result; an empty page is requested again on the
    // next refresh.
    if ((localCollection != null) && (localCollection.size() > 0)) {
      this.pageItem.page += 1;
    }
    localAlbumAdapter.setScrolling(false);
    // mAlbums is read when the runnable runs, so a later load finishing first would be shown
    // instead.
    this.mHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        List localList = FragLocalMusicArtistDetails.this.mAlbums;
        localAlbumAdapter.setSelectedIndex(0);
        localAlbumAdapter.setAlbumList(localList);
        localAlbumAdapter.notifyDataSetChanged();
        localAlbumAdapter.setScrolling(false);
        FragLocalMusicArtistDetails.this.vptrBox.loadmoreCompleted();
        if ((localList != null) && (localList.size() > 0)) {
          FragLocalMusicArtistDetails.this.showEmptyView(false);
        } else {
          FragLocalMusicArtistDetails.this.showEmptyView(true);
        }
      }
    });
  }
  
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
        AlbumAdapter localAlbumAdapter = FragLocalMusicArtistDetails.this.getAdapter();
        if (localAlbumAdapter == null) {
          return;
        }
        localAlbumAdapter.setScrolling(false);
        localAlbumAdapter.notifyDataSetChanged();
        List localList = localAlbumAdapter.getAlbumList();
        if ((localList != null) && (localList.size() > 0))
        {
          FragLocalMusicArtistDetails.this.showEmptyView(false);
          return;
        }
        FragLocalMusicArtistDetails.this.showEmptyView(true);
      }
    });
  }
  
  private void startLoading()
  {
    WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("mymusic_Please_wait"));
    loadAlbums();
  }
  
  private void cancelLoading() {}
  
  /**
   * Unwraps a HeaderViewListAdapter before the cast, since adding list headers or footers wraps
   * the adapter.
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
        FragLocalMusicArtistDetails.this.showAlbumMenu(paramAnonymousInt, paramAnonymousList);
      }
    });
    localAlbumAdapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener()
    {
      @Override
      public void onItemClick(int paramAnonymousInt, List<AlbumInfo> paramAnonymousList)
      {
        FragLocalMusicArtistDetails.this.playAlbums(paramAnonymousInt, paramAnonymousList);
      }
    });
    return localAlbumAdapter;
  }
  
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    // A retained view must leave its old parent before being returned, or the container rejects
    // it.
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
    this.pageItem = new MusicSplitPageItem(true, 50, 1, 0, this.artist.replace("'", "''"), true);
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
    // 4 is View.INVISIBLE, so the button still takes up layout space.
    this.btnMore.setVisibility(4);
    initPageView(this.cview);
    this.tvEmpty = ((TextView)this.cview.findViewById(R.id.emtpy_textview));
    initPTRBox(this.cview);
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
        FragmentNavigator.goBack(FragLocalMusicArtistDetails.this.getActivity());
      }
    });
    this.vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onLoadMore(PullToRefreshLayout paramAnonymousPullToRefreshLayout)
      {
        // Load-more just dismisses the footer; paging happens through onRefresh.
        FragLocalMusicArtistDetails.this.vptrBox.loadmoreCompleted();
      }
      
      @Override
      public void onRefresh(PullToRefreshLayout paramAnonymousPullToRefreshLayout)
      {
        FragLocalMusicArtistDetails.this.startLoading();
      }
    });
    this.vptrList.setOnScrollListener(new VisibleItemsScrollListener()
    {
      @Override
      public void dispatchScrollState(AbsListView paramAnonymousAbsListView, int paramAnonymousInt)
      {
        AlbumAdapter localAlbumAdapter = FragLocalMusicArtistDetails.this.getAdapter();
        if (localAlbumAdapter != null) {
          localAlbumAdapter.setScrolling(true);
        }
      }
      
      @Override
      public void dispatchScroll(AbsListView paramAnonymousAbsListView, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {}
      
      // Art is fetched per row only when scrolling settles, as a square of the width_120
      // dimension.
      @Override
      public void onItemIdle(AbsListView paramAnonymousAbsListView, int paramAnonymousInt)
      {
        AlbumAdapter localAlbumAdapter = FragLocalMusicArtistDetails.this.getAdapter();
        if (localAlbumAdapter != null)
        {
          ImageView localImageView = FragTabPTRBase.getDestImageView(FragLocalMusicArtistDetails.this.vptrList, paramAnonymousInt, R.id.vicon);
          if (localImageView != null)
          {
            AlbumInfo localAlbumInfo = (AlbumInfo)localAlbumAdapter.getItem(paramAnonymousInt);
            int i = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_120);
            ImageLoadConfig.OverrideSize localOverrideSize = new ImageLoadConfig.OverrideSize(i, i);
            ImageLoadConfig localImageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(localAlbumAdapter.getDefaultIconRes()).setErrorResId(localAlbumAdapter.getDefaultIconRes()).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(localOverrideSize).build();
            GlideMgtUtil.loadStringRes(FragLocalMusicArtistDetails.this.getActivity().getApplicationContext(), localImageView, localAlbumInfo.albumArtURI, localImageLoadConfig, null);
          }
        }
      }
    });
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
      
      // Throws NumberFormatException for a track that is null or not an integer, which aborts the
      // sort. E.g. "3" vs "12" gives -1.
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
  
  private void cachePhonetics(Collection<AlbumInfo> paramCollection)
  {
    for (AlbumInfo localAlbumInfo : paramCollection)
    {
      if ((this.pageItem != null) && (localAlbumInfo != null))
      {
        String localKey = null;
        int i = this.pageItem.classify;
        // classify 2 keys by title, 0 by artist, 1 by album; other values skip caching.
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
   * Replaces the play queue with the given list and starts at paramInt.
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
   * Singer and album options appear only for non-null, non-blank values other than "<UNKNOWN>" in
   * any letter case.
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
  
  @Override
  public void update(Observable paramObservable, Object paramObject)
  {
    // Reacts only to TYPE_FRAGMENT_HIDE messages and then re-checks the empty view.
    if ((!(paramObject instanceof MessageMenuObject)) || (((MessageMenuObject)paramObject).getType() != MessageMenuType.TYPE_FRAGMENT_HIDE)) {
      return;
    }
    refreshEmptyState();
  }
}
