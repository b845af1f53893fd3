/*
 * Shows four fixed grid cells whose titles are localization keys, looked up on every bind. Each
 * cell's picture comes from the address stored for its position, or a default album image until
 * one is set. Callers fill pictures one position at a time with setImageUrl. A tap on any cell
 * passes its position to the listener, which is read at tap time.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;
import com.zalsabex.SkinHelper;

import config.ThemeColors;

/**
 * The four sections of a genre tag (new releases, featured, popular, stations), each with the
 * picture its first item gives it.
 */
public class TagOptionsAdapter extends BaseAdapter {

    /** A tap on a section, by position 0 to 3. */
    public interface OnOptionClickListener {
        void onOptionClick(int position);
    }

    /**
     * The array order fixes positions 0 to 3 for the listener and setImageUrl, and getCount is its
     * length.
     */
    private static final String[] TITLES = {"napster_New_Releases", "napster_Featured", "napster_Popular", "napster_Stations"};

    private final Fragment fragment;
    /**
     * One slot per title; null means no picture yet.
     */
    private final String[] imageUrls = new String[TITLES.length];
    private OnOptionClickListener listener;

    public TagOptionsAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setImageUrl(int position, String url) {
        // Positions outside 0 to 3 are ignored without a redraw. For example, position 4 changes
        // nothing.
        if (position >= 0 && position < imageUrls.length) {
            imageUrls[position] = url;
            notifyDataSetChanged();
        }
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the localization key, not the shown text.
        return TITLES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radionet_gridview, null);
        }
        ImageView picture = (ImageView) convertView.findViewById(R.id.vicon);
        TextView title = (TextView) convertView.findViewById(R.id.vtitle);
        TextView description = (TextView) convertView.findViewById(R.id.vdescription);
        title.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, TITLES[position]));
        title.setTextColor(ThemeColors.primaryTextColor);
        description.setVisibility(View.GONE);
        // A null slot sets the default image, so a reused cell never keeps another cell's picture.
        if (imageUrls[position] != null) {
            GlideMgtUtil.loadStringRes(parent.getContext(), picture, imageUrls[position], GlideMgtUtil.defConfig, null);
        } else {
            picture.setImageResource(R.drawable.global_album_default);
        }
        // Replaced on each bind, so the captured position matches the cell.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionClick(position);
                }
            }
        });
        return convertView;
    }
}
