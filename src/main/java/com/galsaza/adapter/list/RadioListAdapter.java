/*
 * Shows album items as rows of icon, title and description, with the same current-station
 * highlight as the other radio lists. The like button reports the position and the list to the
 * click listener. The whole row reports taps to the select listener. getView makes the title and
 * description layouts visible again on every bind.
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
import com.galsaza.model.newiheartradio.model.AlbumItem;

import config.colors.ColorConfig;

import java.util.List;

public class RadioListAdapter extends BaseRadioAdapter {

    public  static class ListViewHolder {
        public View       rootView;
        public ImageView likeButton;
        private RelativeLayout titleLayout = null;
        private RelativeLayout descLayout = null;
        private TextView  titleText = null;
        private ImageView iconView = null;
        private TextView  descText = null;
    }

    private Fragment fragment = null;

    public RadioListAdapter(Fragment frag) {
        fragment = frag;
    }

    /**
     * Null until setItems; getCount reports 0 until then.
     */
    private List<AlbumItem> items = null;

    public void setItems(List<AlbumItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(items == null)
            return 0;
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
        ListViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ListViewHolder();

            convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_n_item_radiodetails,null);

            viewHolder.titleLayout = (RelativeLayout)convertView.findViewById(R.id.vtitlelayout);
            viewHolder.descLayout = (RelativeLayout)convertView.findViewById(R.id.vdesclayout);
            viewHolder.iconView = (ImageView)convertView.findViewById(R.id.vicon);
            viewHolder.titleText = (TextView)convertView.findViewById(R.id.vtitle);
            viewHolder.descText = (TextView)convertView.findViewById(R.id.vdesc);
            viewHolder.likeButton = (ImageView)convertView.findViewById(R.id.add2like);
            viewHolder.rootView = convertView;

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ListViewHolder)convertView.getTag();
        }

        AlbumItem item = items.get(position);

        // Forced visible on every bind, whatever state the recycled row was left in.
        viewHolder.titleLayout.setVisibility(View.VISIBLE);
        viewHolder.descLayout.setVisibility(View.VISIBLE);

        viewHolder.titleText.setText(item.title);
        viewHolder.descText.setText(item.description);

        // Unlike RadioItemAdapter, this makes no exception for station id "0".
        if (isCurrentStation(item.stationId)) {
            viewHolder.titleText.setTextColor(ColorConfig.red);
        } else {
            viewHolder.titleText.setTextColor(ColorConfig.white100);
        }
        viewHolder.descText.setTextColor(ColorConfig.white40);

        loadImage(fragment, viewHolder.iconView, item.imageUrl);

        // The like and row handlers are replaced on each bind and capture the current position;
        // each one checks its listener only when tapped.
        viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener!=null)
                    clickListener.onItemClick2(position, items);
            }
        });

        // INVISIBLE keeps the button's space, so hiding it does not shift the row layout.
        viewHolder.likeButton.setVisibility(hideLikeButton ? View.INVISIBLE : View.VISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectListener != null) {
                    selectListener.onItemSelected(position, items);
                }
            }
        });

        return convertView;
    }
}
