/*
 * Lists one channel's items. Each row has an image loaded through GlideMgtUtil, the item's name,
 * and its link as the description, and taps are reported to an OnChildClickListener. setSection
 * supplies the items. Until it is called, or when the section has no items, the count is 0 and
 * nothing is bound. FollowingAdapter2 creates one of these per row and passes in the listener it
 * holds.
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

import com.zentalia.library.R;
import com.zentalia.tuneIn.model.Channels;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;

public class FollowingChildAdapter2 extends RecyclerView.Adapter<FollowingChildAdapter2.FollowingChildViewHolder> {
    private Context context;
    private Channels.Channel section;
    /**
     * Package-private so FollowingAdapter2 can read the listener from its childAdapter and hand it
     * to each row adapter.
     */
    OnChildClickListener clickListener;
    private ImageLoadConfig imageConfig;
    private ImageLoadConfig.Builder imageConfigBuilder;


    public FollowingChildAdapter2(Context context) {
        this.context = context;
        initImageConfig();
    }

    public void setSection(Channels.Channel section) {
        this.section = section;
    }

    private void initImageConfig() {
        // Built once per adapter. The same drawable serves as placeholder and error image, the
        // memory cache stays on, cross-fade is enabled, and source images are cached on disk.
        imageConfigBuilder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setCrossFade(true)
                .setPlaceHolderResId(R.drawable.ic_notification).setErrorResId(R.drawable.ic_notification)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE);
        imageConfig = imageConfigBuilder.build();
    }

    @NonNull
    @Override
    public FollowingChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FollowingChildViewHolder(LayoutInflater.from(context).inflate(R.layout.item_browse_fllowing_child, parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull FollowingChildViewHolder holder, int position) {
        final Channels.Channel.ChannelItem item = section.getItems().get(position);
            GlideMgtUtil.loadStringRes(this.context, holder.icon, item.getImage(),imageConfig, null);
            holder.title.setText(item.getName());
            if (item.getLink() != null){
                holder.description.setText(item.getLink());
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is read at tap time, so a listener set after binding still
                    // receives taps, and while it is null taps are ignored.
                    if (clickListener!= null){
                        clickListener.onItemClick(item);
                    }
                }
            });
    }

    @Override
    public int getItemCount() {
        if (section != null && section.getItems() != null && !section.getItems().isEmpty())
            return section.getItems().size();
        return 0;
    }

    public void setClickListener(OnChildClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class FollowingChildViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private LinearLayout container;
        private TextView title, description;
        public FollowingChildViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_browse_fllowing_child_icon);
            container = itemView.findViewById(R.id.item_browse_fllowing_child_ll);
            title = itemView.findViewById(R.id.item_browse_fllowing_child_title);
            description = itemView.findViewById(R.id.item_browse_fllowing_child_des);
        }
    }
    /**
     * Receives the ChannelItem of the tapped row.
     */
    public interface OnChildClickListener{
        void onItemClick(Channels.Channel.ChannelItem sectionsBean);
    }
}
