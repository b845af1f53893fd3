/*
 * Shows the child nodes of a UPnP media server's ContentDirectory as a list, one folder level per
 * fragment instance. A caller sets the device, and optionally a parent node and title, before the
 * fragment is shown. initView then creates the adapter and starts loadContent, which browses the
 * folder asynchronously. The browse callback filters the nodes and posts the adapter update
 * through handler. Tapping a folder pushes a new instance for that folder, while tapping any other
 * node builds a play queue from the whole list.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.DeviceServerDetailsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MediaNode;
import com.galsaza.service.PlayQueueHelper;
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

public class FragTabMusicRemoteDetailsMulti extends FragTabLocBase {
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// Skin-change messages go to updateThemeWisound, which is empty in this class, so only the
		// superclass reacts to other data.
		if (data instanceof SkinInstaller.SkinMessage) {
			updateThemeWisound();
		}
	}

	@Override
	public void updateThemeWisound() {
	}
	
	ListView list;
	DeviceServerDetailsAdapter adapter;
	
	Button backBtn;
	Button menuBtn;
	
	View header;
	
	String title="";
	
	/**
	 * Server being browsed; while it is null, loadContent returns before any request and the list
	 * stays as it is.
	 */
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
		// The flag is set on every create, not only on restore, so initUtils always writes the
		// title. A saved title replaces the one given through setTitleText.
		fromBundle = true;
		if(savedInstanceState!=null){
			title = savedInstanceState.getString("detailTitle");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same key that onCreate reads, so the title survives recreation.
		outState.putString("detailTitle", title);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.frag_music_folder_playing_details;
	}
		
	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private ImageView ivLine = null;
	TextView tvTitle = null;
	
	private boolean fromBundle = false;
	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		
		cview.findViewById(R.id.vTabLayout).setVisibility(View.GONE);
		ivLine = (ImageView) cview.findViewById(R.id.tv_select_line);
		list = (ListView) cview.findViewById(R.id.vlist);
		header = cview.findViewById(R.id.vheader);
		backBtn = (Button) cview.findViewById(R.id.vback);
		tvTitle = (TextView) cview.findViewById(R.id.vtitle);
		ImageView imgE = (ImageView) cview.findViewById(R.id.img_empty);
		if(imgE!=null)
			imgE.setVisibility(View.GONE);
		menuBtn = (Button) cview.findViewById(R.id.vmore);
		menuBtn.setVisibility(View.INVISIBLE);
		initPageView(cview);
		ivLine.setVisibility(View.VISIBLE);
		
		adapter = new DeviceServerDetailsAdapter(getActivity(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		
		setEmptyText(cview, SkinHelper.lookupString("mymusic_NO_Songs"));
		// Runs only after the adapter is attached, because the browse callback writes into
		// adapter.
		loadContent(parentItem);
	}
	@Override
	public void bindSlots() {
		list.setLongClickable(false);
		bindListViewOnScrollListener(list);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentNavigator.popBack(getActivity());
			}
		});
		
		
		list.setOnItemClickListener(onItemClickListener);
	}
	
	
	/**
	 * Null means the server root; otherwise the folder node that was tapped in the previous
	 * instance.
	 */
	private MediaNode parentItem = null;
	private void loadContent(MediaNode parent){
		if(isDeviceMissing())
			return;
		// If the device has no ContentDirectory service, sev is null; buildContainer then returns
		// null and the empty view is shown.
		Service sev = dev.findService(new UDAServiceType("ContentDirectory"));
		AndroidUpnpService service = WAApplication.instance.upnpService;
		if(service==null)
			return;
		Container rootContainer = null;
		if(parent==null){
			rootContainer = buildContainer(sev);	
		}else{
			rootContainer = parent.getContainer();
		}
		// No container means nothing can be browsed, so the empty view is shown at once and no
		// request is sent.
		if(rootContainer==null){
			showContentView(true);
			showEmptyView(cview, true);
			return;
		}else{
			showContentView(false);
		}
		org.teleal.cling.support.contentdirectory.a.BrowseChildNodes ctb = new org.teleal.cling.support.contentdirectory.a.BrowseChildNodes(sev, rootContainer) {
			@Override
			public void receivedNodes(ArrayList<MediaNode> children) {
				// keep items, audio folders and plain folders; skip image and video folders
				List<MediaNode> filtered = new ArrayList<MediaNode>();
				// Worked case: an image folder is dropped, but a folder with both audio and image
				// classes is kept because the audio check comes first. Container nodes whose
				// getContainer is null are dropped, and non-container nodes are always kept.
				for(MediaNode node : children){
					if(node.isContainer()){
						Container con = node.getContainer();
						if(con!=null){
							boolean hasAudio = DidlUtils.hasAudioClass(con);
							if(hasAudio){
								filtered.add(node);
							}else{
								boolean hasImg = DidlUtils.hasImageClass(con);
								boolean hasVideo = DidlUtils.hasVideoClass(con);
								if(!(hasImg||hasVideo)){
									filtered.add(node);
								}
							}
						}
					}else{
						filtered.add(node);
					}
				}
				// The callback may arrive off the UI thread, so the adapter is replaced on the
				// thread that created handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.clear();
						adapter.addAll(filtered);
						adapter.notifyDataSetChanged();
						showContentView(true);
						updateEmptyView();
					};
				});
			}
			
			@Override
			public void failure(org.teleal.cling.model.action.ActionInvocation invocation,
			UpnpResponse operation, String defaultMsg) {
				super.failure(invocation, operation, defaultMsg);
				// On failure the list keeps its old content and the empty view reflects whatever
				// the adapter currently holds.
				showContentView(true);
				updateEmptyView();
			}
			
		};
		service.getControlPoint().execute(ctb);
	}
	
	protected Container buildContainer(Service sev){
		Container con = new Container();
		// Id "0" is the root object of a UPnP ContentDirectory. The title is built from the device
		// display string.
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
		tvTitle.setText(title.toUpperCase());	
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			MediaNode info = adapter.getItem(pos);
			// For a folder, a new instance for that folder is pushed on the same device, and this
			// instance is recorded as the current fragment.
			if(info.isContainer()){
				FragTabMusicRemoteDetailsMulti frag = new FragTabMusicRemoteDetailsMulti();
				frag.setParentItem(info);
				frag.setDevice(dev);
				frag.setTitleText(info.getContainer().getTitle());
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
				FragmentNavigator.setCurrentFragment(getActivity(), FragTabMusicRemoteDetailsMulti.this);
			}else{
				info.asItem();
				
				// The queue copies every adapter entry in order, folders included, so pos still
				// points at the tapped entry.
				List<MediaNode> filtered = new ArrayList<MediaNode>();
				int count = adapter.getCount();
				for(int i=0;i<count;i++){
					MediaNode nn = adapter.getItem(i);
					filtered.add(nn);
				}
				// Without a device, no queue is set and nothing plays.
				if(dev!=null){
					String deviceName = dev.getDetails().getFriendlyName();
					SourceItemBase sib = new SourceItemBase();
					sib.Name = deviceName;
					sib.Source = "UPnPServer";
					sib.SearchUrl = "";
					sib.isRadio = false;
					PlayQueueHelper.setQueueFromItems(sib, filtered, pos);
					withWaiting3sShowing();
				}
			}
			
		}
	};
	
	private Resources resources;
	Handler handler = new Handler();
	
	private void updateEmptyView(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(adapter!=null){
					// Runs on handler so it reads the adapter count after a pending replacement
					// has been applied.
					boolean isEmpty = adapter.getCount()==0;
					showEmptyView(cview, isEmpty);
				}
			}
		});
	}
	
	public void setTitleText(String title){
		this.title = title;
	}
	
}
