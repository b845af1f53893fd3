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

/**
 * Horizontal row of tab titles with an underline bar under the selected tab. The bar follows the
 * pager's scroll offset.
 */
public class RUDY_TitleIndicator
  extends LinearLayout
  implements View.OnClickListener, View.OnFocusChangeListener
{
  private static final int FOOTER_COLOR = -15291;
  private static final float FOOTER_LINE_HEIGHT = 4.0F;
  private static final float FOOTER_TRIANGLE_HEIGHT = 10.0F;
  private static final String TAG = "TitleFlowIndicator";
  /**
   * Child view ids are baseId plus the tab index, so onClick can recover the index by subtracting
   * it.
   */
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
  
  public RUDY_TitleIndicator(Context paramContext)
  {
    super(paramContext);
    this.mContext = paramContext;
    initDraw(4.0F, -15291);
  }
  
  public RUDY_TitleIndicator(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    setFocusable(true);
    setOnFocusChangeListener(this);
    this.mContext = paramContext;
    TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, AppResources.AttrStyleables.RUDY_TitleIndicator);
    // Attribute indexes follow the RUDY_TitleIndicator styleable. Index 5 is the colour, 2 and 3
    // are the normal and selected text sizes, 4 is the line height and 6 is the triangle height.
    int i = localTypedArray.getColor(5, -15291);
    this.mTextSizeNormal = localTypedArray.getDimension(2, 0.0F);
    // The selected text size falls back to the normal size, so tabs do not resize when that
    // attribute is absent.
    this.mTextSizeSelected = localTypedArray.getDimension(3, this.mTextSizeNormal);
    this.mFooterLineHeight = localTypedArray.getDimension(4, 4.0F);
    this.mFooterTriangleHeight = localTypedArray.getDimension(6, 10.0F);
    initDraw(this.mFooterLineHeight, i);
    localTypedArray.recycle();
  }
  
  /**
   * Falls back to "title N" when the list is missing or the index is out of range.
   */
  private String getTitle(int paramInt)
  {
    String str = "title " + paramInt;
    if ((this.mTabs != null) && (this.mTabs.size() > paramInt)) {
      str = this.mTabs.get(paramInt).getTitle();
    }
    return str;
  }
  
  private int getIcon(int paramInt)
  {
    int i = 0;
    if ((this.mTabs != null) && (this.mTabs.size() > paramInt)) {
      i = this.mTabs.get(paramInt).getIconRes();
    }
    return i;
  }
  
  private boolean hasTips(int paramInt)
  {
    if ((this.mTabs != null) && (this.mTabs.size() > paramInt)) {
      return this.mTabs.get(paramInt).mHasTips;
    }
    return false;
  }
  
  private void initDraw(float paramFloat, int paramInt)
  {
    this.mPaintFooterLine = new Paint();
    this.mPaintFooterLine.setStyle(Paint.Style.FILL_AND_STROKE);
    this.mPaintFooterLine.setStrokeWidth(paramFloat);
    this.mPaintFooterLine.setColor(paramInt);
    this.mPaintFooterTriangle = new Paint();
    this.mPaintFooterTriangle.setStyle(Paint.Style.FILL_AND_STROKE);
    this.mPaintFooterTriangle.setColor(paramInt);
    this.mInflater = ((LayoutInflater)this.mContext.getSystemService("layout_inflater"));
  }
  
  protected void add(int paramInt1, String paramString, int paramInt2, boolean paramBoolean)
  {
    View localView;
    // the first two tabs use a different item layout
    if (paramInt1 < 2) {
      localView = this.mInflater.inflate(R.layout.title_flow_indicator, this, false);
    } else {
      localView = this.mInflater.inflate(R.layout.title_flow_indicator_v2, this, false);
    }
    TextView localTextView = (TextView)localView.findViewById(R.id.tab_title);
    ImageView localImageView = (ImageView)localView.findViewById(R.id.tab_title_tips);
    // A text size of 0 means the attribute was unset, so the layout's own size is kept.
    if (this.mTextSizeNormal > 0.0F) {
      localTextView.setTextSize(0, this.mTextSizeNormal);
    }
    localTextView.setText(paramString);
    if (paramInt2 > 0) {
      localTextView.setCompoundDrawablesWithIntrinsicBounds(0, paramInt2, 0, 0);
    }
    if (paramBoolean) {
      localImageView.setVisibility(0);
    } else {
      localImageView.setVisibility(8);
    }
    // mCurrID is reset by init, so ids run from baseId up to baseId plus the count, which onClick
    // relies on to recover the tab index.
    localView.setId(this.baseId + this.mCurrID++);
    localView.setOnClickListener(this);
    ((LinearLayout.LayoutParams)localView.getLayoutParams()).gravity = 16;
    addView(localView);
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
   * Rebuilds every tab view from the list, then selects paramInt. An out-of-range index leaves no
   * tab selected.
   */
  public void init(int paramInt, List<RUDY_IndicatorFragmentActivity.TabInfo> paramList, ViewPager paramViewPager)
  {
    removeAllViews();
    this.mCurrID = 0;
    this.mViewPager = paramViewPager;
    this.mTabs = paramList;
    this.mTotal = paramList.size();
    int i = 0;
    while (i < this.mTotal)
    {
      add(i, getTitle(i), getIcon(i), hasTips(i));
      i += 1;
    }
    setCurrentTab(paramInt);
    invalidate();
  }
  
  public void onClick(View paramView)
  {
    setCurrentTab(paramView.getId() - 16776960);
  }
  
  protected void onDraw(Canvas paramCanvas)
  {
    super.onDraw(paramCanvas);
    float offset;
    if (this.mTotal != 0)
    {
      // Each tab gets an equal share of the width. With 3 tabs on 900 px, that is 300 px each.
      this.mPerItemWidth = (getWidth() / this.mTotal);
      int i = this.mSelectedTab;
      // Converts pager scroll into bar movement. With 3 tabs on a 900 px width, no margin, and tab
      // 1 selected, a scroll of 1350 gives (1350 − 900) / 3 = 150 px to the right.
      offset = (this.mCurrentScroll - i * (this.mViewPager.getPageMargin() + getWidth())) / this.mTotal;
    }
    else
    {
      this.mPerItemWidth = getWidth();
      offset = this.mCurrentScroll;
    }
    Path localPath = this.mPath;
    localPath.rewind();
    // The bar is a filled rectangle spanning the selected tab. It sits above the footer line and
    // is shifted 1 px down.
    float f1 = this.mSelectedTab * this.mPerItemWidth + 0.0F + offset;
    float f2 = offset + ((this.mSelectedTab + 1) * this.mPerItemWidth - 0.0F);
    float f3 = getHeight() - this.mFooterLineHeight - this.mFooterTriangleHeight;
    float f4 = getHeight() - this.mFooterLineHeight;
    localPath.moveTo(f1, f3 + 1.0F);
    localPath.lineTo(f2, f3 + 1.0F);
    localPath.lineTo(f2, f4 + 1.0F);
    localPath.lineTo(f1, f4 + 1.0F);
    localPath.close();
    paramCanvas.drawPath(localPath, this.mPaintFooterTriangle);
  }
  
  public void onFocusChange(View paramView, boolean paramBoolean)
  {
    // When the strip itself gains focus, focus is passed to the selected tab. When a child gains
    // focus, that child's tab is selected.
    if ((paramView == this) && (paramBoolean) && (getTabCount() > 0)) {
      getChildAt(this.mSelectedTab).requestFocus();
    } else if (paramBoolean) {
      int j = getTabCount();
      for (int i = 0; i < j; i++) {
        if (getChildAt(i) == paramView) {
          setCurrentTab(i);
          return;
        }
      }
    }
  }
  
  protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
    // On first layout with a non-zero tab, the scroll is set to where the pager will be, so the
    // bar does not start at tab 0.
    if ((this.mCurrentScroll == 0) && (this.mSelectedTab != 0)) {
      this.mCurrentScroll = ((this.mViewPager.getPageMargin() + getWidth()) * this.mSelectedTab);
    }
  }
  
  public void onScrolled(int paramInt)
  {
    this.mCurrentScroll = paramInt;
    invalidate();
  }
  
  public synchronized void onSwitched(int paramInt)
  {
    if (this.mSelectedTab != paramInt)
    {
      setCurrentTab(paramInt);
      invalidate();
    }
  }
  
  public void setChangeOnClick(boolean paramBoolean)
  {
    this.mChangeOnClick = paramBoolean;
  }
  
  /**
   * Indexes outside the current child count are ignored. The old tab is deselected before
   * mSelectedTab changes, and the new tab's tips badge is hidden.
   */
  public synchronized void setCurrentTab(int paramInt)
  {
    if ((paramInt >= 0) && (paramInt < getTabCount()))
    {
      View localView = getChildAt(this.mSelectedTab);
      if (localView != null) {
        localView.setSelected(false);
        setTabTextSize(localView, false);
      }
      this.mSelectedTab = paramInt;
      localView = getChildAt(this.mSelectedTab);
      localView.setSelected(true);
      setTabTextSize(localView, true);
      ((ImageView)localView.findViewById(R.id.tab_title_tips)).setVisibility(8);
      this.mViewPager.setCurrentItem(this.mSelectedTab);
      invalidate();
    }
  }
  
  /**
   * Changes only the field and does no redraw or view-state update.
   */
  public void setDisplayedPage(int paramInt)
  {
    this.mSelectedTab = paramInt;
  }
  
  private void setTabTextSize(View paramView, boolean paramBoolean)
  {
    float f = paramBoolean ? this.mTextSizeSelected : this.mTextSizeNormal;
    if (f > 0.0F) {
      ((TextView)paramView.findViewById(R.id.tab_title)).setTextSize(0, f);
    }
  }
  
  /**
   * Throws when paramInt has no child view.
   */
  public void updateChildTips(int paramInt, boolean paramBoolean)
  {
    ImageView localImageView = (ImageView)getChildAt(paramInt).findViewById(R.id.tab_title_tips);
    if (paramBoolean)
    {
      localImageView.setVisibility(0);
      return;
    }
    localImageView.setVisibility(8);
  }
}
