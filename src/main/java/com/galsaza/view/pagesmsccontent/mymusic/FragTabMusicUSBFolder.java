/*
 * Shows the player's current playback queue as a list of tracks and lets the user play, inspect or
 * delete entries. The list comes from setTrackList, from the saved instance state, or from a
 * browseCurrentQueue request to the DLNA player made in onActivityCreated. The browse result is
 * handed back to the UI through the shared handler. The root view is kept across onCreateView
 * calls, so the same view tree is reattached each time. Tapping a row enqueues that position under
 * the "USBDiskQueue" source.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaService;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

/**
 * USB磁盘当前队列歌曲列表页面
 */
public class FragTabMusicUSBFolder extends FragTabLocBase 
{

    @SuppressWarnings("unused")
	private Button backButton, moreButton;
    ListView listView;
	View headerView;

	/**
	 * 歌曲列表适配器
	 */
	AlbumInfoAdapter adapter;
    
	TextView titleView = null;

	View rootView;
	
	/**
	 * 当前队列歌曲列表
	 */
    List<AlbumInfo> trackList = null;
    /**
     * Must be called before onActivityCreated for the given list to be shown instead of querying
     * the player; a null list triggers loadQueue.
     */
    public void setTrackList(List<AlbumInfo> mlist){
    	this.trackList = mlist;
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * every Runnable below is posted to it.
     */
    Handler handler = new Handler();
    public FragTabMusicUSBFolder() {

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the list written by onSaveInstanceState, so a recreated fragment shows it again
		// without browsing the player.
		if(savedInstanceState != null)
		{
			trackList=(List<AlbumInfo>) savedInstanceState.getSerializable("trackList");			
		}
    }


	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Only the first call inflates; later calls detach the kept view from its old parent,
    	// because a View with a parent cannot be added to another container. initView still runs
    	// every time, so a fresh adapter is built on each call.
    	if(rootView == null)
    	{
    		rootView=inflater.inflate(R.layout.frag_music_folder_playing_details, null);
    	}
    	else if(rootView.getParent() != null)
    	{
    		ViewGroup parent=(ViewGroup)rootView.getParent();
    		parent.removeView(rootView);
    	}
    	initView();
    	bindSlots();
    	initUtils();
        return rootView;
    }

