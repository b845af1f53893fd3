/*
 * Lists the contents of one local music folder in a pull-to-refresh list, loads them off the main
 * thread, and lets the user play an item or open its option menu. The caller must run
 * setAlbumAndKeys first, because onActivityCreated builds the page request from that album and
 * those keys and then starts a background scan. Each scan result is merged into the adapter's list
 * and sorted by pinyin keys from a shared cache. The list is then handed to the UI thread, and a
 * further thread fills in album art URLs and redraws once they are set.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.adapter.localmusic.AlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.cache.PinyinCache;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.pinyin.PinyinComparator;
import com.galsaza.utils.pinyin.PinyinUtil;
import com.galsaza.view.dlg.LoadingDialog2;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtUtils;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.MusicSplitPageItem;
import org.lanvalia.mediaserver.LocalMusicScanner;

public class FragLocalMusicFolderDetail extends FragTabLocBase {
    /**
     * Static, so every instance shares it, and synchronized because the loading thread writes it
     * while the comparator reads it. It maps a source string (title, artist or album, chosen by
     * classify) to its pinyin sort key.
     */
    public static final Map<String, String> sortKeyCache = Collections.synchronizedMap(new HashMap<String, String>());

    View header;

    private Resources resources = null;
    private Button backButton = null;
    private TextView titleView = null;
    private View emptyBox = null;
    private TextView emptyTextView = null;
    private RelativeLayout contentLayout = null;
    private AlbumAdapter adapter = null;
    /**
     * Created in onActivityCreated; its page number advances after each non-empty load.
     */
    MusicSplitPageItem pageItem = null;

    private Handler handler = new Handler();

    private Button moreButton;
    
    private AlbumInfo currentAlbum = null;
    
    /**
     * Holds the quoted key list for the scan; it stays empty unless setAlbumAndKeys receives a
     * non-empty list.
     */
    private String searchKeys = "";
    
    private List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
    
    /**
     * Must run before the view is created, since initView casts currentAlbum to
     * LocalMusicAlbumInfo and reads folderName. Each key is wrapped in single quotes and keys are
     * comma-joined, so ["a","b"] becomes 'a','b'. A null or empty list leaves searchKeys
     * unchanged.
     */
    public void setAlbumAndKeys(AlbumInfo album, List<String> keys) {
        currentAlbum = album;
        
        if (keys != null && keys.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < keys.size(); i++) {
                sb.append('\'');
                sb.append(keys.get(i));
                sb.append('\'');
                
                if (i < keys.size() - 1) {
                    sb.append(',');
                }
            }
            
            searchKeys = sb.toString();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The inflated view is reused when the fragment's view is recreated, and it must be
        // detached from its old parent first because a view can have only one parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_local_phone_music_mian,
                    null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup parent = (ViewGroup) cview.getParent();
                parent.removeView(cview);
            }
        }

        initView();
        bindSlots();
        initUtils();
        return cview;
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter the load result uses already exists.
        pageItem = new MusicSplitPageItem(true, ((LocalMusicAlbumInfo)currentAlbum).songNum, 1, 2);
        pageItem.searchKey = searchKeys;
        startLoading();
    }
    
    private void startLoading() {
        if (handler != null) {
            // Posting to the handler defers the work to the creating thread's next turn, and the
            // scan itself runs on a new thread so it does not block that thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                  Thread t = new Thread(loadRunnable);
                  t.start();
                }
            });
        }
    }
	
    final Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            // Set on every run so the scanner applies pageItem.searchKey to this load.
            pageItem.shouldExecuteSearchKey = true;
            Collection<AlbumInfo> lst = LocalMusicScanner.loadSplitPageItems(pageItem);
            applyLoadedAlbums(lst);
        }
    };

    /**
     * Runs on the loading thread. New items are appended to the adapter's current list when it
     * already has items, otherwise to a fresh list, and the whole list is then re-sorted.
     */
    private void applyLoadedAlbums(final Collection<AlbumInfo> albums) { 
        List<AlbumInfo> currentList = adapter.getAlbumList();
        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        if (currentList != null && currentList.size() > 0) {
            list = currentList;
        }
            
        if (albums != null) {
            list.addAll(albums);
            // Keys are cached before the sort so the comparator can find them.
            cacheSortKeys(albums);
        }
            
        Comparator<AlbumInfo> comparator = getSortComparator();
        if (comparator != null) {
            Collections.sort(list, comparator);
        }
            
        // Kept in a field because both the posted UI runnable and the album art thread read it.
        albumList = list;    
            
        if (albums != null && albums.size() > 0) { 
            // The page advances only when the scan returned items, so an empty result leaves the
            // page number where it was.
            pageItem.page += 1;
        }
        
        adapter.setLoading(false);
        
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                List<AlbumInfo> lst = albumList;
                // The selection goes back to the first row whenever a new list is installed.
                adapter.setSelectedIndex(0);
                adapter.setAlbumList(lst);
                adapter.notifyDataSetChanged();
                adapter.setLoading(false);
                vptrBox.loadmoreCompleted();
                // The argument only picks the text; whether the empty box shows depends on the
                // adapter's count, which was just updated.
                if (lst != null && lst.size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }
            }
        });
        
        
        // Load album art.
        Thread t = new Thread(new Runnable() {
            
            @Override
            public void run() {
                // Fills albumArtURI for each item and then posts a single notify, so the list
                // redraws once rather than once per item.
                for (int i = 0; i < albumList.size(); i++)
                {
                    String albumArtUri = AlbumArtUtils.getAlbumArtUrl(albumList.get(i));
                    albumList.get(i).albumArtURI = albumArtUri;
                }    
            
                handler.post(new Runnable() {
            
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });                
            }
        });
        
        t.start();
    }

    /**
     * When both titles have cached keys they are compared case-insensitively. Otherwise
     * PinyinComparator compares the raw titles. The lookup always uses title, whatever classify
     * was used when the keys were cached.
     */
    protected Comparator<AlbumInfo> getSortComparator() {
        return new Comparator<AlbumInfo>() {

            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                String lhsSortKey = sortKeyCache.get(lhs.title);
                String rhsSortKey = sortKeyCache.get(rhs.title);
                if (lhsSortKey != null && rhsSortKey != null) {
                    return lhsSortKey.compareToIgnoreCase(rhsSortKey);
                }
                
                return PinyinComparator.comparePinyin(lhs.title, rhs.title);
            }
        };
    }

    /**
     * classify 2 takes the title, 0 the artist and 1 the album; any other value, or a null field,
     * caches nothing for that item.
     */
    private void cacheSortKeys(Collection<AlbumInfo> albums) {
        for (AlbumInfo album : albums)
        {
            if (pageItem == null || album == null) {
                continue;
            }
        
            // classify selects the field the sort key is built from
            String sourceString = null;
            if (pageItem.classify == 2) {
                sourceString = album.title;
            }
            else if (pageItem.classify == 0) {
                sourceString = album.artist;
            }
            else if (pageItem.classify == 1) {
                sourceString = album.album;
            }
        
            if (sourceString == null) {
                continue;
            }
        
            // Strings already in the shared map are skipped, so each distinct string is converted
            // once across all instances.
            if (sortKeyCache.containsKey(sourceString)) {
                continue;
            }
        
            // Checks PinyinCache before converting. A fresh conversion joins syllables with an
            // empty separator and is stored in both caches, and a null result is stored in
            // neither.
            String sortKey = PinyinCache.get(sourceString);
            
            if (sortKey == null) {
                sortKey = PinyinUtil.toPinyinWithSeparator(sourceString, "");
                if (sortKey != null) {
                    PinyinCache.put(sourceString, sortKey);
                }
            }
        
            if (sortKey != null) {
                sortKeyCache.put(sourceString, sortKey);
            }
        }
    }

    /**
     * Looks up every widget from cview, so it must run after inflation and before bindSlots.
     * Starting with showEmptyView(true) shows the loading text until the first load completes.
     */
    public void initView() {
        header = (View) cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        contentLayout = (RelativeLayout) cview.findViewById(R.id.vcontent);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setEnabled(true);
        // The more button is enabled but kept invisible, so it takes space without being shown.
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(cview);
        
        emptyBox = (View) cview.findViewById(R.id.vprt_list_box_empty);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        initPTRBox(cview);        
        
        titleView.setText(((LocalMusicAlbumInfo)currentAlbum).folderName.toUpperCase());
        
        adapter = new AlbumAdapter(getActivity());

        vptrList.setAdapter(adapter);
        
        showEmptyView(true);
    }
    
    /**
     * The flag picks only the text: loading when true, no songs when false. Because visibility
     * comes from adapter.getCount(), this must be called after the adapter's data changes.
     */
    public void showEmptyView(boolean loadingView) {
        if (loadingView) {
            emptyTextView.setText(SkinHelper
                    .lookupString("mymusic_Loading____"));
        } else {
            emptyTextView.setText(SkinHelper
                    .lookupString("mymusic_No_song"));
        }
        
        if (adapter.getCount() == 0) {
            emptyBox.setVisibility(View.VISIBLE);
        } else {
            emptyBox.setVisibility(View.GONE);
        }
    }
    
    /**
     * The refresh and load-more handlers only end the gesture on the handler's next turn; neither
     * triggers a new scan.
     */
    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        vptrBox.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                if (handler != null) {
                        handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshLayout.refreshCompleted();
                        }
                    });
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            vptrBox.loadmoreCompleted();
                        }
                    });
                }
            }
        });
        
        // This guard is normally met, because initView creates the adapter before onCreateView
        // calls bindSlots.
        if (adapter != null) {
            adapter.setOnItemMenuListener(new AlbumAdapter.OnItemMenuListener() {
    
                @Override
                public void onItemMenu(int index, List<AlbumInfo> lst) {
                    showAlbumMenu(index, lst);
                }
            });
            
            adapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener() {
            
                @Override
                public void onItemClick(int index, List<AlbumInfo> lst) {
                    // The loading dialog is shown before the play queue is replaced.
                    new LoadingDialog2(getActivity()).show();
                    playAlbums(index, lst);
                }
            });    
        }
    }

    /**
     * Describes the items as a local, non-radio source with an empty search URL and replaces the
     * play queue starting at index. The activity cast means this fragment must be hosted by
     * MusicContentPagersActivity.
     */
    protected void playAlbums(int index, List<AlbumInfo> lst) {
        SourceItemBase srcBase = new SourceItemBase();
        srcBase.Name = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
        srcBase.Source = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
        srcBase.SearchUrl = "";
        srcBase.isRadio = false;
        
        PlayQueueHelper.replaceQueueFromIndex(srcBase, lst, index);
        ((MusicContentPagersActivity)getActivity()).showCtMenu(true);
    }

    /**
     * Delete is always turned off. The artist and album options are turned on only when the field
     * is non-null, not blank and not "<UNKNOWN>" in any letter case. For example, an artist of
     * "<unknown>" upper-cases to "<UNKNOWN>", so the artist option is off.
     */
    public void showAlbumMenu(int index, List<AlbumInfo> lst) {
        setAlbumInfos(lst, index);

        boolean isSingerIndex = true;
        boolean isAlbumIndex = true;

        setDelOption(false);
        setFavoriteOption();

        AlbumInfo info = lst.get(index);
        if (info.artist == null
                || info.artist
                        .toUpperCase().equals("<UNKNOWN>")
                || info.artist.trim().length() == 0) {
            isSingerIndex = false;
        }

        if (info.album == null
                || info.album
                        .toUpperCase().equals("<UNKNOWN>")
                || info.album.trim().length() == 0) {
            isAlbumIndex = false;
        }

        setSingerOption(isSingerIndex);
        setAlbumOption(isAlbumIndex);

        showDlg(vptrList);
    }

    @Override
    public void initUtils() {
        applyThemeColors();
    }

    /**
     * Each widget is null-checked, so this does nothing for widgets that have not been looked up
     * yet.
     */
    private void applyThemeColors() {
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.contentBgColor);
        }

        if (emptyTextView != null) {
            emptyTextView.setTextColor(ThemeColors.contentTextColor);
        }
        
        if (emptyBox != null) {
            emptyBox.setBackgroundColor(ThemeColors.contentBgColor);
        }
    }
    
    /**
     * Posted to the handler so the adapter and the empty view are touched only on the handler's
     * thread.
     */
    private void refreshAfterHide() {
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.setLoading(false);
                        adapter.notifyDataSetChanged();
                        if (adapter.getAlbumList() != null && adapter.getAlbumList().size() > 0) {
                            showEmptyView(false);
                        } else {
                            showEmptyView(true);
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Reacts only to MessageMenuObject notices of type TYPE_FRAGMENT_HIDE; all other notices are
     * ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject)data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshAfterHide();
            }
        }
    }
}
