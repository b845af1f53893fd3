/*
 * Shows a grid of "perfect for" activity entries loaded from the API and opens a detail fragment
 * for the tapped entry. The view is built once. onActivityCreated starts a load only while no
 * items are held. PerfectForLoadCallback fills both the adapter and perfectForItems, and
 * openDetail indexes perfectForItems by grid position. A failed load shows a toast only when
 * NFragPrivateMainContent.currentTab is 2.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.adapter.list.SimpleRadioAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.Activity2;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragPrivateMainContent;

import java.util.List;

public class IHeartRadioPerfectFor extends IHeartRadioBase {
    private SimpleRadioAdapter adapter = null;
    /**
     * Holds the same list as the adapter, or null when nothing is loaded.
     */
    private List<Activity2> perfectForItems = null;
    
    /**
     * Loading callbacks.
     */
    PerfectForLoadCallback loadCallback = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
        	cview = inflater.inflate(R.layout.frag_niheartradio_listview, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }
    @Override
    public void initView() {
    	// Set here because initUtils, which runs after initView, reads the grid dimensions from
    	// it.
    	resources = WAApplication.instance.getResources();
		gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
		adapter = new SimpleRadioAdapter(this);
		gridView.setAdapter(adapter);
    }
    @Override
    public void bindSlots() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position is used directly as an index into perfectForItems.
				openDetail(position);
			}
        	
        });
    }
    
    @Override
    public void initUtils() {
		// getDimension returns a float, which is cast to whole pixels for padding and spacing.
		gridView.setPadding((int)resources.getDimension(R.dimen.width_20), 0,  (int)resources.getDimension(R.dimen.width_20), 0);
		gridView.getRefreshableView().setVerticalSpacing((int) resources.getDimension(R.dimen.width_20));
		gridView.getRefreshableView().setHorizontalSpacing((int) resources.getDimension(R.dimen.width_20));
    }
    
    /**
     * Open detail.
     * @param position Position to open detail for.
     */
    private void openDetail(int position) {
    	// The detail gets the entry at that position plus this screen's itemInfo, and replaces
    	// this fragment in the same container.
    	IHeartRadioActivityDetail detail = new IHeartRadioActivityDetail(); 
    	detail.setSection(perfectForItems.get(position));
    	detail.setItemInfo(this.itemInfo);
    	replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), detail, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A load starts only when nothing is held yet, so a recreated fragment keeps its entries.
        if (perfectForItems == null || perfectForItems.size() == 0) {
            configurePullToRefresh();
        }
    }
    
    /**
     * Load perfect for list.
     */
    private void configurePullToRefresh() {
    	// The loading overlay lasts at most 10000 ms. Either callback path hides it.
    	showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Loading____"), true, 10000);
    	if(loadCallback==null){
    		  loadCallback = new PerfectForLoadCallback();
    	}
        IHeartRadioApi.getPerfectFor(loadCallback);
    }

    /**
     * Show loading error prompt if current screen is active.
     */
    private void showLoadError() {
    	// Outside tab 2 a failed load shows only the empty view, without a toast.
    	if (NFragPrivateMainContent.currentTab == 2) {
    		String message = SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Fail");
    		WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true, message);
    	}
    }

    @Override
    protected boolean useBlurBackground() {
        return false;
    }
    
    @Override
    protected int getBackgroundColor() {
        // Zero alpha makes the background fully transparent, which matches the blur being turned
        // off.
        return 0x00000000;
    }
    
    /**
     * 
     * Callback of load perfect for items.
     *
     */
    class PerfectForLoadCallback implements IHeartRadioApi.ItemsCallback<Activity2> {

        @Override
        public void onLoaded(List<Activity2> items, boolean more) {
    		// An empty result clears the adapter and perfectForItems together, so openDetail never
    		// indexes stale entries.
    		if (items == null || items.size() == 0) {
    			adapter.setItems((List<Activity2>) null);
    			perfectForItems = null;
                showEmptyView3(cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_No_results"));
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
    		} else {
    			adapter.setItems(items);
    			perfectForItems = items;
                showEmptyView3(cview, false, null);
                
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
    		}
            
        }

        @Override
        public void onError(Throwable t) {
        	// A failure clears the same state as an empty result and also shows the failure toast.
        	adapter.setItems((List<Activity2>) null);
        	perfectForItems = null;
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
            showEmptyView3(cview, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_No_results"));
            showLoadError();
        }
        
    }
    
}
