/*
 * Hosts a ViewPager of fragment tabs that a subclass lists through initTabs. onCreate inflates the
 * layout, fills mTabs and hands that same list to a TabPagerAdapter, which builds each tab's
 * fragment lazily from its TabInfo. Selecting a page updates mCurrentTab, a static tab index and
 * the MenuSlideManager. mPreviousTab catches up only once scrolling settles.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pure.discovr.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MenuSlideManager;

import java.util.ArrayList;
import java.util.List;
import android.view.Window;

public abstract class RUDY_IndicatorFragmentActivity
  extends FragmentActivity
  implements ViewPager.OnPageChangeListener
{
  protected TabPagerAdapter mAdapter = null;
  protected int mCurrentTab = 0;
  protected int mPreviousTab = -1;
  protected RUDY_TitleIndicator mTitleIndicator = null;
  protected ArrayList<TabInfo> mTabs = new ArrayList();
  protected ViewPager mViewPager = null;
  
  private void initContentView()
  {
    // The feature must be requested before setContentView, or the platform throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(getLayoutResId());
    // Must run after setContentView, because it looks up R.id.pager in the inflated layout, and
    // the margin calls below need mViewPager to be set.
    setupViewPager();
    this.mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.width_1));
    this.mViewPager.setPageMarginDrawable(R.color.black);
  }
  
  private final void setupViewPager()
  {
    if (this.mTabs == null) {
      this.mTabs = new ArrayList();
    }
    this.mTabs.clear();
    // initTabs fills the list and returns the starting tab, and an int extra named "tab" overrides
    // it. If initTabs returns 0 and the intent carries tab=2, the activity opens on the third
    // page.
    this.mCurrentTab = initTabs(this.mTabs);
    Intent intent = getIntent();
    if (intent != null) {
      this.mCurrentTab = intent.getIntExtra("tab", this.mCurrentTab);
    }
    AppLogger.log("DxFragmentActivity", "mTabs.size() == " + this.mTabs.size() + ", cur: " + this.mCurrentTab);
    if (this.mAdapter == null) {
      this.mAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), this.mTabs);
    }
    this.mViewPager = ((ViewPager)findViewById(R.id.pager));
    this.mViewPager.setAdapter(this.mAdapter);
    this.mViewPager.setOnPageChangeListener(this);
    // A limit equal to the tab count keeps every tab's fragment alive instead of destroying pages
    // that are far from the current one.
    this.mViewPager.setOffscreenPageLimit(this.mTabs.size());
    this.mViewPager.setCurrentItem(this.mCurrentTab);
    this.mPreviousTab = this.mCurrentTab;
  }
  
  public View onCreateView(String name, Context context, AttributeSet attrs)
  {
    return super.onCreateView(name, context, attrs);
  }
  
  /**
   * Finishes directly without calling super, so the default back handling is skipped.
   */
  public void onBackPressed()
  {
    finish();
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    initContentView();
  }
  
  protected void onDestroy()
  {
    if (this.mTabs != null)
    {
      this.mTabs.clear();
      this.mTabs = null;
    }
    // The list is emptied first, so the adapter, which shares it, reports a count of 0 when it is
    // notified.
    if (this.mAdapter != null)
    {
      this.mAdapter.notifyDataSetChanged();
      this.mAdapter = null;
    }
    if (this.mViewPager != null)
    {
      this.mViewPager.setAdapter(null);
      this.mViewPager = null;
    }
    super.onDestroy();
  }
  
  public void onPageScrollStateChanged(int state)
  {
    // 0 is ViewPager.SCROLL_STATE_IDLE, so mPreviousTab lags behind mCurrentTab until a swipe or
    // jump has settled.
    if (state == 0) {
      this.mPreviousTab = this.mCurrentTab;
    }
  }
  
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
  
  public void onPageSelected(int position)
  {
    this.mCurrentTab = position;
    if (this.mCurrentTab == 0) {
      MenuSlideManager.getInstance().setFirstTabSelected(true);
    } else {
      MenuSlideManager.getInstance().setFirstTabSelected(false);
    }
    // Requires the concrete activity to be a MusicContentPagersActivity, because this cast runs
    // whenever any tab other than 1 is selected.
    if (this.mCurrentTab != 1) {
      ((MusicContentPagersActivity)this).initVolumeController();
    }
    WAApplication.currentTabIndex = this.mCurrentTab;
    MenuSlideManager.getInstance().getTabSelectionListener().onTabSelected(position);
  }
  
  protected void onResume()
  {
    super.onResume();
  }
  
  protected void onSaveInstanceState(Bundle outState)
  {
    // Adds a fixed entry before the superclass saves its state, which leaves the bundle with at
    // least one entry.
    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    super.onSaveInstanceState(outState);
  }
  
  protected void onStop()
  {
    super.onStop();
  }
  
  /**
   * Scans every tab without stopping at a match, so with duplicate ids the last match wins. An
   * unknown id leaves the page unchanged.
   */
  public void selectTabById(int tabId)
  {
    int j = this.mTabs.size();
    int i = 0;
    while (i < j)
    {
      if (this.mTabs.get(i).getId() == tabId) {
        this.mViewPager.setCurrentItem(i);
      }
      i += 1;
    }
  }
  
  /**
   * Subclasses may return another layout, but it must contain a ViewPager with the id pager.
   */
  protected int getLayoutResId()
  {
    return R.layout.titled_fragment_tab_activity;
  }
  
  protected abstract int initTabs(List<TabInfo> tabs);
  
  /**
   * Describes one tab. Only the id, title, icon and checked state survive parceling, so a TabInfo
   * read back from a Parcel has neither a fragment class nor a fragment.
   */
  public static class TabInfo
    implements Parcelable
  {
    public static final Parcelable.Creator<TabInfo> CREATOR = new Parcelable.Creator()
    {
      public Object createFromParcel(Parcel source)
      {
        return createTabFromParcel(source);
      }
      
      public Object[] newArray(int size)
      {
        return newTabArray(size);
      }
      
      public TabInfo createTabFromParcel(Parcel source)
      {
        return new RUDY_IndicatorFragmentActivity.TabInfo(source);
      }
      
      public TabInfo[] newTabArray(int size)
      {
        return new RUDY_IndicatorFragmentActivity.TabInfo[size];
      }
    };
    public boolean mChecked = false;
    @SuppressWarnings("rawtypes")
    public Class mFragmentClass = null;
    private int mIconRes;
    private int mId;
    public boolean mHasTips = false;
    public Fragment mFragment = null;
    private String mTitle = "";
    
    public TabInfo(int id, String title, int iconRes, @SuppressWarnings("rawtypes") Class fragmentClass)
    {
      this.mTitle = title;
      this.mId = id;
      this.mIconRes = iconRes;
      this.mFragmentClass = fragmentClass;
    }
    
    public TabInfo(int id, String title, Class<?> fragmentClass)
    {
      this(id, title, 0, fragmentClass);
    }
    
    /**
     * Reads the fields in the exact order that writeToParcel writes them, and the checked flag
     * comes back from its 1 or 0 encoding.
     */
    public TabInfo(Parcel source)
    {
      this.mId = source.readInt();
      this.mTitle = source.readString();
      this.mIconRes = source.readInt();
      this.mChecked = source.readInt() == 1;
    }
    
    public int describeContents()
    {
      return 0;
    }
    
    public int getIconRes()
    {
      return this.mIconRes;
    }
    
    public int getId()
    {
      return this.mId;
    }
    
    /**
     * Creates the fragment once through the class's public no-argument constructor and caches it.
     * Any failure, including a null class after parceling, is printed and leaves null to return.
     */
    public Fragment getOrCreateFragment()
    {
      if (this.mFragment == null) {
        try
        {
          this.mFragment = ((Fragment)this.mFragmentClass.getConstructor(new Class[0]).newInstance(new Object[0]));
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      return this.mFragment;
    }
    
    public String getTitle()
    {
      return this.mTitle;
    }
    
    public void writeToParcel(Parcel dest, int flags)
    {
      dest.writeInt(this.mId);
      dest.writeString(this.mTitle);
      dest.writeInt(this.mIconRes);
      dest.writeInt(this.mChecked ? 1 : 0);
    }
  }
  
  /**
   * Serves pages from the activity's tab list, and both hold the same list object.
   */
  public class TabPagerAdapter
    extends FragmentPagerAdapter
  {
    Context mContext = null;
    ArrayList<RUDY_IndicatorFragmentActivity.TabInfo> mTabs = null;
    
    public TabPagerAdapter(Context context, FragmentManager fragmentManager, ArrayList<TabInfo> tabs)
    {
      super(fragmentManager);
      this.mTabs = tabs;
      this.mContext = context;
    }
    
    public int getCount()
    {
      if ((this.mTabs != null) && (this.mTabs.size() > 0)) {
        return this.mTabs.size();
      }
      return 0;
    }
    
    public Fragment getItem(int position)
    {
      Fragment fragment = null;
      if ((this.mTabs != null) && (position < this.mTabs.size()))
      {
        TabInfo tab = this.mTabs.get(position);
        if (tab != null) {
          fragment = tab.getOrCreateFragment();
        }
      }
      else
      {
        fragment = null;
      }
      return fragment;
    }
    
    /**
     * -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged makes the pager drop and
     * rebuild all of its pages.
     */
    public int getItemPosition(Object object)
    {
      return -2;
    }
    
    public float getPageWidth(int position)
    {
      // Page 0 fills 68 percent of the pager width, so part of the next page shows beside it.
      // Other pages use the default width.
      if (position == 0) {
        return 0.68F;
      }
      if (position == 0) {
        return 0.8F;
      }
      return super.getPageWidth(position);
    }
    
    /**
     * FragmentPagerAdapter may return a fragment that the FragmentManager already holds instead of
     * calling getItem, so the fragment actually in use is written back into its TabInfo.
     */
    public Object instantiateItem(ViewGroup container, int position)
    {
      this.mTabs.get(position).mFragment = ((Fragment)super.instantiateItem(container, position));
      return this.mTabs.get(position).mFragment;
    }
  }
}
