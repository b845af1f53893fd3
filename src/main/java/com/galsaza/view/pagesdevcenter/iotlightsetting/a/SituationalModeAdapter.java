/*
 * Shows situational modes in a RecyclerView, one row per mode with its title, and a check icon on
 * the row at the selected index. A tap on a row goes to the OnModeSelectListener as the row's
 * layout position. The adapter does not move the check itself, so the listener has to call
 * setSelectedIndex. Neither setter notifies the adapter, so callers must do that for rows to
 * redraw.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.view.pagesdevcenter.iotlightsetting.a.a.SituationalMode;

import java.util.List;

public class SituationalModeAdapter extends RecyclerView.Adapter {
    private List<SituationalMode> modes;

    private OnModeSelectListener modeListener;
    /**
     * -1 matches no position, so no row is checked until setSelectedIndex is called.
     */
    private int selectedIndex = -1;


    public void setModes(List<SituationalMode> list) {
        modes = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.frag_iot_light_situational_mode_item, parent, false);
        return new ModeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Skips positions past the end of the list and null entries.
        if (position <= modes.size() - 1 && modes.get(position) != null) {
            ((ModeViewHolder) holder).modeText.setText(modes.get(position).title);

            // The icon is set in both branches because recycled holders keep the visibility from
            // their previous row; INVISIBLE keeps the icon's layout space.
            if (position == selectedIndex) {
                ((ModeViewHolder) holder).checkIcon.setVisibility(View.VISIBLE);
            } else
                ((ModeViewHolder) holder).checkIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so binding never runs before setModes supplies a list.
        return modes == null ? 0 : modes.size();
    }


    private class ModeViewHolder extends RecyclerView.ViewHolder {

        private ImageView checkIcon;
        private TextView modeText;

        public ModeViewHolder(View itemView) {
            super(itemView);
            checkIcon = (ImageView) itemView.findViewById(R.id.img_check);
            modeText = (TextView) itemView.findViewById(R.id.txt_mode);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so a listener set after the
                    // rows were bound still receives taps.
                    if (modeListener != null) {
                        modeListener.onModeSelected(getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setSelectedIndex(int i) {
        this.selectedIndex = i;
    }

    public void setModeListener(OnModeSelectListener modeListener) {
        this.modeListener = modeListener;
    }


}
