/*
 * Click handler for one device row: it keeps the adapter and device item it was built with, and on
 * each click passes both, plus the clicked view, to a static DeviceListAdapter2 method.
 */
package com.galsaza.adapter;

import android.view.View;

import com.galsaza.model.DeviceItem;

final class DeviceClickListener
  implements View.OnClickListener
{
  private final DeviceListAdapter2 adapter;
  private final DeviceItem item;

  private DeviceClickListener(DeviceListAdapter2 adapter, DeviceItem item)
  {
     this.adapter = adapter;
     this.item = item;
  }

  public static View.OnClickListener create(DeviceListAdapter2 adapter, DeviceItem item)
  {
     return new DeviceClickListener(adapter, item);
  }

  @Override
  public void onClick(View v)
  {
     DeviceListAdapter2.access$4500(this.adapter, this.item, v);
  }
}
