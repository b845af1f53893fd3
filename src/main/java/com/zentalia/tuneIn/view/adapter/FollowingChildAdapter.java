/*
 * Binds the items of one BrowseResult.Section into rows with an icon, a title and a description,
 * and reports a tap on a row to an OnItemClickListener. The image options are built once in the
 * constructor and reused for every row. The listener field has package access so that
 * FollowingAdapter can read it from its template instance and pass it on to each per-row adapter.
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
import com.zentalia.tuneIn.model.BrowseResult;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;

public class FollowingChildAdapter extends RecyclerView.Adapter {
    private BrowseResult.Section data;
    private Context context;
    private ImageLoadConfig.Builder imageOptionsBuilder;
    private ImageLoadConfig imageOptions;
    /**
     * When this is null, taps on rows are ignored.
     */
    OnItemClickListener listener;


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindChild((ChildViewHolder)viewHolder,i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    public FollowingChildAdapter(Context context) {
        this.context = context;
        initImageOptions();
    }

    public void setData(BrowseResult.Section data) {
        this.data = data;
    }

    private void initImageOptions(){
        // This starts from GlideMgtUtil.defConfig, skips the memory cache, crops to the center,
        // and uses ic_notification as both the placeholder and the error image.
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
        // Inflating against viewGroup with attachToRoot false keeps the layout_ attributes from
        // the row XML without adding the view twice.
        return new ChildViewHolder(LayoutInflater.from(context).inflate(R.layout.item_browse_fllowing_child,viewGroup,false));
    }

    public void bindChild(@NonNull ChildViewHolder holder, int position) {
        // position must be below getItems().size(), which getItemCount guarantees for binds made
        // by the RecyclerView.
        final BrowseResult.Section.Item2 itemBean = data.getItems().get(position);
        // The icon is loaded from getId(), the title comes from getName() and the description from
        // getImage(), exactly as wired here.
        GlideMgtUtil.loadStringRes(context, holder.icon, itemBean.getId(), imageOptions, null);
        holder.titleView.setText(itemBean.getName());
        holder.descView.setText(itemBean.getImage());
        // Each bind attaches a new listener that captures this row's item. The field listener is
        // read at tap time, so a later setOnItemClickListener also affects rows that are already
        // bound.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onItemClick(itemBean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null section, null items or an empty list give zero rows.
        if (data!=null&&data.getItems()!=null&&!data.getItems().isEmpty()){
            return data.getItems().size();
        }
        return 0;
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private LinearLayout container;
        private TextView titleView,descView;

        public ChildViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_browse_fllowing_child_icon);
            container = itemView.findViewById(R.id.item_browse_fllowing_child_ll);
            titleView = itemView.findViewById(R.id.item_browse_fllowing_child_title);
            descView = itemView.findViewById(R.id.item_browse_fllowing_child_des);
        }
    }

    /**
     * This does not rebind rows, but existing rows still pick up the new listener because they
     * read the field when tapped.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(BrowseResult.Section.Item2 section);
    }
}