    private Resources resources= null;
     
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the adapter already exists here; a non-null list skips the
		// player query entirely.
		if(trackList == null){
			loadQueue();
		}
		else{
			adapter.setAlbums(trackList);
			adapter.notifyDataSetChanged();
		}
    }
    /**
     * Does nothing, and shows no loading indicator, when the application has no player.
     */
    private void loadQueue(){
        
    	DlnaService mPlayer = WAApplication.instance.getPlayer();
    	if (mPlayer != null) {
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("mymusic_Loading____"));
            mPlayer.browseCurrentQueue(new DlnaService.QueueCallback()
	        {

	            // The loading indicator is hidden once the browse completes, whether it returns a
	            // list, an empty or null list, or fails.
	            public void onSuccess(SourceCurrentQueueItem o)
	            {
	                final List<AlbumInfo> list = o.tracksList;
	                // Each returned track is tagged with the queue source so that later actions on
	                // it are attributed to the USB disk queue.
	                if (list != null && list.size() != 0)
	                {
	                	for(AlbumInfo info : list)
	                		info.sourceType = "USBDiskQueue";
	                }
	                    
	                    // The adapter's list is set and the change announced through the handler
	                    // so that the adapter update and hiding the loading indicator happen on
	                    // the thread that created the handler.
	                    handler.post( new Runnable() {
	                    	public void run() {
	                    		// A null or empty result keeps whatever albums the adapter already
	                    		// holds and only refreshes it.
	                    		if (list != null && list.size() != 0)
	                    			adapter.setAlbums( list );
	                    		adapter.notifyDataSetChanged();
	        					WAApplication.instance.showLoading(getActivity(), false, null);
	                    	}
	                    });
	            }

	            public void onFailure(Throwable exception)
	            {
	                handler.post( new Runnable() {
	                	public void run() {
	                		WAApplication.instance.showLoading(getActivity(), false, null);
	                	}
	                });
	            }
	        });
        }
    }
			
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    /**
     * 初始化视图
     */
    @Override
    public void initView() 
    {
    	resources = WAApplication.instance.getResources();
		headerView=(View)rootView.findViewById(R.id.vheader);
		listView=(ListView)rootView.findViewById(R.id.vlist);
		backButton=(Button)rootView.findViewById(R.id.vback);
		moreButton=(Button)rootView.findViewById(R.id.vmore);
		// The header's more button is hidden on this page; only per-row more icons open options.
		moreButton.setVisibility(View.INVISIBLE);
		initPageView(rootView);
		
		// Row more icons are turned off through setViewMoreType, yet an OnMoreClickListener is
		// still registered in bindSlots.
		adapter = new AlbumInfoAdapter(getActivity());
		adapter.setViewMoreType(AlbumInfoAdapter.ViewMoreType.TYPE_INVISIBLE);
		listView.setAdapter(adapter);
		titleView = (TextView)rootView.findViewById(R.id.vtitle);
		titleView.setText(SkinHelper.lookupString("mymusic_USB_Disk").toUpperCase());

    }
    
    @Override
    public void optionDel(){   


    	// The base class handles the option first; the local row is then removed so the list
    	// matches.
    	super.optionDel();
    	// Removes by the index saved in dlgSongOptions.selectedIndex, so that index has to still match
    	// the adapter's list at this point.
    	adapter.getAlbums().remove(dlgSongOptions.selectedIndex);
    	adapter.notifyDataSetChanged();
    	
    	
    	
    }
    

    /**
     * 绑定监听器与数据适配器
     */
    @Override
    public void bindSlots() {
    	// 返回
    	backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FragmentNavigator.goBack( getActivity() );
			}
    		
    	});

    	// USB音乐条目更多图标点击
    	adapter.setOnMoreClickListener(new AlbumInfoAdapter.OnMoreClickListener() {
			
			@Override
			public void onMoreClick(int position, List<AlbumInfo> list) {
				// Hands the list and position to the base options dialog, then picks which options
				// to offer: delete off, singer on, album only when the album name is non-blank.
				// For example, an album of "   " trims to length 0, so the album option is off.
				setAlbumInfos(list, position);
				
				setDelOption(false);
				setFavoriteOption();
				setSingerOption(true);
				if(list.get(position).album != null && list.get(position).album.trim().length() != 0){
					setAlbumOption(true);
				}else{
					setAlbumOption(false);
				}
				showDlg(listView);
			}
		});
    	
    	// USB音乐条目点击
		adapter.setOnItemClickListener(new AlbumInfoAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position, List<AlbumInfo> list) {
				// The queue is addressed by its source name and the tapped row index, so row
				// positions must match the order of the player's queue.
				PlayQueueHelper.enqueue( "USBDiskQueue", position );
				FragTabMusicUSBFolder.this.withWaiting3sShowing();
			}

			
		});
    }
    

    /**
     * 初始化工具类
     */
	@Override
	public void initUtils() {
		ViewUtils.applyStyle((ViewGroup)rootView);
		initData();
	  }
	private void initData(){
	}
	
	/**
     * 保存当前歌曲列表
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null list is saved as null, which makes the restored fragment query the player again.
        outState.putSerializable("trackList", (Serializable)trackList);
    }
    
    @Override
    public void update(Observable observable, Object data) {
    	super.update(observable, data);
    	if(data != null && data instanceof MessageMenuObject)
    	{
    		MessageMenuObject message = (MessageMenuObject)data;
    		// A fragment-hide message refreshes the list on the handler's thread, and only once
    		// the adapter exists.
    		if(message.getType().equals(MessageMenuType.TYPE_FRAGMENT_HIDE) && handler != null)
    		{
    			// 更新歌曲列表
    			handler.post(new Runnable() {

					@Override
					public void run() {
						if(adapter != null)
							adapter.notifyDataSetChanged();
					}
				});
    		}
    	}
    }

}
