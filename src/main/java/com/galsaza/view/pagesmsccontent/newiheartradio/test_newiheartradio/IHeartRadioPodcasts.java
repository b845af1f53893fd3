/*
 * Shows podcast genres as a drop-down and the podcasts of the chosen genre in a grid. onCreateView
 * builds the page once, then the genre list comes from IHeartRadioApi's cache or an asynchronous
 * fetch handled by CategoryListCallback. Picking a genre through selectCategory records
 * selectedIndex and requests that genre's podcasts, which PodcastDetailsCallback loads into the
 * shared adapter only if the reply's tag still matches the selected genre. Tapping a podcast, or
 * the search button, replaces this page with another fragment in the container named by itemInfo.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.Genre;
import com.galsaza.model.newiheartradio.model.PodcastDetail;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.rhapsody.combobox.ComboboxPopupWindow;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.iheart.IHeartRadioApi.ItemsCallback;
import com.galsaza.action.iheart.IHeartRadioApi.ListCallback;
import com.galsaza.adapter.list.BaseRadioAdapter.SelectListener;
import com.galsaza.adapter.iheartradio.PodcastGridAdapter;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class IHeartRadioPodcasts extends IHeartRadioBase{
	
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	private RelativeLayout pullDownLayout = null;
	private TextView typeTextView = null;
	private ImageView arrowImage = null;
	private ComboboxPopupWindow dropDownPopup = null;
	private RelativeLayout contentLayout = null;
	View headerView;
	View foregroundView;
	
	private List<String> categoryNames = null;
	private List<Genre> podcastItems = null;
	private List<PodcastDetail> podcastDetails = null;
	private int selectedIndex;
	private PodcastGridAdapter adapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is inflated and wired only once, so returning to this fragment reuses cview
		// without refetching. The calls must stay in this order: initView creates the adapter and
		// finds the views that bindSlots and initUtils then use.
		if (cview == null) {
			cview = inflater.inflate(
					R.layout.frag_niheartradio_liveradio, null);

			initView();		
			bindSlots();		
			initUtils();		
			initPageView(cview);			
		}
		
		return cview;
	}

	@Override
	public void initView()
	{
		headerView = (View)cview.findViewById(R.id.vheader);
		backButton =  (Button)cview. findViewById(R.id.vback);
		titleView =  (TextView)cview.findViewById(R.id.vtitle);
		titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Podcasts").toUpperCase());
		
		moreButton =  (Button)cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setBackgroundResource(R.drawable.select_icon_navigation_search);

		// Side padding and horizontal spacing use the same width_20 dimension, so the outer
		// margins match the gaps between columns.
		gridView = (PTRGridView)cview.findViewById(R.id.vgrid);
		gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0,
				resources.getDimensionPixelSize(R.dimen.width_20),0);
		gridView.getRefreshableView().setVerticalSpacing(0);
		gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));

		pullDownLayout = (RelativeLayout)cview.findViewById(R.id.pull_down);
		typeTextView = (TextView)cview.findViewById(R.id.type);
		typeTextView.setTextColor(Color.WHITE);
		
		arrowImage = (ImageView)cview.findViewById(R.id.iv_arrow);
		contentLayout = (RelativeLayout)cview.findViewById(R.id.layout_content);
		
		foregroundView = cview.findViewById(R.id.view_forground);
		foregroundView.setVisibility(View.GONE);		
	
		// The adapter has to exist before configurePullToRefresh runs, because cached genres make
		// it call selectCategory at once.
		adapter = new PodcastGridAdapter(this);
		gridView.setAdapter(adapter);

		configurePullToRefresh();
	}

	@Override
	public void bindSlots()
	{
		// Search opens in the same container, reusing this page's itemInfo.
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IHeartRadioSearch search = new IHeartRadioSearch();
				search.setItemInfo(itemInfo);
				replaceFragment(itemInfo.getFragmentActivity(),itemInfo.getFragId(), search, true);
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentNavigator.goBack(itemInfo.getFragmentActivity());
			}
		});

		// Each callback is created lazily and then reused, so later requests report to the same
		// object.
		if(itemClickCallback == null)
			itemClickCallback = new PodcastClickCallback();
		adapter.setSelectListener(itemClickCallback);
		
		pullDownLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			@TargetApi(19)
			public void onClick(View view)
			{
				pullDownLayout.getLeft();
				int height = contentLayout.getHeight();
				height = height * 5 / 6;
			
				int[] xs = new int[2];
		    	pullDownLayout.getLocationOnScreen(xs);
				int yPos = xs[1] + pullDownLayout.getHeight();		
				
				if (view == pullDownLayout)
				{
					// The popup is built only on the first tap, sized to the drop-down's width and
					// 5/6 of the content height; for example, a 600 px content area gives a 500 px
					// popup.
					if (dropDownPopup == null)
					{
						dropDownPopup = new ComboboxPopupWindow(itemInfo.getFragmentActivity(), pullDownLayout.getWidth(),
								contentLayout.getHeight() * 5 / 6);							
						// Runs however the popup closes, whether a genre was picked or the header
						// was tapped again, so background, dimming overlay and arrow are always
						// restored together.
						dropDownPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
						{	
							@Override
							public void onDismiss()
							{
								pullDownLayout.setBackgroundResource(R.drawable.icon_libg_f);
								foregroundView.setVisibility(View.GONE);
								rotateArrow(false);
							}
						});

						dropDownPopup.setItems(categoryNames);
						dropDownPopup.setSelectedIndex(0);
						dropDownPopup.setItemClickListener(new AdapterView.OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
							{
								// the list's first row is not a category
								int index = arg2 - 1;
								
								if(index >= 0 && index < podcastItems.size())
								{
									selectCategory(index);

									dropDownPopup.setSelectedIndex(index);
									dropDownPopup.dismiss();
									
								}
								
							}
						});

					}

					// Each tap toggles the popup. When opening, the names and the highlighted row
					// are refreshed, because the genres may have reloaded and selectedIndex may
					// have changed since the popup was built.
					if (!dropDownPopup.isShowing())
					{
						foregroundView.setVisibility(View.VISIBLE);
						dropDownPopup.setItems(categoryNames);
						dropDownPopup.setSelectedIndex(selectedIndex);
						dropDownPopup.showAsDropDown(pullDownLayout, 0, 0, 0);

						pullDownLayout.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
						
						rotateArrow(true);
					}
					else {
						foregroundView.setVisibility(View.GONE);
						dropDownPopup.dismiss();
					}
				}
			}
			
		});
		
	}
	
	/**
	 * Turns the arrow 0 to 180 degrees when the list opens and 180 to 360 when it closes, about
	 * its own centre over 100 ms. setFillAfter keeps the final angle, so the arrow stays pointing
	 * up while the list is open.
	 */
	private void rotateArrow(boolean showUp) {
		RotateAnimation rotate;
		if(showUp) {
			rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,  
			            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
		}else {
			rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF,  
		            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  			
		}
        rotate.setDuration(100);  
        rotate.setFillAfter(true);  
        arrowImage.startAnimation(rotate);  		
	}

	/**
	 * Tints the arrow with the theme accent, and replaces the white text colour that initView set
	 * with the accent colour.
	 */
	@Override
	public void initUtils()
	{
		super.initUtils();
		Drawable putDrawable = resources.getDrawable(R.drawable.sourcemanage_iheartliveradio_001_default);
		putDrawable = SkinHelper.tintDrawable(WAApplication.instance, putDrawable, ThemeColors.accentColor);
		if (putDrawable != null)
			arrowImage.setImageDrawable(putDrawable);
		typeTextView.setTextColor(ThemeColors.accentColor);
	}
	
	/**
	 * Cached genres are shown at once. Otherwise an asynchronous fetch is started, and
	 * CategoryListCallback shows the first genre when it arrives.
	 */
	private void configurePullToRefresh()
	{
		podcastItems = IHeartRadioApi.getCachedPodcastsGenres();
		if(podcastItems == null || podcastItems.size() ==0)
		{
			if(categoryCallback == null)
				categoryCallback = new CategoryListCallback();
			IHeartRadioApi.getPodcastsGenres(false, categoryCallback);
		}
		else
		{
			showFirstCategory();
		}
	}
	
	/**
	 * Opens the first category; extractNames
	 * also drops null genres, which can misalign names with podcastItems.
	 */
	private void showFirstCategory()
	{
		categoryNames = extractNames(podcastItems);
		typeTextView.setText(categoryNames.get(0));
		selectCategory(0);
	}
	
	/**
	 * Out-of-range or missing data is ignored. selectedIndex is set before the request, so
	 * PodcastDetailsCallback can compare each reply's tag with the current genre id. The loading
	 * indicator shown here is cleared by that callback.
	 */
	private void selectCategory(int index)
	{
		if(podcastItems == null || podcastItems.size() == 0 || index < 0 || index >= podcastItems.size())
			return;
		
		selectedIndex = index;
		typeTextView.setText(categoryNames.get(selectedIndex));

		showLoading(SkinHelper.getLocalizedString(WAApplication.instance,0,"iheartradio_Loading____"), true, 10000);
		if(detailCallback == null)
			detailCallback = new PodcastDetailsCallback();
		IHeartRadioApi.getPodcastsRadioGenreByCategory(podcastItems.get(index).id,true,detailCallback);
	}
	
	/**
	 * Returns null, not an empty list, when the input is null or empty.
	 */
	private List<String> extractNames(List<Genre> items)
	{
		List<String> names = null;
		
		if(items != null && items.size() != 0)
		{
			names = new ArrayList<String>();
			for(int i = 0; i < items.size(); i ++)
			{
				Genre item = items.get(i);
				if(item != null)
				{
					names.add(item.name);
				}
			}
		}
		
		return names;
	}
	
	/**
	 * A non-empty reply shows the drop-down and opens the first genre. An empty or null reply
	 * hides the drop-down and shows the no-results view. Errors are ignored, leaving the page as
	 * it was.
	 */
	CategoryListCallback categoryCallback = null;
	class CategoryListCallback implements ItemsCallback<Genre>
	{
		@Override
		public void onLoaded(List<Genre> rets, boolean result)
		{
			if(rets != null && rets.size() != 0)
			{
				pullDownLayout.setVisibility(View.VISIBLE);
				showEmptyView3(cview,false,null);
				
				podcastItems = rets;
				showFirstCategory();
			}
			else
			{
				pullDownLayout.setVisibility(View.GONE);
				showEmptyView3(cview,true,SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_No_results"));
			}
		}

		@Override
		public void onError(Throwable throwable)
		{
		}
	}

	PodcastDetailsCallback detailCallback = null;
	class PodcastDetailsCallback implements ListCallback<PodcastDetail, String>
	{
		@Override
		public void onLoaded(String tag, List<PodcastDetail> rets, boolean more)
		{
			// ignore results for a category that is no longer selected
			if(tag.equals(podcastItems.get(selectedIndex).id))
			{
				// An empty reply clears the grid and podcastDetails, shows no results and hides
				// the loading indicator before returning.
				if(rets == null || rets.size() == 0)
				{
					adapter.setData((List<PodcastDetail>)null);
					podcastDetails =  null;
					showEmptyView3(cview,true,SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_No_results"));
					
					WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
					return;
				}
				
				podcastDetails = rets;
				adapter.setData(podcastDetails);
				
				showEmptyView3(cview,false,null);
				
				WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
			}
		}

		@Override
		public void onError(String tag, Throwable e)
		{
			// A failure for the current genre clears the grid just as an empty reply does, and
			// also shows a failure toast.
			if(tag.equals(podcastItems.get(selectedIndex).id))
			{
				adapter.setData((List<PodcastDetail>)null);
				podcastDetails =  null;
				showEmptyView3(cview,true,SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_No_results"));
				
				WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
				WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Fail"));
			}
		}
	}
	
	PodcastClickCallback itemClickCallback = null;
	/**
	 * Opens the detail page for the tapped podcast in the same container. The adapter passes its
	 * own list and position, and null entries are skipped.
	 */
	class PodcastClickCallback implements SelectListener<PodcastDetail>
	{
		@Override
		public void onItemSelected(int aPosition, List<PodcastDetail> aArray)
		{
			PodcastDetail podcast = aArray.get(aPosition);
			if(podcast != null)
			{
				IHeartRadioPodcastDetail detail = new IHeartRadioPodcastDetail();
				detail.setPodcast(podcast);
				detail.setItemInfo(itemInfo);
				replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), detail, true);
			}
		}
	}
}
