/*
 * Binds Station items to cells of the shared radio item layout through a holder kept in the view
 * tag. setItems stores the list and refreshes. Each bind sets the name, the description, the red
 * highlight for the current station, the like-button visibility and the image. It then wires a
 * cell tap to selectListener.onItemSelected and a like-button tap to clickListener.onItemClick2,
 * both inherited from BaseRadioAdapter, with the position and the list.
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
import com.galsaza.model.newiheartradio.model.Station;

import config.colors.ColorConfig;

import java.util.List;

/**
 * Two-column grid of the stations of one playlist: picture, name and description; the current
 * station is drawn in red.
 */
public class PlaylistGridAdapter extends BaseRadioAdapter {

    /**
     * Cached child views of a cell, stored as its tag on first inflation.
     */
    static class CellViewHolder {
        View rootView;
        ImageView iconView;
        TextView titleText;
        TextView descText;
        RelativeLayout descLayout;
        ImageView likeButton;
    }

    private List<Station> items = null;

    private Fragment fragment;

    public PlaylistGridAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Null is accepted and shows an empty grid.
     */
    public void setItems(List<Station> items) {
        this.items = items;
        notifyDataSetChanged();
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
        CellViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new CellViewHolder();
            convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_n_item_radiodetails, null);
            viewHolder.descLayout = (RelativeLayout) convertView.findViewById(R.id.vdesclayout);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.vtitle);
            viewHolder.descText = (TextView) convertView.findViewById(R.id.vdesc);
            viewHolder.likeButton = (ImageView) convertView.findViewById(R.id.add2like);
            viewHolder.rootView = convertView;
            convertView.setTag(viewHolder);
        } else {
            // The tag set at inflation lets a recycled cell reuse its views without another
            // lookup.
            viewHolder = (CellViewHolder) convertView.getTag();
        }

        Station item = items.get(position);
        viewHolder.titleText.setText(item.name);
        viewHolder.descText.setText(item.description);
        // isCurrentStation compares with item.id; a match turns the title red, otherwise it stays
        // white.
        viewHolder.titleText.setTextColor(isCurrentStation(item.id) ? ColorConfig.red : ColorConfig.white100);
        viewHolder.descText.setTextColor(ColorConfig.white40);
        // INVISIBLE keeps the cell layout the same whether or not the button is shown.
        viewHolder.likeButton.setVisibility(hideLikeButton ? View.INVISIBLE : View.VISIBLE);
        loadImage(fragment, viewHolder.iconView, item.img);

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectListener != null) {
                    selectListener.onItemSelected(position, items);
                }
            }
        });
        // Re-set on every bind so the like button reports the position this recycled cell now
        // shows.
        viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick2(position, items);
                }
            }
        });
        return convertView;
    }
}
