/*
 * Shows activity items as compact rows with only an icon and a title. It uses the shared radio
 * details row layout but hides that layout's description area and like button with GONE. It sets
 * no click handlers on rows.
 */
package com.galsaza.adapter.list;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.Activity2;

import config.colors.ColorConfig;

import java.util.List;

public class SimpleRadioAdapter extends BaseRadioAdapter {

    /**
     * Holds only the views this adapter touches; the description text view is never looked up.
     */
    public  static class SectionViewHolder {
        public ImageView likeButton;
        private View rootView;
        private ImageView iconView;
        private TextView titleText;
        private RelativeLayout descLayout = null;
    }

    /**
     * Null until setItems; getCount reports 0 until then.
     */
    private List<Activity2> items = null;

    public void setItems(List<Activity2> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    Fragment fragment = null;

    public SimpleRadioAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SectionViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SectionViewHolder();

            convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_n_item_radiodetails, null);

            viewHolder.descLayout = (RelativeLayout) convertView.findViewById(R.id.vdesclayout);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.vtitle);
            viewHolder.likeButton = (ImageView) convertView.findViewById(R.id.add2like);
            viewHolder.rootView = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SectionViewHolder) convertView.getTag();
        }

        Activity2 item = items.get(position);
        // GONE removes the description area and the like button from the layout, so the icon and
        // title fill the row; this is applied on every bind.
        viewHolder.descLayout.setVisibility(View.GONE);
        viewHolder.likeButton.setVisibility(View.GONE);
        viewHolder.titleText.setText(item.title);
        // The title is always white, because no current-station check is made for these items.
        viewHolder.titleText.setTextColor(ColorConfig.white100);

        // Nothing is loaded while the fragment is detached.
        loadImage(fragment, viewHolder.iconView, item.imageUrl);

        return convertView;
    }
}
