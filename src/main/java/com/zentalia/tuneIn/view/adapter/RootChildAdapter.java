/*
 * Binds the stations of one Categories.Category into rows that show only the station name, and
 * forwards a tap on a row to an OnItemClickListener. There is no image loading here. The listener
 * field has package access so that RootAdapter can read it from its template instance and pass it
 * to each per-row adapter.
 */
package com.zentalia.tuneIn.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalia.res.R;
import com.zentalia.tuneIn.model.Categories;

public class RootChildAdapter extends RecyclerView.Adapter {
    private Categories.Category data;
    private Context context;
    /**
     * When this is null, taps are ignored.
     */
    OnItemClickListener listener;


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindChild((RootChildViewHolder) viewHolder, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public RootChildAdapter(Context context) {
        this.context = context;
    }

    public void setData(Categories.Category data) {
        this.data = data;
    }

    @NonNull
    public RootChildViewHolder createHolder(@NonNull ViewGroup viewGroup, int i) {
        // With a null root, the row's XML layout_ attributes are not applied.
        return new RootChildViewHolder(LayoutInflater.from(context).inflate(R.layout.item_browse_root, null));
    }

    public void bindChild(@NonNull RootChildViewHolder holder, int position) {
        // position must be below getStations().size(), which getItemCount guarantees for binds
        // made by the RecyclerView.
        final Categories.Category.Station station = data.getStations().get(position);
        // Appending an empty string makes a null name log as "null" instead of passing null to
        // Log.d.
        Log.d("RootChildAdapter", station.getName() + "");

        // The listener captures this row's station and reads the listener field at tap time, so
        // one set later still applies to bound rows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(station);
                }
            }
        });
        holder.titleView.setText(station.getName());

    }


    @Override
    public int getItemCount() {
        // A null category, null stations or an empty list give zero rows.
        if (data != null && data.getStations() != null && !data.getStations().isEmpty()) {
            return data.getStations().size();
        } else {
            return 0;
        }
    }

    /**
     * This does not rebind rows, but existing rows use the new listener on their next tap.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Categories.Category.Station station);
    }

    class RootChildViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private LinearLayout container;

        public RootChildViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_browse_root_title);
            container = itemView.findViewById(R.id.item_browse_root_ll);
        }
    }
}
