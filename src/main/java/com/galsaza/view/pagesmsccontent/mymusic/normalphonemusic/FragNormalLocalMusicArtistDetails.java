/*
 * Shows the albums of one artist from the local music scanner in a list with pull-to-refresh and
 * pull-to-load switched off. setArtistName must come before onCreateView, because initView puts
 * the name in the title and onActivityCreated builds the page query from it. onActivityCreated
 * installs the adapter and calls loadAlbums, which runs fetchAlbums on a worker thread.
 * fetchAlbums merges the scanned page into the adapter's list, sorts it by track and posts it to
 * the UI thread through handler. A second worker then resolves album art URLs and posts another
 * refresh. Tapping an item opens the options dialog, and its menu button replaces the play queue
 * starting from that album.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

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
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.cache.PinyinCache;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.VisibleItemsScrollListener;
import com.galsaza.adapter.localmusic.AlbumListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.pinyin.PinyinUtil;
import com.galsaza.view.dlg.LoadingDialog2;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtUtils;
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

public class FragNormalLocalMusicArtistDetails extends FragTabLocBase
{

	View headerView;
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;

	/**
	 * Static and shared by every instance; it maps the sort-key text of an album to its pinyin. It
	 * is synchronized because cacheSortKeys fills it from the fetch worker thread, and no shown
	 * code ever removes entries.
	 */
	public static final Map<String, String> keyCache = Collections
			.synchronizedMap(new HashMap<String, String>());
	protected TextView emptyTextView = null;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the fragment, so the
	 * worker threads' posts land on that thread.
	 */
	protected Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	private Resources resources = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The inflated view is reused on later calls. It is detached from its old parent first,
		// because a View attached to a second parent throws. initView and bindSlots then run again
		// each time, so the listeners are rebound.
		if (cview == null)
			cview = inflater.inflate(
					R.layout.frag_normal_local_music_artist_details, null);
		else
		{
			ViewGroup parent = (ViewGroup) cview.getParent();
			if (parent != null)
				parent.removeView(cview);
		}
		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	private List<AlbumInfo> albumInfos = null;

	/**
	 * Starts as an empty string so that toUpperCase and replace have a value even if setArtistName
	 * is never called. After onDestroy it is null.
	 */
	private String artistName = "";

	public void setArtistName(String name)
	{
		artistName = name;
	}

	private MusicSplitPageItem pageItem = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// The adapter must be set before loadAlbums, because fetchAlbums does nothing when
		// getAlbumAdapter returns null.
		super.onActivityCreated(savedInstanceState);
		((PullableListViewWithControl) vptrList).setCanPullDown(false);
		((PullableListViewWithControl) vptrList).setCanPullUp(false);
		vptrList.setAdapter(createAdapter());

		// Each single quote is doubled, so the name A'B is sent as A''B. The other constructor
		// arguments are passed through as given.
		pageItem = new MusicSplitPageItem(true, 50, 1, 0,
				artistName.replace("'", "''"), true);

		loadAlbums();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Drops view and state references so the destroyed fragment holds no layout. Posted
		// runnables check vptrBox for null to detect this.
		vptrView = null;
		vptrList = null;

		pageItem = null;
		artistName = null;

		cview = null;
		resources = null;
		backButton = null;
		moreButton = null;
		titleView = null;
		emptyTextView = null;

		// base class fields
		vptrBox = null;
		dlgSongOptions = null;
		vptrBox = null;
		vptrList = null;
		vptrGrid = null;
		vptrView = null;

	}

	@Override
	public void initView()
	{
		resources = WAApplication.instance.getResources();

		headerView = cview.findViewById(R.id.vheader);
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		initPageView(cview);
		emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
		initPTRBox(cview);

		titleView.setText(artistName.toUpperCase());

		// The empty text stays hidden until fetchAlbums knows whether any albums came back.
		setEmptyText(cview, SkinHelper.lookupString("search_NO_Result"));
		showEmptyView(false);

	}

	@Override
	public void bindSlots()
	{
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentNavigator.popBack(getActivity());
			}
		});

		//禁止下拉刷新上拉加载
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
			{
				// Both callbacks complete straight away, so the layout's indicator is released
				// even though pulling is disabled.
				pullToRefreshLayout.loadmoreCompleted();
			}

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout)
			{
				pullToRefreshLayout.loadmoreCompleted();
			}
		});

		vptrList.setOnScrollListener(new VisibleItemsScrollListener()
		{
			@Override
			public void onItemIdle(final AbsListView listView,
					final int itemPos)
			{
				// Runs once the list stops scrolling, for each visible position, and loads that
				// row's icon into the view with id vicon.
				AlbumListAdapter adapter = getAlbumAdapter();
				if (adapter != null)
				{
					ImageView iv = FragTabPTRBase.getDestImageView(vptrList,
							itemPos, R.id.vicon);
					if (iv != null)
					{
						AlbumInfo albumInfo = (AlbumInfo) adapter
								.getItem(itemPos);
						if (albumInfo != null)
						{
							// replaceAll treats its first argument as a regex. It removes the
							// fixed host prefix plus the server port, so a URI of that prefix
							// followed by /art/1.jpg becomes /art/1.jpg.
							String url = albumInfo.albumArtURI.replaceAll(
									"http://##:"
											+ org.lanvalia.mediaserver.MediaServerConfig.port,
									"");
							
							// The decode size is fixed to the width_80 dimension, and the
							// adapter's default icon serves as both placeholder and error image.
							int iconSize = WAApplication.instance.getResources()
									.getDimensionPixelSize(R.dimen.width_80);
							ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(
									iconSize, iconSize);
							ImageLoadConfig imageLoadConfig = ImageLoadConfig
									.parseBuilder(GlideMgtUtil.defConfig)
									.setSkipMemoryCache(false)
									.setAsBitmap(true)
									.setPlaceHolderResId(adapter.getDefaultIconRes())
									.setErrorResId(adapter.getDefaultIconRes())
									.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
									.setSize(overrideSize).build();
							GlideMgtUtil.loadStringRes(mContext, iv, url, imageLoadConfig, null);
						}
					}

				}
			}

			@Override
			public void dispatchScrollState(final AbsListView view,
					final int scrollState)
			{
				AlbumListAdapter adapter = getAlbumAdapter();
				if (adapter != null)
				{
					// Any scroll-state change marks the adapter as loading. fetchAlbums and
					// refreshEmptyState clear the flag again.
					adapter.setLoadingMore(true);
				}
			}

			@Override
			public void dispatchScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
			}
		});
	}

	@Override
	public void initUtils()
	{
		prepareUtils();
	}

	private void prepareUtils()
	{
	}

	private void loadAlbums() {
		// The dialog is shown here on the calling thread and hidden in the Runnable that
		// fetchAlbums posts back.
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("mymusic_Please_wait"));
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				fetchAlbums();
			}
		}).start();
		
	}

	private void fetchAlbums() {
		final AlbumListAdapter adapter = getAlbumAdapter();
		if (adapter != null) {
			Collection<AlbumInfo> ais = LocalMusicScanner
					.loadSplitPageItems(pageItem);

			List<AlbumInfo> aList = adapter.getAlbumList();
			// An existing non-empty adapter list is reused, so each fetch appends to the items
			// already shown. If the scanner returns null, the list is left as it was.
			aList = aList == null || aList.size() <= 0 ? new ArrayList<AlbumInfo>()
					: aList;
			if (ais != null) {
				aList.addAll(ais);
				cacheSortKeys(ais);
			}

			Comparator<AlbumInfo> sortComp = getTrackComparator();
			if (sortComp != null) {
				Collections.sort(aList, sortComp);
			}

			albumInfos = aList;
			// The page number only advances when the page held items, so after an empty page the
			// next call asks for the same page again.
			if (ais != null && ais.size() > 0 && pageItem != null) {
				pageItem.page++;
			}

			adapter.setLoadingMore(false);

			handler.post(new Runnable() {
				@Override
				public void run() {
					// The loading dialog is hidden before the vptrBox check, so it is also
					// dismissed when the fragment was destroyed while the fetch ran.
					WAApplication.instance.showLoading(getActivity(), false,
							null);
					if (vptrBox == null)
						return;
					adapter.resetPosition(0);
					adapter.setAlbumList(albumInfos);
					adapter.notifyDataSetChanged();
					adapter.setLoadingMore(false);
					vptrBox.loadmoreCompleted();

					if (albumInfos != null && albumInfos.size() > 0)
						showEmptyView(false);
					else
						showEmptyView(true);
				}
			});

			// The first post shows the list at once. This pass then rewrites albumArtURI on the
			// same AlbumInfo objects through AlbumArtUtils and posts a second refresh so the rows
			// can pick up the art.
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < albumInfos.size(); i++) {
						String albumArtUri = AlbumArtUtils
								.getAlbumArtUrl(albumInfos.get(i));

						albumInfos.get(i).albumArtURI = albumArtUri;
					}

					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.resetPosition(0);
							adapter.setAlbumList(albumInfos);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Sorts in ascending order by the track number parsed as an int, so track "2" comes before
	 * "10", where string order would put "10" first. Every track must parse with Integer.parseInt,
	 * otherwise the exception leaves Collections.sort on the fetch thread.
	 */
	protected Comparator<AlbumInfo> getTrackComparator() {
		return new Comparator() {
			@Override
			public int compare(final Object o1, final Object o2) {
				return compareTrackNumbers((AlbumInfo) o1, (AlbumInfo) o2);
			}

			public int compareTrackNumbers(AlbumInfo ainfo1, AlbumInfo ainfo2) {
				int i1 = 0; // equal track numbers compare as 0

				if (Integer.parseInt(ainfo1.track) > Integer
						.parseInt(ainfo2.track)) {
					i1 = 1;
				} else if (Integer.parseInt(ainfo1.track) == Integer
						.parseInt(ainfo2.track)) {
					i1 = 0;
				} else if (Integer.parseInt(ainfo1.track) < Integer
						.parseInt(ainfo2.track)) {
					i1 = -1;
				}

				return i1;
			}
		};
	}

	/**
	 * pageItem.classify picks the field: 2 uses title, 0 uses artist and 1 uses album. Any other
	 * value caches nothing.
	 */
	private void cacheSortKeys(final Collection<AlbumInfo> ais) {
		String key;
		for (AlbumInfo ai : ais) {

			if (pageItem == null || ai == null) {
			} else {
				key = null;

				// the page's classify value selects which field is the sort key
				int category = pageItem.classify;

				if (category == 2)
					key = ai.title;
				else if (category == 0)
					key = ai.artist;
				else if (category == 1)
					key = ai.album;

				// Keys already in keyCache are skipped. The shared PinyinCache is checked before
				// converting, and a null conversion is stored in neither map.
				if (key != null && !keyCache.containsKey(key)) {
					String py = PinyinCache.get(key);
					if (py == null) {
						py = PinyinUtil.toPinyinWithSeparator(key, "");
						if (py != null)
							PinyinCache.put(key, py);
					}

					if (py != null)
						keyCache.put(key, py);
				}
			}
		}
	}

	/**
	 * Builds a non-radio source named REMOTE_LOCAL with an empty search URL, and replaces the
	 * queue with the albums from position onward. The hosting activity must be a
	 * MusicContentPagersActivity, or the cast throws.
	 */
	protected void playAlbums(final int position, final List<AlbumInfo> albums) {
		SourceItemBase s = new SourceItemBase();
		s.Name = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
		s.Source = org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL;
		s.SearchUrl = "";
		s.isRadio = false;
		{
			PlayQueueHelper.replaceQueueFromIndex(s, albums, position);
		}
		((MusicContentPagersActivity) getActivity()).showCtMenu(true);
	}

	/**
	 * The singer and album options are enabled only when the field is non-null, not blank and not
	 * "<UNKNOWN>" in any letter case. For example, "unknown" is accepted, while "<unknown>" is
	 * rejected.
	 */
	public void showAlbumOptions(final int position,
			final List<AlbumInfo> albums) {
		setAlbumInfos(albums, position);
		setDelOption(false);
		setFavoriteOption();

		AlbumInfo info = albums.get(position);
		if (info.artist != null
				&& !info.artist.toUpperCase().equals("<UNKNOWN>")
				&& info.artist.trim().length() != 0)
			setSingerOption(true);
		else
			setSingerOption(false);

		if (info.album != null && !info.album.toUpperCase().equals("<UNKNOWN>")
				&& info.album.trim().length() != 0)
			setAlbumOption(true);
		else
			setAlbumOption(false);

		showDlg(vptrList);
	}

	private AlbumListAdapter createAdapter() {
		AlbumListAdapter adapter = new AlbumListAdapter(
				getActivity());
		// An item tap opens the options dialog, while the item menu shows a loading dialog and
		// plays from that position.
		adapter.setOnItemClickListener(new AlbumListAdapter.AlbumItemClickListener() {
			@Override
			public void onItemClick(final int position, List<AlbumInfo> aList) {
				showAlbumOptions(position, aList);
			}
		});
		adapter.setOnItemMenuListener(new AlbumListAdapter.AlbumItemMenuListener() {

			@Override
			public void onItemMenuClick(final int position, final List<AlbumInfo> aList) {
				new LoadingDialog2(getActivity()).show();
				playAlbums(position, aList);
			}
		});
		return adapter;
	}

	/**
	 * When the list has header or footer views, ListView wraps the adapter in a
	 * HeaderViewListAdapter, so that wrapper is unwrapped. The method returns null once vptrList
	 * has been cleared.
	 */
	private AlbumListAdapter getAlbumAdapter() {
		return (vptrList != null) ? (vptrList.getAdapter() instanceof HeaderViewListAdapter) ? (((AlbumListAdapter) ((HeaderViewListAdapter) vptrList
				.getAdapter()).getWrappedAdapter()))
				: (AlbumListAdapter) vptrList.getAdapter() : null;
	}

	private void refreshEmptyState() {
		// Posts to the handler so that a caller on any thread can refresh the adapter and the
		// empty view.
		if (handler != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					AlbumListAdapter adapter = getAlbumAdapter();

					if (adapter != null) {
						adapter.setLoadingMore(false);
						adapter.notifyDataSetChanged();
						if (adapter.getAlbumList() != null
								&& adapter.getAlbumList().size() > 0)
							showEmptyView(false);
						else
							showEmptyView(true);
					}
				}
			});
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msgObj = (MessageMenuObject) data;
			MessageMenuType msgType = msgObj.getType();

			// Only the fragment-hide message triggers a refresh. A skin message calls
			// updateThemeWisound, whose body is empty.
			if (msgType == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				refreshEmptyState();
			}
		} else if (data instanceof SkinInstaller.SkinMessage) {
			updateThemeWisound();
		}
	}

	@Override
	public void updateThemeWisound()
	{
		
	}
}
