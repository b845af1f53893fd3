/*
 * Shows a search screen over the phone's local music with song, artist and album tabs, where each
 * tab's items are loaded on a background thread and then filtered on the main thread by the text
 * typed into the search history popup. A tab change or a pick from the popup history sets
 * searchType and calls the matching startLoad method. That method loads a split page from
 * LocalMusicScanner, fills the shared sortKeys cache, sorts, and posts a runnable to uiHandler2
 * that filters by case-insensitive substring and hands the matches to the single AlbumListAdapter.
 * A second thread then fills albumArtURI on each result and asks for a redraw only if the same tab
 * is still selected. The adapter and the three split pages the loaders read are created in
 * onActivityCreated, and searchType is the shared switch that the adapter callbacks, the history
 * listener and refreshAdapter all read.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.adapter.VisibleItemsScrollListener;
import com.galsaza.adapter.localmusic.AlbumListAdapter;
import com.galsaza.cache.PinyinCache;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchRequest;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.pinyin.PinyinComparator;
import com.galsaza.utils.pinyin.PinyinUtil;
import com.galsaza.view.dlg.SearchHistoryPopup;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtUtils;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;
import com.zalsabex.SkinHelper;
import config.AppConfig;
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
import org.lanvalia.mediaserver.LocalMusicScanner;
import org.lanvalia.mediaserver.MusicSplitPageItem;

public class FragNormalLocalPhoneMusicMainSearch extends FragTabLocBase {
	
	Button searchButton;
	RelativeLayout bannerLayout;
	private Button backButton =  null;
	private Button moreButton = null;
	private TextView titleView = null;
	/**
	 * Chooses what the back button does: false pops this fragment, true asks a
	 * MusicContentPagersActivity host to show its left page instead.
	 */
	private boolean fromPager = false;
	
	public void setFromPager(boolean b){
		fromPager = b;
	}
	
	private TextView emptyHint = null;
	
	private RadioGroup radioGroup = null;
	private RadioButton songRadio = null;
	private RadioButton artistRadio = null;
	private RadioButton albumRadio = null;
	public int tabIndex = 0;

    /**
     * The same 0/1/2 numbering is passed to adapter.setTabType and highlightTab and checked by the
     * history listener, the adapter menu callback and the art-refresh runnables, so all of them
     * must keep this order.
     */
    private int searchType = 0;//0 : song, 1: artist, 2: album
    
    /**
     * Each list is replaced rather than edited in place, first by a loader thread and then by its
     * posted UI runnable. After that runnable has run, the list holds only the filtered matches,
     * not everything loaded.
     */
    private List<AlbumInfo> songResults = null; 
    private List<AlbumInfo> artistResults = null; 
    private List<AlbumInfo> albumResults = null; 
    
    private View headerView;
    private LinearLayout tabLayout;
    private TextView searchMsg;
    private ImageView searchImage;
    private RelativeLayout searchBox;
    private SearchHistoryPopup searchDialog;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Created once per fragment instance rather than in initView, so the popup and its typed
        // text outlive reruns of onCreateView on the cached view.
        searchDialog = new SearchHistoryPopup(getActivity(), "my_music_search");
        // Used by assignSortLetters to get the spelling whose first letter groups songs.
        pinyinSorter = CharacterParser.getInstance();
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	// The inflated view is kept in cview and reused, so list contents and tab state survive
    	// the fragment's view being recreated.
    	if (cview == null) {
    		cview = inflater.inflate(R.layout.frag_normal_local_music_folder_detail_search, null);
    	} else {
    		// 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
    		ViewGroup parent = (ViewGroup) cview.getParent();
			if (parent != null) {
				parent.removeView(cview);
			}
    	}
    	
    	// These three run on every onCreateView, including with a reused view, so views are looked
    	// up again and every listener and theme color is applied again to the same widgets.
    	initView();
		bindSlots();
		initUtils();
    	
    	return cview;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	((PullableListViewWithControl) this.vptrList).setCanPullDown(false);
    	((PullableListViewWithControl) this.vptrList).setCanPullUp(false);
    	
    	// The adapter is built once here; every later access goes through getListAdapter, and the
    	// loaders do nothing while it is absent.
    	AlbumListAdapter adapter = createAdapter();
        vptrList.setAdapter(adapter);
    	
    	// The song page gets the device's audio file count where the artist and album pages get
    	// 50. cacheSortKeys later reads each page's classify field to decide whether titles,
    	// artists or albums are keyed.
    	this.titleSplitPage = new MusicSplitPageItem(true, LocalMusicScanner.countAudioFiles(), 1, 2);
    	this.artistSplitPage = new MusicSplitPageItem(true,50, 1, 0);
    	this.albumSplitPage = new MusicSplitPageItem(true,50, 1, 1);
    	
    	// Starts on the song tab, matching highlightTab(0) in applyTheme.
    	searchType = 0;
    }
    
    @Override
	public void initView() {
    	this.resources = WAApplication.instance.getResources();
		this.headerView = (View)cview.findViewById(R.id.vheader);
		this.backButton = (Button)cview.findViewById(R.id.vback);
		this.titleView = (TextView)cview.findViewById(R.id.vtitle);
		this.moreButton = (Button)cview.findViewById(R.id.vmore);
		this.moreButton.setVisibility(View.INVISIBLE);
        initPageView(cview);
        
        this.emptyHint = (TextView)cview.findViewById(R.id.vemptyHint);
        this.emptyHint.setVisibility(View.GONE);
        
        this.searchMsg = (TextView)cview.findViewById(R.id.vsearch_msg);
        this.searchImage = (ImageView)cview.findViewById(R.id.vsearch_img);
        this.bannerLayout = (RelativeLayout) cview.findViewById(R.id.relayout1);
        this.searchButton = (Button) cview.findViewById(R.id.vearch_btn);
        
        // The intro text is two HTML font spans, a theme title-colored heading and a
        // normal-colored line, joined by <br>. It stays visible until the first load result is
        // posted.
        String string = SkinHelper.lookupString("search_Find_your_favorite_music") + "\n";
        String fontColorTitle = "<font color=" + HtmlTips.toHexColor(ThemeColors.titleTextColor) + ">" + string + "</font>";
        String string1 = SkinHelper.lookupString("search_Search_for_") + SkinHelper.lookupString("search_songs__artists_and_albums");
        String fontColorMessage = "<font color=" + HtmlTips.toHexColor(ThemeColors.normalTextColor) + ">" + string1 + "</font>";
        String combineContent = String.format("%s <br> %s", fontColorTitle, fontColorMessage);
        this.searchMsg.setText(Html.fromHtml(combineContent));
        this.searchMsg.setVisibility(View.VISIBLE);
        this.searchImage.setVisibility(View.VISIBLE);
        
        this.tabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        // The tab bar stays hidden until a loader's UI runnable shows it, so before any search
        // only the intro message and image are on screen.
        this.tabLayout.setVisibility(View.GONE);
        
        this.searchBox = (RelativeLayout) cview.findViewById(R.id.vsearch_box);
        
        this.radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        this.songRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        this.artistRadio = (RadioButton) cview.findViewById(R.id.radio_two);
        this.albumRadio = (RadioButton) cview.findViewById(R.id.radio_three);
        this.songRadio.setText(SkinHelper.lookupString("search_Song"));
        this.artistRadio.setText(SkinHelper.lookupString("search_Artist"));
        this.albumRadio.setText(SkinHelper.lookupString("search_Album"));
        
        this.initPTRBox(cview);
        
        titleView.setText(SkinHelper.lookupString("search_Search"));
        searchButton.setText(SkinHelper.lookupString("search_Search"));
        this.emptyHint.setText(SkinHelper.lookupString("search_No_search_result"));
        
        // The base empty view gets the same text but is hidden. Load results toggle emptyHint
        // instead, while refreshAdapter toggles this base empty view.
        this.setEmptyText(cview, SkinHelper.lookupString("search_No_search_result"));
        this.showEmptyView(false);
	}

	@Override
	public void bindSlots() {
		// In pager mode the host is checked with instanceof, so any other host makes the button do
		// nothing.
		this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View arg0) {
            	if (!fromPager) {
            		FragmentNavigator.goBack(getActivity());
            	} else {
            		if (getActivity() instanceof MusicContentPagersActivity) {
            			((MusicContentPagersActivity)getActivity()).showLeftPage(true);
            		}
            	}
            }
        });
		
		// Pulling is switched off in onActivityCreated; if either callback still fires it is ended
		// at once, and nothing is fetched from here.
		vptrBox.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {//load more
				pullToRefreshLayout.loadmoreCompleted();
			}
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {//no pull refresh
				pullToRefreshLayout.refreshCompleted();
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
            	switchTab(checkedId);
            }
        });
		
		// The selected request is not read. The current tab's load simply runs again, and its UI
		// runnable filters by whatever text the popup holds at that moment.
		this.searchDialog.setOnHistoryItemSelectedListener(new SearchHistoryPopup.OnHistoryItemSelectedListener() {
			
			@Override
			public void onItemSelected(SearchRequest searchRequest) {
				if (searchType == 0) {
					startLoadSongs();
				} else if (1 == searchType) {
					startLoadArtists();
				} else if (2 == searchType) {
					startLoadAlbums();
				}
			}
		});
		
		// The fragment is hidden while the popup is open; the dismiss listener below restores it,
		// so opening and closing the popup always come in pairs.
		this.searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	searchDialog.showAt(view);
            	FragmentNavigator.hideFragment(getActivity(), FragNormalLocalPhoneMusicMainSearch.this);
            }
        });
		this.searchDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				FragmentNavigator.restoreFragment(getActivity());
			}
		});
		// load album art of visible items when scrolling stops
		this.vptrList.setOnScrollListener(scrollListener);
	}

	@Override
	public void initUtils() {
		initSkin();
	}
    
    /**
     * Colors the empty view, tab bar, search button, banner and radio labels from ThemeColors,
     * then marks the song tab. It runs on every onCreateView through initSkin.
     */
    private void applyTheme() {
    	
    	this.setEmptyViewColor(cview, ThemeColors.titleTextColor);
    	tabLayout.setBackgroundColor(ThemeColors.tabBarColor);
    	
    	// A config flag chooses between the title color and the normal text color for the search
    	// button.
    	if (AppConfig.useTitleColorForSearchButton) {
    		this.searchButton.setTextColor(ThemeColors.titleTextColor);
    	} else {
    		this.searchButton.setTextColor(ThemeColors.normalTextColor);
    	}
    	
    	if (bannerLayout != null) {
			bannerLayout.setBackgroundColor(ThemeColors.bannerColor);
		}
    	
    	// Each radio's label uses a checked-state color list, so the checked tab's text switches
    	// to checkedTextColor without extra code.
    	this.songRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.normalTextColor, ThemeColors.checkedTextColor));
        this.artistRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.normalTextColor, ThemeColors.checkedTextColor));
        this.albumRadio.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.normalTextColor, ThemeColors.checkedTextColor));
        
        //highlight the first one
        this.highlightTab(0);
    }

    /**
     * Besides the theme, tints the search icon to the normal text color. Either a missing drawable
     * or a failed tint leaves the layout's own image in place.
     */
    private void initSkin() {
    	applyTheme();
    	
    	int img_color = ThemeColors.normalTextColor;
    	Drawable img_search = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_available_search_an");
    	if (img_search != null) {
			img_search = SkinHelper.tintDrawable(WAApplication.instance, img_search, img_color);
			if (img_search != null) {
				this.searchImage.setImageDrawable(img_search);
			}
		}
    }
    
    /**
     * Built lazily once and tinted with themeColor. The single drawable is moved between the
     * radios, so only one tab can carry it at a time.
     */
    Drawable tabBackground = null;
    private void highlightTab(int tabIndex){
    	if (tabBackground == null) {
    		Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground = SkinHelper.mutateDrawable(d);
    		tabBackground = SkinHelper.tintDrawableWithColor(tabBackground, ThemeColors.themeColor);
    	}
    	
    	// All three are cleared first so the previously highlighted tab loses its background. An
    	// index outside 0..2 therefore leaves every tab plain.
    	this.songRadio.setBackground(null);
    	this.artistRadio.setBackground(null);
    	this.albumRadio.setBackground(null);
    	
    	if (tabBackground != null) {
    		if (tabIndex == 0){
    			this.songRadio.setBackground(tabBackground);
    		} else if (1 == tabIndex) {
    			this.artistRadio.setBackground(tabBackground);
    		} else if (2 == tabIndex) {
    			this.albumRadio.setBackground(tabBackground);
    		}
    	}
    }
    
    /**
     * Maps the checked radio id to searchType and starts that tab's load. An unknown id leaves
     * searchType and the list unchanged and only re-applies the current highlight.
     */
    private void switchTab(int checkID){
    	// Jumps the list back to its first item so the new tab's results are not shown from the
    	// old scroll position.
    	vptrList.setSelectionAfterHeaderView();
    	
    	if (checkID == this.songRadio.getId()) {
    		searchType = 0;
    		startLoadSongs();
		} else if (checkID == this.artistRadio.getId()) {
			searchType = 1;
			startLoadArtists();
		} else if (checkID == this.albumRadio.getId()) {
			searchType = 2;
			startLoadAlbums();
		}
    	
    	this.highlightTab(searchType);
    }
    
    //songs
	private void startLoadSongs() {
		// The loading dialog opens on the main thread; only the posted UI runnable in loadSongs
		// closes it.
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("mymusic_Please_wait"));
		Thread loadThread = new Thread(new Runnable() {
			@Override
            public void run() {
				loadSongs();
			}
		});
		loadThread.start();
	}
	
	/**
	 * Runs on a worker thread. View work is posted to uiHandler2, and art URLs are resolved on a
	 * further thread so the list can appear before the art is ready.
	 */
	private void loadSongs() {
		AlbumListAdapter adapter = this.getListAdapter();
		if(adapter != null) {
			Collection<AlbumInfo> searchResult = LocalMusicScanner.loadSplitPageItems(this.titleSplitPage);
			if (searchResult != null) {
				List<AlbumInfo> list = new ArrayList<AlbumInfo>();
				list.addAll(searchResult);
				
				// songResults is replaced with a new list so that the list handed to the adapter
				// earlier is not changed off the main thread.
				songResults = list;
				
				// Keys are cached before sorting so the title comparator finds both keys in
				// sortKeys and takes its fast compareToIgnoreCase path instead of comparing pinyin
				// for each pair.
				this.cacheSortKeys(this.titleSplitPage, searchResult);
			} else {
				songResults = songResults == null ? new ArrayList<AlbumInfo>() : new ArrayList<AlbumInfo>(songResults);
			}
			
	    	// The sort runs even when searchResult was null; songResults then holds a copy of the
	    	// earlier results or an empty list.
	    	Comparator<AlbumInfo> titleComparator = this.getTitleComparator();
	    	if (titleComparator != null) {
	    		Collections.sort(songResults, titleComparator);
			}
	    	
			// Views and the adapter are touched only inside this runnable, which runs on
			// uiHandler2's thread.
			uiHandler2.post(new Runnable() {
				@Override
                public void run() {
					tabLayout.setVisibility(View.VISIBLE);
					searchMsg.setVisibility(View.GONE);
					searchImage.setVisibility(View.GONE);
					WAApplication.instance.showLoading(getActivity(), false, null);
					
					vptrBox.loadmoreCompleted();
					
					// Keeps entries whose title contains the typed text, ignoring case. For
					// example, key "LOVE" matches title "Endless Love" because "endless
					// love".indexOf("love") is 8. An empty key or no loaded songs yields an empty
					// list, which shows emptyHint.
					List<AlbumInfo> list = new ArrayList<AlbumInfo>();
					String key = searchDialog.getInputText();
					if (!TextUtils.isEmpty(key) && songResults.size() > 0) {
						for (AlbumInfo info : songResults) {
							if (!TextUtils.isEmpty(info.getTitle())) {
								if (info.getTitle().toLowerCase().indexOf(key.toLowerCase()) != -1) {
									list.add(info);
								}
							}
						}
					}
					songResults = list;
					
					if (list.size() <= 0) {
						AppLog.logger.log("MUZO-UI", "本地音乐搜索为空!");
						emptyHint.setVisibility(View.VISIBLE);
					} else {
						emptyHint.setVisibility(View.INVISIBLE);
					}
					adapter.setTabType(searchType);
					// Only the song tab gets sort letters. Each shown entry's name is set from its
					// title, and it is grouped under A–Z or "#".
					songResults = assignSortLetters(list);
					adapter.setAlbumList(songResults);
					adapter.setScrolling(false);
					adapter.notifyDataSetChanged();
				}
			});
			
			// albumArtURI is written onto the same AlbumInfo objects the adapter holds, so a plain
			// notifyDataSetChanged later is enough to show the art.
			Thread loadThread2 = new Thread(new Runnable() {
				@Override
                public void run() {
					List<AlbumInfo> artList = songResults;
					for (int i = 0; i < artList.size(); i++)
						artList.get(i).albumArtURI = AlbumArtUtils.getAlbumArtUrl(artList.get(i));

					uiHandler2.post(new Runnable() {
						@Override
						public void run() {
							// Redraws only if the user is still on the song tab; a tab switch in
							// the meantime has already given the adapter another list.
							if (searchType == 0) {
								AppLog.logger.log("MUZO-UI", "本地音乐重刷图片!");
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			});
			loadThread2.start();
		}
	}
	
	//artists
	private void startLoadArtists() {
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("mymusic_Please_wait"));
		Thread loadThread = new Thread(new Runnable() {
			@Override
            public void run() {
				loadArtists();
			}
		});
		loadThread.start();
	}
	
	/**
	 * Same flow as loadSongs, except that a null result gives an empty list instead of keeping the
	 * earlier results, and no sort letters are assigned. The filter matches on the artist field.
	 */
	private void loadArtists() {
		AlbumListAdapter adapter = this.getListAdapter();
		if (adapter != null) {
			Collection<AlbumInfo> searchResult = LocalMusicScanner.loadSplitPageItems(this.artistSplitPage);
			
			List<AlbumInfo> list = new ArrayList<AlbumInfo>();
			if (searchResult != null) {
				list.addAll(searchResult);
				this.cacheSortKeys(this.artistSplitPage, searchResult);
			}
			
	    	// The artist comparator uses the keys cacheSortKeys just stored; an artist with no
	    	// cached key falls back to a pinyin comparison.
	    	Comparator<AlbumInfo> artistComparator = this.getArtistComparator();
	    	if (artistComparator != null) {
	    		Collections.sort(list, artistComparator);
			}
	    	
			artistResults = list;
			adapter.setScrolling(false);
			uiHandler2.post(new Runnable() {
				@Override
                public void run() {
					tabLayout.setVisibility(View.VISIBLE);
					searchMsg.setVisibility(View.GONE);
					searchImage.setVisibility(View.GONE);
					WAApplication.instance.showLoading(getActivity(), false, null);
					
					List<AlbumInfo> list = new ArrayList<AlbumInfo>();
					String key = searchDialog.getInputText();
					if (!TextUtils.isEmpty(key) && artistResults.size() > 0) {
						for (AlbumInfo info : artistResults) {
							if (!TextUtils.isEmpty(info.getArtist())) {
								if (info.getArtist().toLowerCase().indexOf(key.toLowerCase()) != -1) {
									list.add(info);
								}
							}
						}
					}
					artistResults = list;
					
					if (list.size() <= 0) {
						emptyHint.setVisibility(View.VISIBLE);
					} else {
						emptyHint.setVisibility(View.INVISIBLE);
					}
					
					adapter.setTabType(searchType);
					adapter.setAlbumList(artistResults);
					adapter.notifyDataSetChanged();
					adapter.setScrolling(false);
					vptrBox.loadmoreCompleted();
				}
			});
			
			Thread loadThread2 = new Thread(new Runnable() {
				@Override
                public void run() {
					List<AlbumInfo> artList = artistResults;
					for (int i = 0; i < artList.size(); i++)
						artList.get(i).albumArtURI = AlbumArtUtils.getAlbumArtUrl(artList.get(i));
					
					uiHandler2.post(new Runnable() {
						@Override
						public void run() {
							// Skips the redraw unless the artist tab is still selected.
							if (1 == searchType) {
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			});
			loadThread2.start();
		}
	}
	
	//album
	private void startLoadAlbums() {
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("mymusic_Please_wait"));
		Thread loadThread = new Thread(new Runnable() {
			@Override
            public void run() {
				loadAlbums();
			}
		});
		loadThread.start();
	}
	
	/**
	 * Same flow as loadArtists, but the filter matches on the album field, and the split page
	 * advances after a non-empty result.
	 */
	private void loadAlbums() {
		AlbumListAdapter adapter = this.getListAdapter();
		if(adapter != null){
			Collection<AlbumInfo> searchResult = LocalMusicScanner.loadSplitPageItems(this.albumSplitPage);
			
			List<AlbumInfo> list = new ArrayList<AlbumInfo>();
			if (searchResult != null) {
				list.addAll(searchResult);
				this.cacheSortKeys(this.albumSplitPage, searchResult);
			}
			
	    	Comparator<AlbumInfo> albumComparator = this.getAlbumComparator();
	    	if (albumComparator != null) {
	    		Collections.sort(list, albumComparator);
			}
	    	
	    	albumResults = list;
	    	// Each non-empty album load raises albumSplitPage.page, so the next loadAlbums call
	    	// passes a higher page value. The title and artist pages are never advanced in this
	    	// class.
	    	if (searchResult != null && searchResult.size() > 0){
				this.albumSplitPage.page++;
			}
			adapter.setScrolling(false);
			uiHandler2.post(new Runnable() {
				@Override
                public void run() {
					tabLayout.setVisibility(View.VISIBLE);
					searchMsg.setVisibility(View.GONE);
					searchImage.setVisibility(View.GONE);
					WAApplication.instance.showLoading(getActivity(), false, null);
					
					List<AlbumInfo> list = new ArrayList<AlbumInfo>();
					String key = searchDialog.getInputText();
					if (!TextUtils.isEmpty(key) && albumResults.size() > 0) {
						for (AlbumInfo info : albumResults) {
							if (!TextUtils.isEmpty(info.getAlbum())) {
								if (info.getAlbum().toLowerCase().indexOf(key.toLowerCase()) != -1) {
									list.add(info);
								}
							}
						}
					}
					albumResults = list;
					
					if (list.size() <= 0) {
						emptyHint.setVisibility(View.VISIBLE);
					} else {
						emptyHint.setVisibility(View.INVISIBLE);
					}
					adapter.setTabType(searchType);
					adapter.setAlbumList(albumResults);
					adapter.notifyDataSetChanged();
					adapter.setScrolling(false);
					vptrBox.loadmoreCompleted();
				}
			});
			
			Thread loadThread2 = new Thread(new Runnable() {
				@Override
                public void run() {
					List<AlbumInfo> artList = albumResults;
					for (int i = 0; i < artList.size(); i++)
						artList.get(i).albumArtURI = AlbumArtUtils.getAlbumArtUrl(artList.get(i));
					
					uiHandler2.post(new Runnable() {
						@Override
						public void run() {
							// Redraws only while the album tab is still selected.
							if (2 == searchType) {
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			});
			loadThread2.start();
		}
	}
	
	/**
	 * Replaces the play queue with infoLst starting at index which. The source is marked
	 * REMOTE_LOCAL with an empty search URL and isRadio false, and the activity is then cast to
	 * MusicContentPagersActivity to show its center page.
	 */
	protected void playAlbums(int which, List<AlbumInfo> infoLst) {
		SourceItemBase source = new SourceItemBase();
		source.Name = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
		source.Source = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
		source.SearchUrl = "";
		source.isRadio = false;
		
		PlayQueueHelper.replaceQueueFromIndex(source, infoLst, 
				which);
		
		((MusicContentPagersActivity)getActivity()).showCenterPage(true);
	}

	/**
	 * Opens the options dialog for one entry with delete switched off. The singer and album
	 * options are offered only when the field is present, not blank and not "<UNKNOWN>" in any
	 * case. For example, "<unknown>" upper-cases to "<UNKNOWN>" and "   " trims to length 0, and
	 * both hide the option.
	 */
	public void showItemOptions(int which, List<AlbumInfo> infoList) {
		 
		setAlbumInfos(infoList, which);
		
		setDelOption(false);
		setFavoriteOption();
		
		AlbumInfo info = infoList.get(which);
	 
		if (info.artist == null || info.artist.toUpperCase().equals("<UNKNOWN>") || info.artist.trim().length() == 0) {
			this.setSingerOption(false);
		} else {
			this.setSingerOption(true);
		}
		
		if (info.album == null || info.album.toUpperCase().equals("<UNKNOWN>") || info.album.trim().length() == 0) {
			this.setAlbumOption(false);
		} else {
			this.setAlbumOption(true);
		}
		
		this.showDlg(this.vptrList);
	}
	
	/**
	 * A row click opens the options dialog. The row menu action depends on searchType: on the song
	 * tab it plays from that position; on the other tabs it opens the artist or album detail
	 * fragment and hides this one.
	 */
	private AlbumListAdapter createAdapter(){
		AlbumListAdapter adapter = new AlbumListAdapter(this.getActivity());
		adapter.setOnItemClickListener(new AlbumListAdapter.AlbumItemClickListener() {
			@Override
			public void onItemClick(int which, List<AlbumInfo> lst) {
				showItemOptions(which, lst);
			}
		});
		
		adapter.setOnItemMenuListener(new AlbumListAdapter.AlbumItemMenuListener() {
			@Override
			public void onItemMenuClick(int position, final List<AlbumInfo> lst) {
				if (searchType == 0) {
					playAlbums(position, lst);
				} else if (searchType == 1) {
					FragNormalLocalMusicArtistDetails fragArtDetials = new FragNormalLocalMusicArtistDetails();
					fragArtDetials.setArtistName(lst.get(position).artist);
					FragmentNavigator.addFragment(getActivity(), R.id.vfrag,fragArtDetials, true);
					FragmentNavigator.hideFragment(getActivity(), FragNormalLocalPhoneMusicMainSearch.this);
				} else if (searchType == 2) {
					FragNormalLocalMusicAlbumDetails fragment = new FragNormalLocalMusicAlbumDetails();
					fragment.setKeyword(lst.get(position).album);
					FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
					FragmentNavigator.hideFragment(getActivity(), FragNormalLocalPhoneMusicMainSearch.this);
				}
			}
        });
		return adapter;
	}
	
	/**
	 * A ListView with headers or footers wraps its adapter in HeaderViewListAdapter, so the
	 * wrapped adapter is unwrapped to reach the AlbumListAdapter. The result is null if the list
	 * is missing or no adapter has been set.
	 */
	private AlbumListAdapter getListAdapter(){
		AlbumListAdapter adapter = null;
		if (vptrList != null) {
			if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
				adapter = (AlbumListAdapter)((HeaderViewListAdapter)vptrList.getAdapter()).getWrappedAdapter();
			} else {
				adapter = (AlbumListAdapter)vptrList.getAdapter();
			}
		}
		return adapter;
	}
	
	private MusicSplitPageItem titleSplitPage;
	private MusicSplitPageItem artistSplitPage;
	private MusicSplitPageItem albumSplitPage;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment; the
	 * loader threads post all view updates through it.
	 */
	protected Handler uiHandler2 = new Handler();
	
	private Resources resources = null;
	
    /**
     * Marks the adapter as scrolling on every scroll-state change. When an item goes idle, its
     * icon is loaded directly into the visible row instead of rebinding the whole list.
     */
    VisibleItemsScrollListener scrollListener = new VisibleItemsScrollListener() {
		@Override
		public void dispatchScrollState(AbsListView view, int scrollState) {
			AlbumListAdapter adapter = getListAdapter();
			if (adapter != null) {
				adapter.setScrolling(true);
			}
		}

		@Override
		public void dispatchScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onItemIdle(AbsListView view, final int idx) {
			// Clears the scrolling flag, then returns early if the row at idx has no visible icon
			// view.
			AlbumListAdapter adapter = getListAdapter();
			if (adapter != null) {
				adapter.setScrolling(false);
				
				// 普通刷新(只有item可见时，给item刷新)
				final ImageView iconView = FragTabPTRBase.getDestImageView(vptrList, idx,R.id.vicon);
				if (iconView == null) return;
				AlbumInfo alum = (AlbumInfo)adapter.getItem(idx);
				if (alum != null) {
					// The art is requested as a width_80 square, with the adapter's default icon
					// as both placeholder and error image, Glide's memory cache kept on and the
					// source cached on disk.
					int width = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
					int dimen = width;
					ImageLoadConfig.OverrideSize os = new ImageLoadConfig.OverrideSize(dimen, dimen);
					ImageLoadConfig disCacheNew = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
							.setSkipMemoryCache(false)
							.setAsBitmap(true)
							.setPlaceHolderResId(adapter.getDefaultIconRes())//默认
							.setErrorResId(adapter.getDefaultIconRes())//default fail
							.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
							.setSize(os)
							.build();
					GlideMgtUtil.loadStringRes(mContext, iconView, alum.albumArtURI, disCacheNew, null);
				}
			}
		}
	};
    
	/**
	 * Returns a new list holding the same AlbumInfo objects, mutated in place, or null for null
	 * input. The letter is the upper-cased first character of the title's spelling: a spelling
	 * starting with "b" gives "B", while one starting with "3" or a blank spelling gives "#".
	 */
	private List<AlbumInfo> assignSortLetters(List<AlbumInfo> slist) {
		List<AlbumInfo> list;
		
		if (slist == null) {
			list = null;
		} else {
			list = new ArrayList<AlbumInfo>();

			for (int i = 0; i < slist.size(); i++) {
				AlbumInfo info = slist.get(i);
				info.setName(slist.get(i).getTitle());

				// 获取sortKey中的第一个汉字名字拼音的首字母，调用 汉字转拼音类 CharacterParser 的 获取第一个拼音方法。
				String firstletter = pinyinSorter.getSpelling(slist.get(i).getTitle());
				String sortString = "";
				if (!StringUtils.isBlank(firstletter)) {
					sortString = firstletter.substring(0, 1).toUpperCase();
				}

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					info.setSortLatters(sortString.toUpperCase());
				} else {
					info.setSortLatters("#");
				}

				list.add(info);
			}
		}
		return list;
	}
	
	private CharacterParser pinyinSorter;
	
	/**
	 * Static and synchronized because loader threads of any instance write it while sorts read it.
	 * It is keyed by the raw title, artist or album text, so equal text shares one key, and
	 * nothing in this class removes entries.
	 */
	public static final Map<String, String> sortKeys = Collections.synchronizedMap(new HashMap<String, String>());
	
	/**
	 * Compares the cached pinyin keys ignoring case when both titles have one; otherwise compares
	 * the raw titles with PinyinComparator. The album and artist comparators below follow the same
	 * rule on their own fields.
	 */
	protected Comparator<AlbumInfo> getTitleComparator() {
		return new Comparator<AlbumInfo>() {
			@Override
			public int compare(AlbumInfo object1, AlbumInfo object2) {
				return compareByTitle(object1, object2);
			}

			public int compareByTitle(AlbumInfo alum1, AlbumInfo alum2) {
				String str1 = sortKeys.get(alum1.title);
				String str2 = sortKeys.get(alum2.title);
				
				if (str1 != null && str2 != null) {
					return str1.compareToIgnoreCase(str2);
				}
				
				return PinyinComparator.comparePinyin(alum1.title, alum2.title);
			}
		};
	}

	protected Comparator<AlbumInfo> getAlbumComparator() {
		return new Comparator<AlbumInfo>() {
			@Override
			public int compare(AlbumInfo object1, AlbumInfo object2) {
				return compareByAlbum(object1, object2);
			}

			public int compareByAlbum(AlbumInfo alum1, AlbumInfo alum2) {
				String str1 = sortKeys.get(alum1.album);
				String str2 = sortKeys.get(alum2.album);
				
				if (str1 != null && str2 != null) {
					return str1.compareToIgnoreCase(str2);
				}
				
				return PinyinComparator.comparePinyin(alum1.album, alum2.album);
			}
		};
	}

	protected Comparator<AlbumInfo> getArtistComparator() {
		return new Comparator<AlbumInfo>() {
			@Override
			public int compare(AlbumInfo object1, AlbumInfo object2) {
				return compareByArtist(object1, object2);
			}

			public int compareByArtist(AlbumInfo alum1, AlbumInfo alum2) {
				String str1 = sortKeys.get(alum1.artist);
				String str2 = sortKeys.get(alum2.artist);
				
				if (str1 != null && str2 != null) {
					return str1.compareToIgnoreCase(str2);
				}

				return PinyinComparator.comparePinyin(alum1.artist, alum2.artist);
			}
		};
	}
	
	/**
	 * Picks the field from item.classify (2 title, 0 artist, 1 album; any other value caches
	 * nothing). Text already in sortKeys is skipped, PinyinCache is tried before converting with
	 * PinyinUtil, and a null conversion is stored nowhere, so it is retried on the next load.
	 */
	private void cacheSortKeys(MusicSplitPageItem item, Collection<AlbumInfo> splitPage) {
		for (AlbumInfo info : splitPage) {
			if (item != null && info != null) {
				String str = null;
				int classify = item.classify;
				if (classify == 2) {
					str = info.title;
				} else if (classify == 0) {
					str = info.artist;
				} else if (classify == 1) {
					str = info.album;
				}
				
				if (str != null && !sortKeys.containsKey(str)) {
					String v = PinyinCache.get(str);
					if (v == null) {
						v = PinyinUtil.toPinyinWithSeparator(str, "");
						if (v != null) {
							PinyinCache.put(str, v);
						}
					}
					if (v != null) {
						sortKeys.put(str, v);
					}
				}
			}
		}
	}
	
	/**
	 * Posted to the main thread. When the adapter has rows and the song tab is active, it re-sets
	 * songResults and redraws; the artist and album tabs keep their current list. The base empty
	 * view is shown only when the adapter's list is null or empty.
	 */
	private void refreshAdapter() {
        if (uiHandler2 != null) {
        	uiHandler2.post(new Runnable() {
                @Override
				public void run() {
					AlbumListAdapter adapter = getListAdapter();
					if (adapter != null) {
						if (adapter.getAlbumList() != null && adapter.getAlbumList().size() > 0) {
							if (searchType == 0) {
								adapter.setScrolling(false);
								adapter.setAlbumList(songResults);
								adapter.notifyDataSetChanged();
							}
							showEmptyView(false);
						} else {
							showEmptyView(true);
						}
					}
				}
			});
        }
	}
    
    @Override
    public void update(Observable observable, Object data) {
    	if(data instanceof MessageMenuObject) {
    		MessageMenuObject menuObj = (MessageMenuObject)data;
    		MessageMenuType menuType = menuObj.getType();
    		if (menuType == MessageMenuType.TYPE_FRAGMENT_HIDE) {
    			refreshAdapter();
    		}
    	}
    }
    
}
