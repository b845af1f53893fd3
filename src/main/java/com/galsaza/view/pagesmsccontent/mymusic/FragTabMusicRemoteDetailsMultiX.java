/*
 * Lists a UPnP media server folder in pages of 50 inside a pull-to-refresh list. Pages are
 * appended to items, and the adapter is refilled from that list. onActivityCreated shows a loading
 * indicator and requests page 0. Each pull-up increments pageIndex and requests the next page.
 * Every return path of loadPage and its callbacks hides the indicator and ends the load-more
 * state. Tapping a folder opens a new instance for it. Tapping any other node queues the whole
 * list. The "more" button opens an options dialog that holds only the non-folder nodes.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.DeviceServerDetailsMultiXAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MediaNode;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.didl.DidlUtils;

public class FragTabMusicRemoteDetailsMultiX extends FragTabLocBase {
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof SkinInstaller.SkinMessage) {
			updateThemeWisound();
		}
	}

	@Override
	public void updateThemeWisound() {
	}
	
	/**
	 * Its item and more-click listeners are set in bindSlots and drive navigation, playback and
	 * the options dialog.
	 */
	DeviceServerDetailsMultiXAdapter adapter;
	
	Button backBtn;
	Button menuBtn;
	
	View header;
	
	String title="";
	
	Device dev;
	public void setParentItem(MediaNode item) {
		this.parentItem = item;
	}
	
	public void setDevice(Device dev){
		this.dev = dev;
	}
	private boolean isDeviceMissing(){
		return dev==null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is set on every create, so initUtils always writes the title. A saved title is
		// restored only when state exists.
		fromBundle = true;
		if(savedInstanceState!=null){
			title = savedInstanceState.getString("detailTitle");
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.frag_music_remote_details_multix;
	}
		
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private ImageView ivLine = null;
	TextView tvTitle = null;
	private TextView emptyLabel = null;
	private boolean fromBundle = false;
	@Override
	public void initView() {
		ivLine = (ImageView) cview.findViewById(R.id.tv_select_line);
		header = cview.findViewById(R.id.vheader);
		backBtn = (Button) cview.findViewById(R.id.vback);
		tvTitle = (TextView) cview.findViewById(R.id.vtitle);
		emptyLabel = (TextView) cview.findViewById(R.id.id_emptylabel);
		menuBtn = (Button) cview.findViewById(R.id.vmore);
		menuBtn.setVisibility(View.INVISIBLE);
		initPageView(cview);
		ivLine.setVisibility(View.VISIBLE);
		// Sets up vptrBox and vptrList, which the adapter and the refresh listener use below.
		initPTRBox(cview);
		adapter = new DeviceServerDetailsMultiXAdapter(getActivity(), android.R.layout.simple_list_item_1);
		vptrList.setAdapter(adapter);
		emptyLabel.setText(SkinHelper.lookupString("mymusic_NO_Songs"));
		// Visibility of the empty label is decided later by updateEmptyLabel, which runs once a
		// page arrives or fails.
		showContentView(true);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first page loads only after the activity exists, because loadPage passes
		// getActivity() when it hides the indicator.
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("vtuner_Loading____"));
		loadPage(parentItem,this.pageIndex);

	}
	
	@Override
	public void bindSlots() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentNavigator.popBack(getActivity());
			}
		});
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down does not reload; it only ends the refresh animation.
				pullToRefreshLayout.refreshCompleted();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// pageIndex advances before the request, so page 1 asks for entries 50 to 99. A
				// failed page is not retried, and the next pull skips to the following page.
				pageIndex++;
				loadPage(parentItem,pageIndex);
			}
		});
		adapter.setMoreClickListener(new DeviceServerDetailsMultiXAdapter.MoreClickListener() {
			@Override
			public void onMoreClick(int position,MediaNode info) {
				// Only non-folder nodes are passed to the dialog. The adapter position is mapped to
				// the index in infos, since folders can come first.
				List<AlbumInfo> infos = new ArrayList<>();
				// Example: for adapter entries [folder, folder, songA, songB] and a tap at
				// position 3, infos is [songA, songB] and idx is 1. If position is a folder, idx
				// stays 0.
				int idx = 0;
				int count = adapter.getCount();
				for(int i=0;i<count;i++){
					MediaNode nn = adapter.getItem(i);
					if(!nn.isContainer()){
						if(i==position){
							idx = infos.size();
						}
						AlbumInfo ai = AlbumInfo.convertFromItem(nn.asItem());
						infos.add(ai);
					}
				}
				showAlbumOptions(idx,infos);
			}
		});
		adapter.setItemClickListener(new DeviceServerDetailsMultiXAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int position,MediaNode info) {
				// The entry is read again by position rather than taken from the info argument.
				MediaNode ninfo = adapter.getItem(position);
				if(ninfo.isContainer()){
					FragTabMusicRemoteDetailsMultiX frag = new FragTabMusicRemoteDetailsMultiX();
					frag.setParentItem(ninfo);
					frag.setDevice(dev);
					frag.setTitleText(ninfo.getContainer().getTitle());
					FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
					FragmentNavigator.setCurrentFragment(getActivity(), FragTabMusicRemoteDetailsMultiX.this);
				}else{
					// The queue holds every adapter entry, folders included, so position matches
					// the tapped entry's index in it.
					List<MediaNode> filtered = new ArrayList<MediaNode>();
					int count = adapter.getCount();
					for(int i=0;i<count;i++){
						MediaNode nn = adapter.getItem(i);
						filtered.add(nn);
					}
					if(dev!=null){
						String deviceName = dev.getDetails().getFriendlyName();
						SourceItemBase sib = new SourceItemBase();
						sib.Name = deviceName;
						sib.Source = "UPnPServer";
						sib.SearchUrl = "";
						sib.isRadio = false;
						PlayQueueHelper.setQueueFromItems(sib, filtered, position);
						withWaiting3sShowing();
					}
				}
			}
		});
	}
	/**
	 * Loads the items and start index into the dialog state. Delete, singer and album options are
	 * off, and favorite is on. The dialog is anchored to the list.
	 */
	public void showAlbumOptions(int position,List<AlbumInfo> infos){
		setAlbumInfos(infos,position);
		setDelOption(false);
		setFavoriteOption();
		setSingerOption(false);
		setAlbumOption(false);
		showDlg(vptrList);
	}
	private MediaNode parentItem = null;
	/**
	 * Number of nodes requested per browse. It sets the offset together with pageIndex.
	 */
	private int pageSize = 50;
	private int pageIndex = 0;
	/**
	 * Accumulates every filtered page. The adapter is refilled from this list, so its order is the
	 * order in which pages arrive.
	 */
	List<MediaNode> items = new ArrayList<>();
	private void loadPage(MediaNode parent,int pageIndex){
		// Each early exit hides the indicator and ends load-more, so the list does not stay in a
		// loading state.
		if(isDeviceMissing()){
			WAApplication.instance.showLoading(getActivity(),false,null);
			loadmoreCompleted();
			return;
		}
		Service sev = dev.findService(new UDAServiceType("ContentDirectory"));
		AndroidUpnpService service = WAApplication.instance.upnpService;
		if(service==null){
			WAApplication.instance.showLoading(getActivity(),false,null);
			loadmoreCompleted();
			return;
		}
		Container rootContainer = null;
		if(parent==null){
			rootContainer = buildContainer(sev);
		}else{
			rootContainer = parent.getContainer();
		}
		// Happens when the device lacks a ContentDirectory service, or a tapped node has no
		// container.
		if(rootContainer==null){
			showEmptyView(cview, true);
			WAApplication.instance.showLoading(getActivity(),false,null);
			loadmoreCompleted();
			return;
		}
		// Example: with pageIndex 3 and pageSize 50, entries start at 150, and at most 50 are
		// requested.
		int startIndex = pageIndex*pageSize;
		org.teleal.cling.support.contentdirectory.a.BrowseChildNodes ctb = new org.teleal.cling.support.contentdirectory.a.BrowseChildNodes(sev,startIndex,pageSize, rootContainer) {
			@Override
			public void receivedNodes(ArrayList<MediaNode> children) {
				// The indicator and load-more state are cleared before the items are merged.
				WAApplication.instance.showLoading(getActivity(),false,null);
				loadmoreCompleted();
				addItems(children);
			}
			@Override
			public void failure(org.teleal.cling.model.action.ActionInvocation invocation,
						  UpnpResponse operation, String defaultMsg) {
				super.failure(invocation, operation, defaultMsg);
				WAApplication.instance.showLoading(getActivity(),false,null);
				loadmoreCompleted();
				updateEmptyLabel();
			}
		};
		service.getControlPoint().execute(ctb);
	}
	private void updateEmptyLabel(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on handler so it sees items after any queued append has been applied.
				if(items!=null && items.size()>0){
					emptyLabel.setVisibility(View.GONE);
				}else{
					emptyLabel.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	private void addItems(ArrayList<MediaNode> children){
		// A null result adds nothing and only refreshes the empty label.
		if(children==null){
			updateEmptyLabel();
		}else{
			// keep items, audio folders and plain folders; skip image and video folders
			List<MediaNode> filtered = new ArrayList<MediaNode>();
			// Same rule as the single-list view. Audio folders are kept, image or video folders
			// are dropped, and other folders are kept. Containers without a container object are
			// dropped, and non-container nodes are always kept.
			for(MediaNode node : children){
				if(node.isContainer()){
					Container con = node.getContainer();
					if(con!=null){
						boolean hasAudio = DidlUtils.hasAudioClass(con);
						boolean hasImg = DidlUtils.hasImageClass(con);
						boolean hasVideo = DidlUtils.hasVideoClass(con);
						if(hasAudio){
							filtered.add(node);
						}else if(hasImg||hasVideo){
							// skipped
						}else{
							filtered.add(node);
						}
					}
				}else{
					filtered.add(node);
				}
			}
			// The append and the adapter refill happen together on the handler thread, so the
			// adapter always mirrors items.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(items==null){
						items = new ArrayList<>();
					}
					if(filtered!=null){
						items.addAll(filtered);
					}
					updateEmptyLabel();
					adapter.clear();
					adapter.addAll(items);
					adapter.notifyDataSetChanged();
				};
			});
		}
	}
	protected Container buildContainer(Service sev){
		Container con = new Container();
		// Id "0" is the root object of a UPnP ContentDirectory. With no service or device, null is
		// returned and loadPage shows the empty view.
		con.setId("0");
		if(sev!=null && sev.getDevice()!=null){
			con.setTitle("Content Directory on "+sev.getDevice().getDisplayString());
		}else{
			con = null;
		}
		return con;
	}
	@Override
	public void initUtils() {
		ViewUtils.applyStyle((ViewGroup) cview);
		if(fromBundle){
			updateTitle(true);
		}
		updateEmptyViewColor();
	}
	
	private void updateEmptyViewColor() {
		setEmptyViewColor(cview, ThemeColors.emptyViewColor);
	}

	private void updateTitle(final boolean flag){
		// A blank or null title shows as an empty string.
		String text = !StringUtils.isBlank(title) ? title : "";
		tvTitle.setText(text.toUpperCase());
	}
	
	Handler handler = new Handler();

	public void setTitleText(String title){
		this.title = title;
	}
	
}
