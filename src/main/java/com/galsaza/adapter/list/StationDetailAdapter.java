/*
 * Lists custom radio stations as rows with an icon, title and description, and highlights the
 * station the selected device is playing. It sets the handlers and like-button visibility before
 * it reads the item. The like button reports the position and station list to the click listener,
 * and a row tap reports them to the select listener. setStations keeps the caller's list and
 * redraws.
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
import com.galsaza.model.newiheartradio.model.CustomRadio;

import config.colors.ColorConfig;

import java.util.List;

public class StationDetailAdapter extends BaseRadioAdapter {

    public  static class StationDetailViewHolder {
        public View       rootView;
        public ImageView likeButton;
        private RelativeLayout titleLayout = null;
        private RelativeLayout descLayout = null;
        private TextView  titleText = null;
        private ImageView iconView = null;
        private TextView  descText = null;
    }

    private Fragment fragment = null;

    public StationDetailAdapter(Fragment frag) {
        fragment = frag;
    }

    /**
     * Null until setStations; getCount reports 0 until then.
     */
    private List<CustomRadio> stations = null;

    public void setStations(List<CustomRadio> stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(stations == null)
            return 0;
        return stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StationDetailViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new StationDetailViewHolder();

            convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_n_item_radiodetails, null);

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
            viewHolder = (StationDetailViewHolder)convertView.getTag();
        }

        // Both handlers are rebuilt on every bind so that each captures this row's position; the
        // listener fields are checked only on tap.
        viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener!=null)
                    clickListener.onItemClick2(position, stations);
            }
        });
        // INVISIBLE keeps the button's space, so hiding it does not shift the row.
        viewHolder.likeButton.setVisibility(hideLikeButton ? View.INVISIBLE : View.VISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectListener != null) {
                    selectListener.onItemSelected(position, stations);
                }
            }
        });

        // Forced visible on every bind, whatever state the recycled row was left in.
        viewHolder.titleLayout.setVisibility(View.VISIBLE);
        viewHolder.descLayout.setVisibility(View.VISIBLE);

        CustomRadio item = stations.get(position);

        viewHolder.titleText.setText(item.title);
        viewHolder.descText.setText(item.description);

        loadImage(fragment, viewHolder.iconView, item.imageUrl);

        // The highlight uses the base class's check on stationId, with no special case for "0";
        // both colours are set on every bind.
        if (isCurrentStation(item.stationId)) {
            viewHolder.titleText.setTextColor(ColorConfig.red);
        } else {
            viewHolder.titleText.setTextColor(ColorConfig.white100);
        }
        viewHolder.descText.setTextColor(ColorConfig.white40);

        return convertView;
    }
}
