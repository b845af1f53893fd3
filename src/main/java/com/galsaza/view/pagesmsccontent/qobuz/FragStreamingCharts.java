/*
 * Shows the most-streamed chart in a list that loads more when pulled up from the end, requesting
 * 50 items at a time from QobuzApi. Each resume clears the rows with resetData and fetches from
 * offset 0. A pull from the end sets the offset to the row count and fetches the next page.
 * chartCallback turns the result into QobuzDownloadChartsItem rows, then, on uiHandler, takes them
 * as the list or appends the ones with a new id, and rebinds chartAdapter. A tapped row is
 * converted to a release item and opens the release detail.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.DownloadChartsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzDownloadChartsItem;
import com.galsaza.model.qobuz.QobuzStreamingChartsItem;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Most-streamed chart list loaded in pages of 50, appended on pull-up from the end and
 * de-duplicated by item id. The rows are shown as chart items of the download chart list.
 */
public class FragStreamingCharts extends FragQobuzBase {

	private Handler uiHandler = new Handler();
	private RelativeLayout containerLayout = null;
	private RelativeLayout emptyLayout = null;
	private TextView emptyText = null;
	/**
	 * Rows in the adapter, each a QobuzDownloadChartsItem. They are null before the first page and
	 * after resetData.
	 */
	private List<QobuzBaseItem> chartItems = null;
	private DownloadChartsAdapter chartAdapter = null;
	/**
	 * Start of the next request: 0 after a reset, or the row count at the pull, e.g. 100 after two
	 * full pages.
	 */
	private int offset = 0;
	private Resources resources2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pullEnabled = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Built once; later calls reuse cview together with its wiring.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_qobuz_downloadcharts, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Resume always reloads from the first page and drops the rows held from before.
		resetData();
		loadData();
	}

	
	@Override
	public void initView() {
		
		resources2 = WAApplication.instance.getResources();
		containerLayout = (RelativeLayout)cview.findViewById(R.id.container);
		emptyLayout = (RelativeLayout)cview.findViewById(R.id.emtpy_layout);
		emptyText = (TextView)cview.findViewById(R.id.emtpy_textview);
		listView = (PTRListView)cview.findViewById(R.id.vlist);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xffffffff));
		listView.getRefreshableView().setScrollingCacheEnabled(false);
		
		showEmptyState(false);
		
		initPageView(cview);
		
		chartAdapter = new DownloadChartsAdapter(getActivity(),this);
		listView.setAdapter(chartAdapter);
	}
	
	@Override
	public void bindSlots() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Continue after the rows held; with none yet, the offset stays as it is.
				if(chartItems != null){
					offset = chartItems.size();
				}
				loadData();
			}
		});
		
		chartAdapter.setOnItemClickListener(new DownloadChartsAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int i) {
				FragNewReleaseDetail frag = new FragNewReleaseDetail();
				// The cast holds since toChartItems yields only QobuzDownloadChartsItem rows.
				QobuzDownloadChartsItem chartItem = (QobuzDownloadChartsItem) chartItems.get(i);
				frag.setReleaseItem(chartItem.coverReleaseItem(chartItem));
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		});
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}

	private void loadData(){
		showEmptyState(false);
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Loading____"));
		// chartCallback receives the page and closes the loading dialog on both success and error.
		QobuzApi.fetchStreamingCharts(offset, 50, chartCallback);
	}
	
	private void appendNewItems(List<QobuzBaseItem> items){
		
		// The caller only calls this once chartItems holds rows. Page rows whose id matches no
		// held row are collected, then added at the end in page order. Rows of other types are
		// dropped.
		List<QobuzBaseItem> newItems = new ArrayList<QobuzBaseItem>();
		int size = items.size();
		for(int i = 0; i < size; i++){
			QobuzBaseItem item = items.get(i);
			if(item instanceof QobuzDownloadChartsItem){
				
				int old_size = chartItems.size();
				boolean isExist = false;
				for(int j = 0; j < old_size; j++){
					QobuzBaseItem old_item = chartItems.get(j);
					if(old_item instanceof QobuzDownloadChartsItem){
						if(((QobuzDownloadChartsItem)old_item).id.equals(((QobuzDownloadChartsItem)item).id)){
							isExist = true;
							break;
						}
					}
				}
				
				if(!isExist){
					newItems.add(item);
				}
			}
		}
		
		if(newItems != null){
			chartItems.addAll(newItems);
		}
	}
	
	/**
	 * The streaming chart items as the chart adapter shows them; null stays null.
	 */
	private List<QobuzBaseItem> toChartItems(List<QobuzBaseItem> result){
		if(result == null){
			return null;
		}
		List<QobuzBaseItem> rows = new ArrayList<QobuzBaseItem>();
		for(QobuzBaseItem entry : result){
			// Only streaming chart entries become rows; anything else in the result is left out,
			// with the listed fields copied into a new row.
			if(entry instanceof QobuzStreamingChartsItem){
				QobuzStreamingChartsItem item = (QobuzStreamingChartsItem) entry;
				QobuzDownloadChartsItem row = new QobuzDownloadChartsItem();
				row.id = item.id;
				row.title = item.title;
				row.artist_name = item.artist_name;
				row.artist_id = item.artist_id;
				row.image_large = item.image_large;
				row.image_small = item.image_small;
				row.image_thumbnail = item.image_thumbnail;
				row.genre_name = item.genre_name;
				row.label_name = item.label_name;
				row.released_at = item.released_at;
				row.hires = item.hires;
				rows.add(row);
			}
		}
		return rows;
	}
	
	QobuzApi.ListCallback chartCallback = new QobuzApi.ListCallback() {
		@Override
		public void onSuccess(List<QobuzBaseItem> result) {
			// Converted before posting, on the thread that delivered the callback.
			final List<QobuzBaseItem> items = toChartItems(result);
			
			WAApplication.instance.showLoading(getActivity(), false,null);
			if(uiHandler != null && chartAdapter != null){
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						listView.onRefreshComplete();
						// A first page that is empty or null leaves chartItems as it was. A later
						// page always goes through here, and an empty one simply appends nothing.
						if((items != null && items.size() != 0) || offset != 0){

							showEmptyState(false);
							
							if(chartItems != null && chartItems.size() > 0){
								appendNewItems(items);
							}
							else{
								chartItems = items;
							}
						}
						
						// Rebound every time, so the adapter shows chartItems even when it is
						// null.
						chartAdapter.setData(chartItems);
						chartAdapter.notifyDataSetChanged();
					}
				});
			}
		}

		@Override
		public void onError(Throwable error, int errorCode) {
			
			uiHandler.post(new Runnable() {
					
				@Override
				public void run() {
					// On error, the rows already held are rebound; the pull and loading indicators
					// are closed either way.
					if(chartItems != null && chartItems.size() != 0){
						showEmptyState(false);
						chartAdapter.setData(chartItems);
						chartAdapter.notifyDataSetChanged();
					}
					listView.onRefreshComplete();
					WAApplication.instance.showLoading(getActivity(), false,null);
				}
			});
		}
	};
	
	private void showEmptyState(boolean visible){
		
		// True shows the layout with the skin's failure text; false hides it.
		if(visible){
			emptyLayout.setVisibility(View.VISIBLE);
			String text = SkinHelper.lookupString("content_Fail");
			emptyText.setText(text);
		}
		else{
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
	private void resetData(){
		
		// Clearing and nulling the rows makes the next successful page replace the list rather
		// than be appended.
		if(chartItems != null){
			chartItems.clear();
			chartItems = null;
		}
		
		offset = 0;
	}
}
