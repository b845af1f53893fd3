/*
 * Shows the child entries of one Deezer user entry in a pull-to-refresh list with a header, a back
 * button and a search button. It is built once from cview. Each resume with an empty list starts a
 * DeezerAuth.fetchEntryFlagged call for the user's id. showUsers fills the UserAdapter from
 * whatever entry arrives, whether returned at once or through EntryCallback. Row taps open
 * FragDeezerUsers for the tapped entry. Failed fetches are retried a few times before the page
 * stops loading.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.deezer.AdapterListeners;
import com.galsaza.adapter.deezer.UserAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;
import java.util.Observable;

public class FragDeezerUserFollowing extends FragDeezerBase {

	private UserAdapter adapter = null;
	
	
	/**
	 * Set by setUser before the page shows, then overwritten by showUsers with each non-null
	 * fetched entry.
	 */
	private DeezerEntry user = null;
	View header;
    private TextView titleView;
    private Button backButton, moreButton;
    
    /**
     * Copied into the title view only in initView, so later calls to setTitle do not change a page
     * already built; null is ignored.
     */
    String titleText = "";
    public void setTitle(String t){
    	if(t != null){
    		titleText = t;
    	}
    }
	
	public void setUser(DeezerEntry u){
		this.user = u;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated and wired only on the first call. The order matters, since
		// bindSlots needs the buttons and adapter created by initView.
		if(cview == null){
			cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void initView() {
		header = cview.findViewById(R.id.vheader);
		header.setVisibility(View.VISIBLE);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		titleView.setText(titleText);
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		initPageView(cview);
		
		listView = (PTRListView) cview.findViewById(R.id.vlist);
		listView.getRefreshableView().setDivider(null);
		adapter = new UserAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		// Each tap builds a new FragDeezerUsers with the entry's title in upper case and pushes it
		// onto the vfrag container.
		adapter.setItemClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>(){
			public void onItemClick(int position, List<DeezerEntry> adapter) {
				DeezerEntry artist = adapter.get(position);
				if(artist != null) {
					FragDeezerUsers users = new FragDeezerUsers();
					users.setTitle(artist.title.toUpperCase());
					users.setUserEntry(artist);
					replaceFragment(getActivity(), R.id.vfrag, users, true);
				}
			}
		});
	}
	
	/**
	 * Wrapped in handler.post so the list view is touched on the handler's thread, whichever
	 * thread delivers the fetch result.
	 */
	private void completeRefresh(){
		handler.post(new Runnable(){
			public void run() {
				listView.onRefreshComplete();
			}
		});
	}
	
    private Button.OnClickListener clickListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == backButton){
				FragmentNavigator.goBack(getActivity());
			}else if(v == moreButton){
				FragDeezerSearch frag = new FragDeezerSearch();
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	};

	@Override
	public void initUtils() {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	String userId = "";
	/**
	 * Built lazily on the first load and kept, so its retry counter persists across resumes.
	 */
	FragDeezerUserFollowing.EntryCallback entryCallback = null;
	@Override
	public void onResume() {
        super.onResume();
        if(user != null){
        	// Skips the fetch when rows are already loaded, so returning from a child page does
        	// not reload.
        	if(adapter.getEntries() == null || adapter.getEntries().size() == 0){
        		String loadingText = SkinHelper.getLocalizedString(WAApplication.instance,0,"deezer_Loading____");
    			if(entryCallback == null){
    				entryCallback = new EntryCallback();
    	        }
				showLoadingWithDelay(loadingText,true,15000);
    			userId = user.id;
    			boolean append = false;
    			DeezerEntry u = DeezerAuth.fetchEntryFlagged(userId, append, entryCallback);
    			// A non-null immediate result is shown at once. With loading=true, a null leaves
    			// the indicator for the callback to close.
    			showUsers(u, append,true);
        	}
        }
	}
	
	private void showUsers(DeezerEntry entry, boolean append, boolean loading){
		if(entry == null){
			if(!loading){
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}else{
			user = entry;
		    
			// Counts as having data only if the entry has a non-empty children.items list.
			boolean loadMore = (entry != null && entry.children != null && entry.children.items != null && entry.children.items.size() > 0);
		    
			// Append mode extends the adapter's existing list in place and re-sets it; with
			// nothing new it only shows a no-more toast.
			if(append){
				if(!loadMore){
					WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance,0,"deezer_No_more"));
				}else{
		    		List<DeezerEntry> all = adapter.getEntries();
		    		if(all != null){
		    			all.addAll(entry.children.items);
		    			adapter.setEntries(all);
		    		}
		    	}
			}else{
				// A non-append result replaces the rows, or clears them and shows the no-results
				// view when there are no children.
				if(!loadMore){
					adapter.setEntries(null);
					this.showEmptyView2(cview, true, SkinHelper.lookupString("deezer_No_results"));
				}else{
					adapter.setEntries(entry.children.items);
					this.showEmptyView2(cview, false, null);
				}
			}
			WAApplication.instance.showLoading(getActivity(), false, null);	
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if(data instanceof MessageMenuObject){
			if((((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)){
				handler.post(new Runnable(){
					public void run() {
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}
	
	class EntryCallback implements DeezerAuth.FlaggedCallback<DeezerEntry>{
		/**
		 * Reset to zero by any non-null result. While it stays at 3 or below after an error, the
		 * same callback starts another fetch with the same append flag.
		 */
		private int failures = 0;

		@Override
		public void onResult(final DeezerEntry entry, final boolean append) {
			if(entry != null){
				failures = 0;
				completeRefresh();
				showUsers(entry, append, false);
			}
		}

		@Override
		public void onError(Throwable error, boolean append) {
			++failures;
			// Example: three errors in a row start three refetches, and a fourth error ends the
			// retries.
			if(failures <= 3)
				DeezerAuth.fetchEntryFlagged(userId, append, this);
			else {
				// Closes the refresh spinner and loading indicator once retries are used up.
				listView.onRefreshComplete();
				WAApplication.instance.showLoading(getActivity(), false, null);
				AppLog.AppLogger.log("APP-UI", "FragDeezerFollowing中获取Entry失败超过3次");
				loadDeezerUser(null);
			}
		}
	} 
}
