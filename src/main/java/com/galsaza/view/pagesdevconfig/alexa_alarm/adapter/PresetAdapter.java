package com.galsaza.view.pagesdevconfig.alexa_alarm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.spotify.PresetItemSpotify;

import java.util.ArrayList;
import java.util.List;

/**
 * Spotify presets of the speaker that an Alexa alarm can play; the check marks the chosen one.
 */
public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetViewHolder> {

    public interface OnPresetClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private List<SourceItemBase> items = new ArrayList<>();
    private OnPresetClickListener listener;
    private int sourceType;

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public PresetAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SourceItemBase> items) {
        // Null becomes an empty list. Nothing is redrawn here; the caller notifies the adapter.
        this.items = items == null ? new ArrayList<SourceItemBase>() : items;
    }

    public List<SourceItemBase> getData() {
        return items;
    }

    public void setOnItemClickListener(OnPresetClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Row params must be RecyclerView.LayoutParams, since the row goes straight into the
        // RecyclerView.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PresetViewHolder(row);
    }

    @Override
    public void onBindViewHolder(PresetViewHolder holder, final int position) {
        SourceItemBase item = items.get(position);
        holder.titleView.setText(item.Name);
        // Only Spotify preset items that are checked show the mark. INVISIBLE keeps the mark's
        // space, so titles line up.
        holder.checkView.setVisibility(item instanceof PresetItemSpotify && ((PresetItemSpotify) item).isChecked ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The listener gets the position the row had when it was bound.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PresetViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final ImageView checkView;

        PresetViewHolder(LinearLayout row) {
            super(row);
            titleView = new TextView(context);
            // Width 0 with weight 1 gives the title all width not taken by the check mark.
            row.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            checkView = new ImageView(context);
            checkView.setImageResource(R.drawable.icon_check);
            checkView.setVisibility(View.INVISIBLE);
            row.addView(checkView);
        }
    }
}
