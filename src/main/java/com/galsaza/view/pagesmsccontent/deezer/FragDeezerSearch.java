/*
 * Runs a Deezer catalogue search screen. The user picks a keyword in a search-history popup, and
 * one summary request returns an entry for each result type. The artist, album, track and playlist
 * entries each have their own url, which is then fetched to fill that type's section. The keyword
 * is kept in searchKeyword, and every late response is compared against it so that replies for an
 * older keyword are dropped. Each section's apply method stores its data, sets its layout and
 * flag, and then calls updateEmptyState. Failed requests are resent up to three times, and
 * deezerConfig must be set before a search can start.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.deezer.AdapterListeners;
import com.galsaza.adapter.deezer.DeezerItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchRequest;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.dlg.SearchHistoryPopup;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerSearch extends FragDeezerBase {
	/**
	 * Static and shared across instances. While it is null, picking a history item does nothing,
	 * so it must be assigned before any search can run; its url is the base of the summary
	 * request.
	 */
	public static DeezerEntry deezerConfig = null;
	
	//头部控件
	View header;
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	
	//搜索框
	private View searchHead = null;
	private TextView searchBox= null;
	private SearchHistoryPopup searchDialog;
	//搜索提示区域
	private RelativeLayout searchHintLayout = null;
	
	//正在搜索显示区域
	private RelativeLayout searchingLayout = null;
	private ImageView loadingIcon = null;
	private TextView loadingText = null;
	private TextView searchHintText = null;

	/**
	 * Current keyword. The async callbacks compare against it to discard responses for a keyword
	 * the user has since replaced; it starts empty.
	 */
	private String searchKeyword = "";
	//搜索结果显示区域
	private RelativeLayout resultLayout = null;
	
	private LinearLayout artistsLayout = null;
	private Button artistsMoreButton = null;
	private TextView artistsTitle;
	private ExpendListView artistsList = null;
	private DeezerItemAdapter artistsAdapter = null;
	private DeezerEntry artistsData = null;
	
	private LinearLayout tracksLayout = null;
	private Button tracksMoreButton = null;
	private TextView tracksTitle;
	private ExpendListView tracksList = null;
	private DeezerItemAdapter tracksAdapter = null;
	private DeezerEntry tracksData = null;
	
	private LinearLayout albumsLayout = null;
	private Button albumsMoreButton = null;
	private TextView albumsTitle;
	private ExpendListView albumsList = null;
	private DeezerItemAdapter albumsAdapter = null;
	private DeezerEntry albumsData = null;
	
	private LinearLayout playlistsLayout = null;
	private Button playlistsMoreButton = null;
	private TextView playlistsTitle;
	private ExpendListView playlistsList = null;
	private DeezerItemAdapter playlistsAdapter = null;
	private DeezerEntry playlistsData = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated and wired only while cview is null and is reused afterwards, so
		// initView and bindSlots are not rerun on widgets that already have listeners.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_deezer_search, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}
	
	@Override
	public void initView() {
		super.initView();
		header = (View)cview.findViewById(R.id.vheader);
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Deezer_Search").toUpperCase());
		searchHead = (View)cview.findViewById(R.id.search_head);
		searchBox = (TextView) cview.findViewById(R.id.text);
		
		//正在搜索显示区域
		searchHintLayout = (RelativeLayout) cview.findViewById(R.id.layout_search_hint);
		searchingLayout = (RelativeLayout) cview.findViewById(R.id.layout_searching);
		loadingIcon = (ImageView) cview.findViewById(R.id.iv_loading);
		loadingText = (TextView) cview.findViewById(R.id.tv_loading);
		searchHintText = (TextView)cview.findViewById(R.id.tv_search_hint);
		searchHintText.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Search_the_entire_Deezer_catalogue_for_albums__tracks__artists_and_playlists_"));
		
		//下拉刷新布局
		scrollView = (PTRScrollView) cview.findViewById(R.id.main_view);
		// The header's more button keeps its space but is hidden on this screen.
		moreButton.setVisibility(View.INVISIBLE);
		// Placeholder text until a keyword is picked; onItemSelected later replaces it and
		// restyles the box.
		searchBox.setText(SkinHelper.lookupString("content_Search"));
		
		//填充emptyview
		initPageView(cview);
		
		//loading动画
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getBackground();
        // The spinner frames loop rather than play once, and the animation is started here whether
        // or not the searching area is shown.
        animationDrawable.setOneShot(false);
        animationDrawable.start();
	    
        // The popup must exist before bindSlots runs, because bindSlots attaches the history
        // listener to searchDialog.
        initSearchDialog();
	    
		resultLayout = (RelativeLayout) cview.findViewById(R.id.layout_search_result);
		//搜索艺术家结果布局
		artistsLayout = (LinearLayout) cview.findViewById(R.id.layout_artists);
		artistsMoreButton = (Button) cview.findViewById(R.id.btn_artists);
		artistsMoreButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_See_all_artists") + " >");
		artistsTitle = (TextView) cview.findViewById(R.id.txt_artists);
		artistsTitle.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Artists"));
		artistsList = (ExpendListView) cview.findViewById(R.id.vlist_artists); 
		artistsList.setDivider(null);
		artistsAdapter = new DeezerItemAdapter(this);
		// The three-row display count pairs with the more-than-three check in applyArtists, which
		// decides whether the see-all button appears.
		artistsAdapter.setShowCount(3);
		artistsList.setAdapter(artistsAdapter);
		
		//搜索歌曲结果布局
		tracksLayout = (LinearLayout) cview.findViewById(R.id.layout_tracks);
		tracksMoreButton = (Button) cview.findViewById(R.id.btn_tracks);
		tracksMoreButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_See_all_tracks") + " >");
		tracksTitle = (TextView) cview.findViewById(R.id.txt_tracks);
		tracksTitle.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Tracks"));
		tracksList = (ExpendListView) cview.findViewById(R.id.vlist_tracks); 
		tracksList.setDivider(null);
		tracksAdapter = new DeezerItemAdapter(this);
		tracksAdapter.setShowCount(3);
		tracksList.setAdapter(tracksAdapter);
		
		//搜索专辑结果布局
		albumsLayout = (LinearLayout) cview.findViewById(R.id.layout_albums);
		albumsMoreButton = (Button) cview.findViewById(R.id.btn_albums);
		albumsMoreButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_See_all_albums") + " >");
		albumsTitle = (TextView) cview.findViewById(R.id.txt_albums);
		albumsTitle.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Albums"));
		albumsList = (ExpendListView) cview.findViewById(R.id.vlist_albums); 
		albumsList.setDivider(null);
		albumsAdapter = new DeezerItemAdapter(this);
		albumsAdapter.setShowCount(3);
		albumsList.setAdapter(albumsAdapter);
		
		//搜索播放列表结果布局
		playlistsLayout = (LinearLayout) cview.findViewById(R.id.layout_playlists);
		playlistsMoreButton = (Button) cview.findViewById(R.id.btn_playlists);
		playlistsMoreButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_See_all_playlists") + " >");
		playlistsTitle = (TextView) cview.findViewById(R.id.txt_playlists);
		playlistsTitle.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Playlists"));
		playlistsList = (ExpendListView) cview.findViewById(R.id.vlist_playlists); 
		playlistsList.setDivider(null);
		playlistsAdapter = new DeezerItemAdapter(this);
		playlistsAdapter.setShowCount(3);
		playlistsList.setAdapter(playlistsAdapter);
	}
	
	private void initSearchDialog() {
		searchDialog = new SearchHistoryPopup(getActivity(), "deezer_search");
		searchDialog.setHint("");
	}
	
	@Override
	public void bindSlots() {
		super.bindSlots();
		searchHead.setOnClickListener(clickListener);
		searchBox.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		
		searchDialog.setOnHistoryItemSelectedListener(new SearchHistoryPopup.OnHistoryItemSelectedListener() {
			
			@Override
			public void onItemSelected(SearchRequest selecteSearchRequest) {
				// Without the static config there is no summary endpoint, so the selection is
				// ignored and the screen stays as it was.
				if(deezerConfig == null)
					return;
				searchKeyword = selecteSearchRequest.keyword;
				// Widens the box to fill its parent and switches it from the placeholder look to
				// the entered-keyword look.
				RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams)searchBox.getLayoutParams();
				lparam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				searchBox.setTextColor(resources.getColor(R.color.black));
				Drawable drawable1= resources.getDrawable(R.drawable.icon_search_make_f);
				// setCompoundDrawables draws with the bounds already set on each drawable, so each
				// is sized to its minimum dimensions first; a freshly loaded drawable has empty
				// bounds and would not appear.
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				Drawable drawable2= resources.getDrawable(R.drawable.icon_search_del_f);
				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
				searchBox.setCompoundDrawables(drawable1, null, drawable2, null);
				searchBox.setText(searchKeyword);
				//显示正在搜索
				showSearching(true, searchKeyword);
				// One SearchCallback is reused for every search, so its retryCount carries over
				// between searches until a successful result or giving up resets it.
				if(searchCallback == null)
					searchCallback = new SearchCallback();
				// Worked example: the keyword "daft punk" encodes to daft+punk, giving the config
				// url followed by ?t=all&q=daft+punk. The result is kept in the searchUrl field
				// because SearchCallback retries read it from there.
				String api = deezerConfig.url + "?t=all&q=%s";
				String key = URLEncoder.encode(searchKeyword);
				searchUrl = String.format(api, key);
				// Sections from the previous keyword are hidden and emptied before the request
				// goes out, so old rows do not sit under the new keyword while it loads.
				clearResults();
				DeezerAuth.fetchEntry(searchUrl, searchCallback);
			}
		});
		
		albumsMoreButton.setOnClickListener(clickListener);
		artistsMoreButton.setOnClickListener(clickListener);
		tracksMoreButton.setOnClickListener(clickListener);
		playlistsMoreButton.setOnClickListener(clickListener);
		
		artistsAdapter.setOnItemClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>() {
			
			@Override
			public void onItemClick(int position, List<DeezerEntry> list) {
				DeezerEntry deezerItem = list.get(position);
				if(deezerItem != null){
					//进入艺术家详情
					FragDeezerArtistDetail nextFrag = new FragDeezerArtistDetail();
					nextFrag.setArtist(deezerItem);
					FragDeezerBase.replaceFragment(getActivity(),
							R.id.vfrag, nextFrag, true);
				}
			}
		});
		artistsAdapter.setOnItemLongClickListener(new AdapterListeners.ItemLongClickListener<DeezerEntry>() {

			@Override
			public void onItemLongClick(int position, List<DeezerEntry> list) {
				DeezerEntry deezerItem = list.get(position);
				if(deezerItem != null){
					// The long-pressed entry is wrapped as a one-element album list at index 0 for
					// the options dialog, and options 2 through 7 are hidden for artists.
					List<AlbumInfo> albums = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(deezerItem)});
					setAlbumInfos(albums, 0);
					updateFavoriteOptions(deezerItem.options);
					setOptionsVisible(false, 2,3,4,5,6,7);
					requestFavoriteStatus(list, position);
					showDlg(cview);
				}
			}
		});
		tracksAdapter.setOnItemClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>() {
			
			@Override
			public void onItemClick(int position, List<DeezerEntry> list) {
				// This guard runs before tracksData.url is read; tracksData is null after a failed
				// or empty tracks fetch, because applyTracks(null) stores null.
				if(position < 0 || position >= list.size()
						|| tracksData == null)
					return;
				SourceItemBase sourceInfo = new SourceItemBase();
				sourceInfo.Name = searchKeyword;
				sourceInfo.Source = "Deezer";
				// The queue source is described by the keyword and the tracks section url, not by
				// the entries shown in the list.
				sourceInfo.SearchUrl = tracksData.url;
				//3个占位项
				List<AlbumInfo> tmpList = new ArrayList<AlbumInfo>();
				// Three blank AlbumInfo items are passed with the tapped position, and the loading
				// dialog is shown once the queue replacement has been requested.
				for(int i = 0; i < 3; i++){
					tmpList.add(new AlbumInfo());
				}
				PlayQueueHelper.replaceQueueFromIndex(sourceInfo, tmpList, position);
				showLoadingDialog(true);
			}
		});
		tracksAdapter.setOnItemLongClickListener(new AdapterListeners.ItemLongClickListener<DeezerEntry>() {

			@Override
			public void onItemLongClick(int position, List<DeezerEntry> list) {
				DeezerEntry deezerItem = list.get(position);
				if(deezerItem != null){
					List<AlbumInfo> albums = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(deezerItem)});
					setAlbumInfos(albums, 0);
					// Unlike the other sections, tracks make options 6 and 7 visible and call
					// updateOptionVisibility after the favorite status request.
					setOptionsVisible(true, 6, 7);
					updateFavoriteOptions(deezerItem.options);
					requestFavoriteStatus(list, position);
					updateOptionVisibility();
					showDlg(cview);
				}
			}
		});
		albumsAdapter.setOnItemClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>() {
			
			@Override
			public void onItemClick(int position, List<DeezerEntry> list) {
				DeezerEntry deezerItem = list.get(position);
				if(deezerItem != null){
					//进入专辑详情
					FragDeezerAlbumDetail nextFrag = new FragDeezerAlbumDetail();
					nextFrag.setAlbum(deezerItem);
					FragDeezerBase.replaceFragment(getActivity(),
							R.id.vfrag, nextFrag, true);
				}
			}
		});
		albumsAdapter.setOnItemLongClickListener(new AdapterListeners.ItemLongClickListener<DeezerEntry>() {

			@Override
			public void onItemLongClick(int position, List<DeezerEntry> list) {
				DeezerEntry deezerItem = list.get(position);
				// Unlike the artist and playlist handlers, this one requests no favorite status
				// for albums.
				if(deezerItem != null){
					List<AlbumInfo> albums = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(deezerItem)});
					setAlbumInfos(albums, 0);
					updateFavoriteOptions(deezerItem.options);
					setOptionsVisible(false, 2,3,4,5,6,7);
					showDlg(cview);
				}
			}
		});
		playlistsAdapter.setOnItemClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>() {
			
			@Override
			public void onItemClick(int position, List<DeezerEntry> list) {
				DeezerEntry deezerItem = list.get(position);
				if(deezerItem != null){
					//进入播放列表详情
					FragDeezerPlaylistDetail nextFrag = new FragDeezerPlaylistDetail();
					nextFrag.setPlaylist(deezerItem);
					FragDeezerBase.replaceFragment(getActivity(),
							R.id.vfrag, nextFrag, true);
				}
			}
		});
		playlistsAdapter.setOnItemLongClickListener(new AdapterListeners.ItemLongClickListener<DeezerEntry>() {

			@Override
			public void onItemLongClick(int position, List<DeezerEntry> list) {
				DeezerEntry deezerItem = list.get(position);
				if(deezerItem != null){
					List<AlbumInfo> albums = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(deezerItem)});
					setAlbumInfos(albums, 0);
					updateFavoriteOptions(deezerItem.options);
					setOptionsVisible(false, 2,3,4,5,6,7);
					requestFavoriteStatus(list, position);
					showDlg(cview);
				}
			}
		});
	}
	
	/**
	 * Hides and empties all four sections. The has flags keep their old values and change only
	 * when each section's apply method runs.
	 */
	private void clearResults() {
		artistsLayout.setVisibility(View.GONE);
		// The cast selects the List overload of setData for a null argument.
		artistsAdapter.setData((List<DeezerEntry>)null);
		albumsLayout.setVisibility(View.GONE);
		albumsAdapter.setData((List<DeezerEntry>)null);
		tracksLayout.setVisibility(View.GONE);
		tracksAdapter.setData((List<DeezerEntry>)null);
		playlistsLayout.setVisibility(View.GONE);
		playlistsAdapter.setData((List<DeezerEntry>)null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The history popup is dismissed when the fragment pauses, so it is not left showing over
		// another screen.
		if(searchDialog != null && searchDialog.isShowing())
			searchDialog.dismiss();
	}
	
	@Override
	public void initUtils() {
		
	}
	
	/**
	 * 显示正在搜索和搜索结果区域页面
	 */
	private void showSearching(boolean searching, String title) {
		// The hint and empty view are hidden in both modes; a null title leaves the previous
		// loading text in place.
		searchHintLayout.setVisibility(View.GONE);
		showEmptyView2(cview, false, null);
		searchingLayout.setVisibility(searching ? View.VISIBLE : View.GONE);
		if(title != null) {
			loadingText.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Searching") + " '" + title + "'...");
		}
	}

	/**
	 * 按类型分别加载艺术家、专辑、歌曲和播放列表结果
	 */
	private void displayResults(DeezerEntry result, String keyword) {
		// A summary with no items is treated like a failed one. All four sections are applied
		// empty, which leaves every has flag false and makes updateEmptyState show the no-match
		// message.
		boolean ok = result != null && result.data != null && result.data.items != null && result.data.items.size() > 0;
		if(!ok){//没有搜索到任何数据
			applyAlbums(null);
			applyArtists(null);
			applyTracks(null);
			applyPlaylists(null);
		}else {
			List<DeezerEntry> datas = result.data.items;
			// Each type is looked up on its own. A type that is missing reaches its load method as
			// null and clears only that section.
			DeezerEntry artistsEntry = findResult(datas, "search.artist");
			AppLog.AppLogger.log("MUZO-UI","Deezer search artists: " + (artistsEntry == null ? null : artistsEntry.url));
			loadArtists(artistsEntry, keyword);
			DeezerEntry albumsEntry = findResult(datas, "search.album");
			AppLog.AppLogger.log("MUZO-UI","Deezer search albums: " + (albumsEntry == null ? null : albumsEntry.url));
			loadAlbums(albumsEntry, keyword);
			DeezerEntry tracksEntry = findResult(datas, "search.track");
			AppLog.AppLogger.log("MUZO-UI","Deezer search tracks: " + (tracksEntry == null ? null : tracksEntry.url));
			loadTracks(tracksEntry, keyword);
			DeezerEntry playlistsEntry = findResult(datas, "search.playlist");
			AppLog.AppLogger.log("MUZO-UI","Deezer search playlists: " + (playlistsEntry == null ? null : playlistsEntry.url));
			loadPlaylists(playlistsEntry, keyword);
		}
	}
	
	private DeezerEntry findResult(List<DeezerEntry> datas, String retType) {
		DeezerEntry result = null;
		// Scans the whole list without stopping, so when several entries match, the last one wins.
		// Matching uses contains, so any type that includes retType as a substring counts.
		for (int i = 0; i < datas.size(); i++) {
			DeezerEntry tmp = datas.get(i);
			if (tmp == null)
				continue;
			if (tmp.type.contains(retType))
				result = tmp;
		}
		return result;
	}
	
	private void loadArtists(final DeezerEntry entry, final String query) {
		if(entry == null){//没有搜索到歌手信息
			artistsLayout.setVisibility(View.GONE);
			artistsAdapter.setData((List<DeezerEntry>)null);
			applyArtists(null);
		}else{
			DeezerAuth.fetchEntry(entry.url, new DeezerAuth.Callback2<DeezerEntry> () {
				// The counter belongs to one request, because each loadArtists call creates a new
				// anonymous callback.
				private int retryCount = 0;

				@Override
				public void onResult(DeezerEntry result) {
					retryCount = 0;
					/**
					 * 根据网络情况，可能请求耗时比较长，且用户不断改变搜索关键字，当再次改变搜索关键字后，
					 * 之前的搜索就没有意义了，所以此处需要做判断处理
					 */
					if(searchKeyword.equals(query))
						applyArtists(result);
				}

				@Override
				public void onError(Throwable t) {
					// Trace: errors one to three raise retryCount to 1, 2 and 3, and each resends
					// the same url with this callback. The fourth error reaches 4 and clears the
					// section, so at most four attempts are made.
					retryCount ++;
					if(retryCount <= 3)//重试网络
						DeezerAuth.fetchEntry(entry.url, this);
					else{//多次请求失败
						applyArtists(null);
					}
				}
			});
		}
	}
	
	private void loadAlbums(final DeezerEntry entry, final String query) {
		if(entry == null){//没有搜索到专辑信息
			albumsLayout.setVisibility(View.GONE);
			albumsAdapter.setData((List<DeezerEntry>)null);
			applyAlbums(null);
		}else{
			DeezerAuth.fetchEntry(entry.url, new DeezerAuth.Callback2<DeezerEntry> () {
				private int retryCount = 0;

				@Override
				public void onResult(DeezerEntry result) {
					retryCount = 0;
					// Same stale-keyword check as in loadArtists; a reply for an older query
					// leaves the albums section untouched.
					if(searchKeyword.equals(query))
						applyAlbums(result);
				}

				@Override
				public void onError(Throwable t) {
					retryCount ++;
					// Up to three resends, four attempts in all. After that the albums section is
					// cleared, with no keyword comparison on this path.
					if(retryCount <= 3)//重试网络
						DeezerAuth.fetchEntry(entry.url, this);
					else{//多次请求失败
						applyAlbums(null);
					}
				}
			});
		}
	}
	
	private void loadTracks(final DeezerEntry entry, final String query) {
		if(entry == null){//没有搜索到歌曲信息
			tracksLayout.setVisibility(View.GONE);
			tracksAdapter.setData((List<DeezerEntry>)null);
			applyTracks(null);
		}else{
			DeezerAuth.fetchEntry(entry.url, new DeezerAuth.Callback2<DeezerEntry> () {
				private int retryCount = 0;

				@Override
				public void onResult(DeezerEntry result) {
					retryCount = 0;
					// Tracks for an older query are dropped, so tracksData and the queue source
					// url always come from the latest accepted reply.
					if(searchKeyword.equals(query))
						applyTracks(result);
				}

				@Override
				public void onError(Throwable t) {
					retryCount ++;
					if(retryCount <= 3)//重试网络
						DeezerAuth.fetchEntry(entry.url, this);
					else{//多次请求失败
						applyTracks(null);
					}
				}
			});
		}
	}
	
	private void loadPlaylists(final DeezerEntry entry, final String query) {
		if(entry == null){//没有搜索到播放列表信息
			playlistsLayout.setVisibility(View.GONE);
			playlistsAdapter.setData((List<DeezerEntry>)null);
			applyPlaylists(null);
		}else{
			DeezerAuth.fetchEntry(entry.url, new DeezerAuth.Callback2<DeezerEntry> () {
				private int retryCount = 0;

				@Override
				public void onResult(DeezerEntry result) {
					retryCount = 0;
					if(searchKeyword.equals(query))
						applyPlaylists(result);
				}

				@Override
				public void onError(Throwable t) {
					retryCount ++;
					// Same four-attempt limit as the other sections, ending with the playlists
					// section cleared.
					if(retryCount <= 3)//重试网络
						DeezerAuth.fetchEntry(entry.url, this);
					else{//多次请求失败
						applyPlaylists(null);
					}
				}
			});
		}
	}
	
	private boolean hasArtists = false;
	private void applyArtists(DeezerEntry result) {
		boolean ok = result != null && result.data != null && result.data.items != null && result.data.items.size() > 0;
		// The entry is kept even when it has no items, so artistsData is null only when null was
		// passed in; the see-all handler checks for that.
		artistsData = result;
		if(ok){
			artistsLayout.setVisibility(View.VISIBLE);
			artistsAdapter.setData(result.data.items);
			// INVISIBLE rather than GONE keeps the button's space. Example: five artists show
			// three rows plus the button, while exactly three artists hide the button.
			artistsMoreButton.setVisibility(result.data.items.size() > 3 ? View.VISIBLE : View.INVISIBLE);
		}else{
			artistsLayout.setVisibility(View.GONE);
			artistsAdapter.setData((List<DeezerEntry>)null);
		}
		// The flag must be set before updateEmptyState runs, because that method reads all four
		// flags.
		hasArtists = ok;
		updateEmptyState();
	}
	
	private boolean hasAlbums = false;
	private void applyAlbums(DeezerEntry result) {
		boolean ok = result != null && result.data != null && result.data.items != null && result.data.items.size() > 0;
		albumsData = result;
		if(ok){
			albumsLayout.setVisibility(View.VISIBLE);
			albumsAdapter.setData(result.data.items);
			albumsMoreButton.setVisibility(result.data.items.size() > 3 ? View.VISIBLE : View.INVISIBLE);
		}else{
			albumsLayout.setVisibility(View.GONE);
			albumsAdapter.setData((List<DeezerEntry>)null);
		}
		hasAlbums = ok;
		updateEmptyState();
	}

	private boolean hasTracks = false;
	private void applyTracks(DeezerEntry result) {
		boolean ok = result != null && result.data != null && result.data.items != null && result.data.items.size() > 0;
		tracksData = result;
		if(ok){
			tracksLayout.setVisibility(View.VISIBLE);
			tracksAdapter.setData(result.data.items);
			tracksMoreButton.setVisibility(result.data.items.size() > 3 ? View.VISIBLE : View.INVISIBLE);
		}else{
			tracksLayout.setVisibility(View.GONE);
			tracksAdapter.setData((List<DeezerEntry>)null);
		}
		hasTracks = ok;
		updateEmptyState();
	}
	
	private boolean hasPlaylists = false;
	private void applyPlaylists(DeezerEntry result) {
		boolean ok = result != null && result.data != null && result.data.items != null && result.data.items.size() > 0;
		playlistsData = result;
		if(ok){
			playlistsLayout.setVisibility(View.VISIBLE);
			playlistsAdapter.setData(result.data.items);
			playlistsMoreButton.setVisibility(result.data.items.size() > 3 ? View.VISIBLE : View.INVISIBLE);
		}else{
			playlistsLayout.setVisibility(View.GONE);
			playlistsAdapter.setData((List<DeezerEntry>)null);
		}
		hasPlaylists = ok;
		updateEmptyState();
	}
	
	/**
	 * Shows the no-match message, formatted with searchKeyword, only when all four flags are
	 * false; one section with items is enough to show resultLayout.
	 */
	private void updateEmptyState() {
		//有没有搜索结果
		if(!hasAlbums && !hasArtists && !hasTracks && !hasPlaylists){
			showEmptyView2(cview, true, String.format( 
					SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_No_matching_results_for_______"), searchKeyword));
			resultLayout.setVisibility(View.GONE);
		}else{
			showEmptyView2(cview, false, null);
			resultLayout.setVisibility(View.VISIBLE);
		}
	}
	
	SearchCallback searchCallback = null;
	/**
	 * Handles the summary request for searchUrl. Unlike the per-section callbacks, a single shared
	 * instance serves every search.
	 */
	class SearchCallback implements DeezerAuth.Callback2<DeezerEntry> {
		private int retryCount = 0;

		@Override
		public void onResult(DeezerEntry result) {
			// A null summary only hides the searching area. No sections are loaded, and retryCount
			// is not reset.
			if(result == null){
				showSearching(false, null);
				return;
			}
			retryCount = 0;
			// A reply whose title does not contain the current keyword is taken as belonging to an
			// older search and ignored, which leaves the searching area up for the newer reply.
			if(result.title.contains(searchKeyword)){
				showSearching(false, null);
				displayResults(result, searchKeyword);
			}
		}

		@Override
		public void onError(Throwable t) {
			retryCount ++;
			// Retries read the searchUrl field, so if a new search has replaced it in the
			// meantime, the retry fetches the new url.
			if(retryCount <= 3)//重试网络
				DeezerAuth.fetchEntry(searchUrl, this);
			else{//多次请求失败
				AppLog.AppLogger.log("MUZO-UI","Deezer FragDeezerSearch中搜索失败超过3次");
				// Reset here because this instance is reused, so the next search starts with a
				// full three retries.
				retryCount = 0;
				showSearching(false, null);
				loadDeezerUser(null);
			}
		}
	}
	
	String searchUrl = "";
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(view == searchHead || view == searchBox){
				// Opens the history popup anchored at the tapped view and fills it with the
				// current keyword.
				searchDialog.showAt(view);
				searchDialog.setLastSearchText(searchKeyword);
			} else if(view == backButton){
				FragmentNavigator.goBack(getActivity());
			} else if(view == albumsMoreButton){
				if(albumsData != null){
					FragDeezerSearchResult nextFrag = new FragDeezerSearchResult();
					nextFrag.setSearchResult(albumsData);
					// The result screen is titled with the section's own title in upper case, not
					// with the search keyword; nothing happens while albumsData is null.
					nextFrag.setKeyword(albumsData.title.toUpperCase());
					FragDeezerBase.replaceFragment(getActivity(),
							R.id.vfrag, nextFrag, true);
				}
			} else if(view == artistsMoreButton){
				if(artistsData != null){
					FragDeezerSearchResult nextFrag = new FragDeezerSearchResult();
					nextFrag.setSearchResult(artistsData);
					nextFrag.setKeyword(artistsData.title.toUpperCase());
					FragDeezerBase.replaceFragment(getActivity(),
							R.id.vfrag, nextFrag, true);
				}
			} else if(view == tracksMoreButton){
				if(tracksData != null){
					FragDeezerSearchResult nextFrag = new FragDeezerSearchResult();
					nextFrag.setSearchResult(tracksData);
					nextFrag.setKeyword(tracksData.title.toUpperCase());
					FragDeezerBase.replaceFragment(getActivity(),
							R.id.vfrag, nextFrag, true);
				}
			} else if(view == playlistsMoreButton){
				if(playlistsData != null){
					FragDeezerSearchResult nextFrag = new FragDeezerSearchResult();
					nextFrag.setSearchResult(playlistsData);
					nextFrag.setKeyword(playlistsData.title.toUpperCase());
					FragDeezerBase.replaceFragment(getActivity(),
							R.id.vfrag, nextFrag, true);
				}
			}
		}
    };
    
    @Override
    public void update(Observable observable, Object data) {
    	
    	super.update(observable, data);
    	// The base class sees every update first; only menu messages are handled past this point.
    	if(!(data instanceof MessageMenuObject))
    		return;
    	MessageMenuObject message = (MessageMenuObject)data;
    	if(message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE){
    		// The refresh is posted to the fragment's handler, so it runs on that handler's thread
    		// after update returns.
    		handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Only the tracks list is refreshed when the fragment-hide message arrives.
					if(tracksAdapter != null)
						tracksAdapter.notifyDataSetChanged();
				}
			});
    	}
    }
}
