/*
 * Shows content items as rows with an icon, title and description, and highlights the row whose
 * station the selected device is playing. The item list starts empty and is replaced by setItems,
 * which keeps the caller's list and redraws. Here only the like button gets a handler. That
 * handler reports the row position and the whole list to the click listener.
 */
package com.galsaza.adapter.list;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.ContentItem;

import config.colors.ColorConfig;

import java.util.ArrayList;
import java.util.List;

public class RadioItemAdapter extends BaseRadioAdapter {

    public  static class ItemViewHolder {
        public ImageView likeButton;
        private View rootView;
        private ImageView iconView;
        private TextView titleText;
        private TextView descText;
    }

    private Fragment fragment = null;

    public RadioItemAdapter(Fragment frag) {
        fragment = frag;
    }

    /**
     * Starts as an empty list rather than null, but setItems may still store null, which getCount
     * treats as empty.
     */
    private List<ContentItem> items = new ArrayList<>();

    public void setItems(List<ContentItem> items) {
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
        ItemViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ItemViewHolder();

            convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_n_item_radiodetails, null);

            viewHolder.iconView = (ImageView)convertView.findViewById(R.id.vicon);
            viewHolder.titleText = (TextView)convertView.findViewById(R.id.vtitle);
            viewHolder.descText = (TextView)convertView.findViewById(R.id.vdesc);
            viewHolder.likeButton = (ImageView)convertView.findViewById(R.id.add2like);
            viewHolder.rootView = convertView;

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ItemViewHolder)convertView.getTag();
        }

        ContentItem item = items.get(position);
        viewHolder.titleText.setText(item.title);
        viewHolder.descText.setText(item.description);

        // A station id of "0" is never highlighted. Example: with the device on station "42", an
        // item "42" turns red; with the device on "0", an item "0" stays white.
        if (isCurrentStation(item.stationId) && !item.stationId.equals("0")) {
            viewHolder.titleText.setTextColor(ColorConfig.red);
        } else {
            viewHolder.titleText.setTextColor(ColorConfig.white100);
        }
        viewHolder.descText.setTextColor(ColorConfig.white40);

        // The like button is hidden when the flag is set or when the item's type text contains
        // LINK anywhere. INVISIBLE keeps the button's space in the row.
        if(hideLikeButton){
            viewHolder.likeButton.setVisibility(View.INVISIBLE);
        } else if(item.type.contains("LINK")){
            viewHolder.likeButton.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.likeButton.setVisibility(View.VISIBLE);
        }

        // Nothing is loaded while the fragment is detached, so the icon keeps whatever image it
        // last had.
        loadImage(fragment, viewHolder.iconView, item.imageUrl);

        // A fresh handler on each bind captures the current position, so a recycled row reports
        // its new index.
        viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener!=null)
                    clickListener.onItemClick2(position, items);
            }
        });

        return convertView;
    }
}
