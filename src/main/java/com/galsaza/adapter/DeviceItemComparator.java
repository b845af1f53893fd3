/*
 * Single shared comparator that casts both arguments to DeviceItem and hands them to a static
 * DeviceListAdapter2 method for the result, so any other element type throws ClassCastException.
 */
package com.galsaza.adapter;

import com.galsaza.model.DeviceItem;

import java.util.Comparator;

final class DeviceItemComparator implements Comparator
{
  private static final DeviceItemComparator INSTANCE;

  private DeviceItemComparator()
  {
  }

  public static Comparator getInstance()
  {
     return INSTANCE;
  }

  @Override
  public int compare(Object lhs, Object rhs)
  {
     return DeviceListAdapter2.access$4400((DeviceItem)lhs, (DeviceItem)rhs);
  }

  static
  {
     INSTANCE = new DeviceItemComparator();
  }
}
