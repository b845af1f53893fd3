package com.zentalia.amazonmusic_library.view.adapter;

import android.content.Context;

import com.zentalia.amazonmusic_library.R;

/**
 * Rows of a list of catalogue nodes (one line each, with an arrow to the next level).
 */
public class ListNodeItemAdapter extends NodeItemAdapter {

    public ListNodeItemAdapter(Context context) {
        super(context);
    }

    @Override
    public int getFramid() {
        // Returns a layout resource: the one-line row with an arrow for list nodes.
        return R.layout.item_prime_list_node;
    }
}
