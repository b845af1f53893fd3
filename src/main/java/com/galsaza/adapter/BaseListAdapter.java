package com.galsaza.adapter;

import android.widget.BaseAdapter;

/** Base of the radio list and grid adapters. */
public abstract class BaseListAdapter extends BaseAdapter {
}
