/*
 * A ViewPager whose swiping depends on a static switch, a selected device and the state of a lone
 * master device. setViewTouchMode can suspend arrow-key paging and touch interception.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;

import java.util.List;

public class RUDY_ViewPagerCompat
  extends ViewPager
{
  public static boolean bScrollLeftRight = false;
  private boolean mViewTouchMode = false;
  
  public RUDY_ViewPagerCompat(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  /**
   * Blocks paging only when exactly one master device exists and it is building a backup or still
   * loading. With no master devices or several, paging is allowed.
   */
  private boolean canMove()
  {
    List<DeviceItem> masterDevices = DeviceRegistry.getInstance().getMasterDevices();
    if (masterDevices.size() == 1)
    {
      DeviceItem device = masterDevices.get(0);
      if ((device.devStatus.isBuildBackup()) || (device.needLoading)) {
        return false;
      }
    }
    return true;
  }
  
  public boolean arrowScroll(int direction)
  {
    // 17 and 66 are View.FOCUS_LEFT and View.FOCUS_RIGHT, and other directions are refused.
    return (!this.mViewTouchMode) && ((direction == 17) || (direction == 66)) && (super.arrowScroll(direction));
  }
  
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    return (bScrollLeftRight) && (WAApplication.instance.selectedDevice != null) && (canMove()) && (!this.mViewTouchMode) && (super.onInterceptTouchEvent(event));
  }
  
  public boolean onTouchEvent(MotionEvent event)
  {
    boolean handled = false;
    if ((bScrollLeftRight) && (WAApplication.instance.selectedDevice != null) && (canMove())) {
      try
      {
        // Exceptions from the pager's own touch handling are swallowed and reported as unhandled.
        handled = super.onTouchEvent(event);
      }
      catch (Exception ignored) {}
    }
    return handled;
  }
  
  public void setViewTouchMode(boolean viewTouchMode)
  {
    // Starts a fake drag when entering touch mode and ends it when leaving. Repeating the same
    // value leaves the drag as it is.
    if ((viewTouchMode) && (!isFakeDragging())) {
      beginFakeDrag();
    } else if ((!viewTouchMode) && (isFakeDragging())) {
      endFakeDrag();
    }
    this.mViewTouchMode = viewTouchMode;
  }
}
