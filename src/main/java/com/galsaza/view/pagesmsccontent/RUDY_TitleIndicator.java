/*
 * Draws a row of tab views for a list of TabInfo, with a bar under the selected one that moves
 * with a ViewPager. init inflates one child per tab with ids counted up from baseId. Clicks and
 * focus turn a child's id or position back into a tab index for setCurrentTab, which restyles the
 * old and new child and moves the pager. onScrolled feeds in the pager's scroll position, and
 * onDraw turns it into the bar's horizontal offset.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.AppResources;

import java.util.List;

public class RUDY_TitleIndicator
  extends LinearLayout
  implements View.OnClickListener, View.OnFocusChangeListener
{
  private static final int FOOTER_COLOR = -15291;
  private static final float FOOTER_LINE_HEIGHT = 4.0F;
  private static final float FOOTER_TRIANGLE_HEIGHT = 10.0F;
  private static final String TAG = "TitleFlowIndicator";
  private final int baseId = 16776960;
  private boolean mChangeOnClick = true;
  private int mCurrID = 0;
  private float mFooterLineHeight;
  private float mFooterTriangleHeight;
  private LayoutInflater mInflater;
  private Paint mPaintFooterLine;
  private Paint mPaintFooterTriangle;
  private int mPerItemWidth = 0;
  private Path mPath = new Path();
  private int mSelectedTab = 0;
  private List<RUDY_IndicatorFragmentActivity.TabInfo> mTabs;
  private float mTextSizeNormal;
  private float mTextSizeSelected;
  private int mTotal = 0;
  private ViewPager mViewPager;
  private boolean DEBUG = false;
  private int mCurrentScroll = 0;
  private Context mContext;
  
  public RUDY_TitleIndicator(Context context)
  {
    super(context);
    // mContext must be set before initDraw, because initDraw uses it to get the LayoutInflater.
    this.mContext = context;
    // With this constructor the text sizes and footer heights stay 0, so add and setTabTextSize
    // keep the layout's own text size.
    initDraw(4.0F, -15291);
  }
  
  public RUDY_TitleIndicator(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setFocusable(true);
    setOnFocusChangeListener(this);
    this.mContext = context;
    // Reads the color, text sizes and footer heights from attributes. The selected size falls back
    // to the normal size, so when it is missing the text does not change size on selection.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.AttrStyleables.RUDY_TitleIndicator);
    int i = typedArray.getColor(5, -15291);
    this.mTextSizeNormal = typedArray.getDimension(2, 0.0F);
    this.mTextSizeSelected = typedArray.getDimension(3, this.mTextSizeNormal);
    this.mFooterLineHeight = typedArray.getDimension(4, 4.0F);
    this.mFooterTriangleHeight = typedArray.getDimension(6, 10.0F);
    initDraw(this.mFooterLineHeight, i);
    typedArray.recycle();
  }
  
  /**
   * Falls back to "title " plus the index when the list is missing or has no entry at that index.
   * getIcon and hasTips fall back to 0 and false in the same way.
   */
  private String getTitle(int index)
  {
    String str = "title " + index;
    if ((this.mTabs != null) && (this.mTabs.size() > index)) {
      str = this.mTabs.get(index).getTitle();
    }
    return str;
  }
  
  private int getIcon(int index)
  {
    int i = 0;
    if ((this.mTabs != null) && (this.mTabs.size() > index)) {
      i = this.mTabs.get(index).getIconRes();
    }
    return i;
  }
  
  private boolean hasTips(int index)
  {
    if ((this.mTabs != null) && (this.mTabs.size() > index)) {
      return this.mTabs.get(index).mHasTips;
    }
    return false;
  }
  
  private void initDraw(float strokeWidth, int color)
  {
    this.mPaintFooterLine = new Paint();
    this.mPaintFooterLine.setStyle(Paint.Style.FILL_AND_STROKE);
    this.mPaintFooterLine.setStrokeWidth(strokeWidth);
    this.mPaintFooterLine.setColor(color);
    this.mPaintFooterTriangle = new Paint();
    this.mPaintFooterTriangle.setStyle(Paint.Style.FILL_AND_STROKE);
    this.mPaintFooterTriangle.setColor(color);
    this.mInflater = ((LayoutInflater)this.mContext.getSystemService("layout_inflater"));
  }
  
  protected void add(int index, String title, int iconRes, boolean showTips)
  {
    View tabView;
    // the first two tabs use a different item layout
    if (index < 2) {
      tabView = this.mInflater.inflate(R.layout.title_flow_indicator, this, false);
    } else {
      tabView = this.mInflater.inflate(R.layout.title_flow_indicator_v2, this, false);
    }
    TextView titleView = (TextView)tabView.findViewById(R.id.tab_title);
    ImageView tipsView = (ImageView)tabView.findViewById(R.id.tab_title_tips);
    // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel dimension read from the
    // attributes. A size of 0 keeps the layout's own size.
    if (this.mTextSizeNormal > 0.0F) {
      titleView.setTextSize(0, this.mTextSizeNormal);
    }
    titleView.setText(title);
    if (iconRes > 0) {
      titleView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
    }
    if (showTips) {
      tipsView.setVisibility(View.VISIBLE);
    } else {
      tipsView.setVisibility(View.GONE);
    }
    // mCurrID is reset by init, so ids run from baseId up to baseId plus the count, which onClick
    // relies on to recover the tab index.
    tabView.setId(this.baseId + this.mCurrID++);
    tabView.setOnClickListener(this);
    ((LinearLayout.LayoutParams)tabView.getLayoutParams()).gravity = 16;
    addView(tabView);
  }
  
  public int getTabCount()
  {
    return getChildCount();
  }
  
  public boolean getChangeOnClick()
  {
    return this.mChangeOnClick;
  }
  
  /**
   * Rebuilds every tab view from the list, then selects index. An out-of-range index leaves no
   * tab selected.
   */
  public void init(int index, List<RUDY_IndicatorFragmentActivity.TabInfo> tabs, ViewPager viewPager)
  {
    removeAllViews();
    this.mCurrID = 0;
    this.mViewPager = viewPager;
    this.mTabs = tabs;
    this.mTotal = tabs.size();
    int i = 0;
    while (i < this.mTotal)
    {
      add(i, getTitle(i), getIcon(i), hasTips(i));
      i += 1;
    }
    setCurrentTab(index);
    invalidate();
  }
  
  public void onClick(View view)
  {
    // Subtracting baseId turns a child id back into its index, so the third tab, whose id is
    // baseId+2, selects tab 2.
    setCurrentTab(view.getId() - 16776960);
  }
  
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    float offset;
    if (this.mTotal != 0)
    {
      // All operands are ints, so both divisions truncate before the result becomes a float. With
      // 4 tabs, width 800 and page margin 2, each slot is 200 px. On tab 1 with scroll 1203, the
      // offset is (1203 - 802) / 4 = 100, which moves the bar from 200..400 to 300..500.
      this.mPerItemWidth = (getWidth() / this.mTotal);
      int i = this.mSelectedTab;
      offset = (this.mCurrentScroll - i * (this.mViewPager.getPageMargin() + getWidth())) / this.mTotal;
    }
    else
    {
      this.mPerItemWidth = getWidth();
      offset = this.mCurrentScroll;
    }
    Path path = this.mPath;
    path.rewind();
    float f1 = this.mSelectedTab * this.mPerItemWidth + 0.0F + offset;
    float f2 = offset + ((this.mSelectedTab + 1) * this.mPerItemWidth - 0.0F);
    float f3 = getHeight() - this.mFooterLineHeight - this.mFooterTriangleHeight;
    float f4 = getHeight() - this.mFooterLineHeight;
    path.moveTo(f1, f3 + 1.0F);
    path.lineTo(f2, f3 + 1.0F);
    path.lineTo(f2, f4 + 1.0F);
    path.lineTo(f1, f4 + 1.0F);
    path.close();
    canvas.drawPath(path, this.mPaintFooterTriangle);
  }
  
  public void onFocusChange(View view, boolean hasFocus)
  {
    // When the indicator itself gains focus, focus passes to the selected child. Otherwise a child
    // view that gains focus becomes the current tab.
    if ((view == this) && (hasFocus) && (getTabCount() > 0)) {
      getChildAt(this.mSelectedTab).requestFocus();
    } else if (hasFocus) {
      int j = getTabCount();
      for (int i = 0; i < j; i++) {
        if (getChildAt(i) == view) {
          setCurrentTab(i);
          return;
        }
      }
    }
  }
  
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    // When a nonzero tab is selected and no scroll has been reported yet, the scroll is seeded to
    // that page's position so that onDraw computes a zero offset. For tab 2, width 800 and margin
    // 2, the seed is 1604.
    if ((this.mCurrentScroll == 0) && (this.mSelectedTab != 0)) {
      this.mCurrentScroll = ((this.mViewPager.getPageMargin() + getWidth()) * this.mSelectedTab);
    }
  }
  
  public void onScrolled(int scroll)
  {
    this.mCurrentScroll = scroll;
    invalidate();
  }
  
  public synchronized void onSwitched(int index)
  {
    if (this.mSelectedTab != index)
    {
      setCurrentTab(index);
      invalidate();
    }
  }
  
  public void setChangeOnClick(boolean changeOnClick)
  {
    this.mChangeOnClick = changeOnClick;
  }
  
  /**
   * Ignores an index outside 0 to tab count minus 1. The old child is looked up by the stored
   * index and can be null after a rebuild with fewer tabs, hence the null check. Selecting a tab
   * also hides its tips badge and moves the pager to the same page.
   */
  public synchronized void setCurrentTab(int index)
  {
    if ((index >= 0) && (index < getTabCount()))
    {
      View tabView = getChildAt(this.mSelectedTab);
      if (tabView != null) {
        tabView.setSelected(false);
        setTabTextSize(tabView, false);
      }
      this.mSelectedTab = index;
      tabView = getChildAt(this.mSelectedTab);
      tabView.setSelected(true);
      setTabTextSize(tabView, true);
      ((ImageView)tabView.findViewById(R.id.tab_title_tips)).setVisibility(View.GONE);
      this.mViewPager.setCurrentItem(this.mSelectedTab);
      invalidate();
    }
  }
  
  /**
   * Only stores the index used by onDraw and onLayout, and leaves both the child styling and the
   * pager as they are.
   */
  public void setDisplayedPage(int index)
  {
    this.mSelectedTab = index;
  }
  
  private void setTabTextSize(View tabView, boolean selected)
  {
    // A size of 0, as when no attribute was given, leaves the text size as it is.
    float f = selected ? this.mTextSizeSelected : this.mTextSizeNormal;
    if (f > 0.0F) {
      ((TextView)tabView.findViewById(R.id.tab_title)).setTextSize(0, f);
    }
  }
  
  /**
   * Throws when index has no child view.
   */
  public void updateChildTips(int index, boolean showTips)
  {
    ImageView tipsView = (ImageView)getChildAt(index).findViewById(R.id.tab_title_tips);
    if (showTips)
    {
      tipsView.setVisibility(View.VISIBLE);
      return;
    }
    tipsView.setVisibility(View.GONE);
  }
}
