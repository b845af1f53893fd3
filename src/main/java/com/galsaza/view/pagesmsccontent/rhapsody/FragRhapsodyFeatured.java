/*
 * Hosts two tabs, all posts and staff picks, each shown as a child fragment in R.id.container
 * under a title and back button. initUtils shows the all-posts fragment at start. The radio group
 * listener then swaps fragments, building each on first use and reusing it afterwards. tabType
 * sets the all-posts mode: 2 hands over the posts set through setArtists, and 1 sets that
 * fragment's mode to 1 without passing any posts. setTabType and setArtists must run before the
 * view is built to take effect.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyPost;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

import java.util.List;

public class FragRhapsodyFeatured extends FragRhapsodyBase
{

	// post list
	private List<RhapsodyPost> artists= null;

	/**
	 * Always 1 or 2, because setTabType ignores any other value; for example, setTabType(3) leaves
	 * the current type in place.
	 */
	private int tabType = 1;
	
	// title view
	private TextView title;
	
	// back button
	private Button backButton;
	
	// more button
	private Button moreButton;
	
	// tab Group
	private RadioGroup tabGroup;
	
	// one
	private RadioButton allPostsTab;

	// two
	private RadioButton staffPicksTab;

	// all posts
	private FragRhapsodyAllPosts allPostsFragment;
	
	// staff picks
	private FragRhapsodyStaffPicks staffPicksFragment;
	
	public void setArtists(List<RhapsodyPost> artists)
	{
		this.artists = artists;
	}
	
	public void setTabType(int ta)
	{
		if ( ta == 1 || ta == 2 )
			tabType = ta;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		if ( cview == null )
		{
			AppLog.AppLogger.log("MUZO-UI", "FragRhapsodyFeatured  onCreateView");
			
			cview = inflater.inflate(R.layout.frag_rhapsody_featured, null);
			
			this.initView();
			this.bindSlots();
			this.initUtils();
		}
		
		return cview;
	}

	@Override
	public void initView() 
	{
		super.initView();

		// title
		title = (TextView) cview.findViewById(R.id.vtitle);
		
		// back
		backButton = (Button) cview.findViewById(R.id.vback);
		
		// more
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.INVISIBLE);
		 
		this.initPageView(cview);
		
		// text
		String text = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Featured");
		title.setText(text.toUpperCase());
		
		// tabs
		tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);
		
		// one
		allPostsTab = (RadioButton) cview.findViewById(R.id.radio_one);
		
		// two 
		staffPicksTab = (RadioButton) cview.findViewById(R.id.radio_two);
		
		allPostsTab.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_All_Posts"));
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel size read from the
		// dimension.
		allPostsTab.setTextSize(0, resources.getDimensionPixelSize(R.dimen.font_18));
		staffPicksTab.setTextSize(0, resources.getDimensionPixelSize(R.dimen.font_18));
		staffPicksTab.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Staff_Picks"));
	}

	@Override
	public void bindSlots() 
	{
		super.bindSlots();
		
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			
			@Override
			public void onCheckedChanged(RadioGroup rg, int id) 
			{
				if ( id == R.id.radio_one )
				{
					selectTab(0);
					
					// initUtils has normally built this already, so switching back to the tab
					// reuses the same instance.
					if ( allPostsFragment == null )
					{
						allPostsFragment = new FragRhapsodyAllPosts();
						if ( tabType == 2 )
						{
							allPostsFragment.setPosts(artists);
							allPostsFragment.setPostsMode(2);
						}
						else
						{
							allPostsFragment.setPostsMode(1);
						}
					}
					
					FragmentNavigator.replaceFragment(getActivity(), R.id.container, allPostsFragment, false);
				}
				else if ( id == R.id.radio_two )
				{
					selectTab(1);
					
					if ( staffPicksFragment == null )
					{
						staffPicksFragment = new FragRhapsodyStaffPicks();
					}
					
					FragmentNavigator.replaceFragment(getActivity(), R.id.container, staffPicksFragment, false);
				}
			}
		});
		
		backButton.setOnClickListener(backClickListener);
	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if ( v == backButton )
			{
				FragmentNavigator.popBack(getActivity());
			}
		}
		
	};

	
	@Override
	public void initUtils() 
	{
		super.initUtils();
		
		initRefreshModes();
		
		// default
		allPostsFragment = new FragRhapsodyAllPosts();
		if ( tabType == 2 )
		{
			allPostsFragment.setPosts(artists);
			allPostsFragment.setPostsMode(2);
		}
		else
		{
			allPostsFragment.setPostsMode(1);
		}
		
		FragmentNavigator.replaceFragment(getActivity(), R.id.container, allPostsFragment, false);
		
	}
	
	private void initRefreshModes()
	{
		// Text colors switch between normal and checked according to each tab's checked state.
		allPostsTab.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColorNormal, ThemeColors.textColorChecked));
		staffPicksTab.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColorNormal, ThemeColors.textColorChecked));		
		selectTab(0);
	}
	
	Drawable tabBackground = null;
	/**
	 * Clears both tab backgrounds and then gives the tinted drawable to the chosen tab only, so
	 * the single drawable instance is never on both tabs at once. A value of 0 marks all posts, 1
	 * marks staff picks, and any other value leaves both tabs bare.
	 */
	private void selectTab(int which)
	{
		// The tinted drawable is built once and cached in tabBackground.
		if ( tabBackground == null )
		{
			tabBackground = WAApplication.instance.getResources().getDrawable(R.drawable.select_rhapsody_tab);
			tabBackground = SkinHelper.mutateDrawable(tabBackground);
			tabBackground = SkinHelper.tintDrawableWithColor(tabBackground, ThemeColors.accentColor);
		}
		
		
		allPostsTab.setBackground(null);
		staffPicksTab.setBackground(null);
		
		// If building the drawable gave null, both tabs stay without a background.
		if ( tabBackground == null )
			return;
		
		if ( which == 0 )
		{
			allPostsTab.setBackground(tabBackground);
		}
		else if ( 1 == which )
		{
			staffPicksTab.setBackground(tabBackground);
		}
	}
}
