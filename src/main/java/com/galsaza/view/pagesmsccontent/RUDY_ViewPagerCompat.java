package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;

import java.util.List;

/**
 * ViewPager that lets swiping happen only when scrolling is enabled globally, a device is selected
 * and canMove allows it.
 */
public class RUDY_ViewPagerCompat
  extends ViewPager
{
  public static boolean bScrollLeftRight = false;
  private boolean mViewTouchMode = false;
  
  public RUDY_ViewPagerCompat(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  /**
   * Blocks paging when exactly one master device exists and that device is building a backup or
   * still loading.
   */
  private boolean canMove()
  {
    List<DeviceItem> localList = DeviceRegistry.getInstance().getMasterDevices();
    if (localList.size() == 1)
    {
      DeviceItem localDeviceItem = localList.get(0);
      if ((localDeviceItem.devStatus.isBuildBackup()) || (localDeviceItem.needLoading)) {
        return false;
      }
    }
    return true;
  }
  
  public boolean arrowScroll(int paramInt)
  {
    // 17 and 66 are FOCUS_LEFT and FOCUS_RIGHT. Other directions and touch mode block arrow
    // paging.
    return (!this.mViewTouchMode) && ((paramInt == 17) || (paramInt == 66)) && (super.arrowScroll(paramInt));
  }
  
  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
  {
    return (bScrollLeftRight) && (WAApplication.instance.selectedDevice != null) && (canMove()) && (!this.mViewTouchMode) && (super.onInterceptTouchEvent(paramMotionEvent));
  }
  
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    boolean bool = false;
    if ((bScrollLeftRight) && (WAApplication.instance.selectedDevice != null) && (canMove())) {
      try
      {
        // Any exception from the pager's touch handling is swallowed and reported as not handled.
        bool = super.onTouchEvent(paramMotionEvent);
      }
      catch (Exception localException) {}
    }
    return bool;
  }
  
  /**
   * Entering touch mode starts a fake drag, which stops real drags. Leaving touch mode ends the
   * fake drag, and only if one is active.
   */
  public void setViewTouchMode(boolean paramBoolean)
  {
    if ((paramBoolean) && (!isFakeDragging())) {
      beginFakeDrag();
    } else if ((!paramBoolean) && (isFakeDragging())) {
      endFakeDrag();
    }
    this.mViewTouchMode = paramBoolean;
  }
}
