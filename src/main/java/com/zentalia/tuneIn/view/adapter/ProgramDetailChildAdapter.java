/*
 * Binds the items of one Items.ProgramDetailSection into rows with an image, a title and a
 * description, and forwards a tap on a row to an OnItemClickListener. Image options are built once
 * per adapter in the constructor. The listener field has package access so that
 * ProgramDetailAdapter can read it from its template instance and hand it to each per-row adapter.
 */
package com.zentalia.tuneIn.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalia.res.R;
import com.zentalia.tuneIn.model.Items;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;

public class ProgramDetailChildAdapter extends RecyclerView.Adapter {
    private Items.ProgramDetailSection data;
    private Context context;
    private ImageLoadConfig.Builder imageOptionsBuilder;
    private ImageLoadConfig imageOptions;
    /**
     * When this is null, taps are ignored.
     */
    OnItemClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindChild((ChildViewHolder) viewHolder, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public ProgramDetailChildAdapter(Context context) {
        this.context = context;
        initImageOptions();
    }

    private void initImageOptions() {
        // This starts from defConfig, skips the memory cache, crops to the center, and uses
        // ic_notification as placeholder and error image with the SOURCE disk-cache strategy.
        imageOptionsBuilder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(true)
                .setCropType(ImageLoadConfig.CENTER_CROP)
                .setPlaceHolderResId(R.drawable.ic_notification)
                .setErrorResId(R.drawable.ic_notification)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE);
        imageOptions = imageOptionsBuilder.build();
    }

    @NonNull
    public ChildViewHolder createHolder(@NonNull ViewGroup viewGroup, int i) {
        // A null root means the XML root's layout_ attributes are not applied to the row.
        return new ChildViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tunein_detail_content_child, null));
    }

    public void setData(Items.ProgramDetailSection data) {
        this.data = data;
    }

    public void bindChild(@NonNull ChildViewHolder holder, int position) {
        // position must be below getItems().size(); getItemCount returns 0 when data or its items
        // are null, so no bind happens in that case.
        final Items.ProgramDetailSection.ProgramDetailItem detailItem = data.getItems().get(position);
        // A null image value is passed through to GlideMgtUtil; the placeholder and error drawables
        // come from imageOptions.
        GlideMgtUtil.loadStringRes(context, holder.icon, detailItem.getImage(), imageOptions, null);
        // The title and description are set from the item's own title and description fields.
        holder.titleView.setText(detailItem.getTitle());
        holder.descView.setText(detailItem.getDescription());
        // The listener captures this row's item and reads the listener field at tap time, so one
        // that is set later still applies.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(detailItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null section, null items or an empty list give zero rows.
        if (data != null && data.getItems() != null && !data.getItems().isEmpty()) {
            return data.getItems().size();
        } else {
            return 0;
        }
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView titleView, descView;
        private LinearLayout container;

        public ChildViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_detail_content_child_icon);
            titleView = itemView.findViewById(R.id.item_detail_content_child_title);
            descView = itemView.findViewById(R.id.item_detail_content_child_des);
            container = itemView.findViewById(R.id.item_detail_content_child_ll);
        }
    }

    /**
     * Existing rows use the new value on their next tap, because each tap reads the field.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Items.ProgramDetailSection.ProgramDetailItem program);
    }
}
