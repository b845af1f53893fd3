/*
 * Shows a flat list of the details of the first program in a Programs object, drawing each row
 * with an icon, a title and a description. A tap and a long press are forwarded to two separate
 * optional listeners. Only getPrograms().get(0) is read and any further programs are ignored, both
 * by getItemCount and by bindChild. Image options are built once in the constructor and shared by
 * all rows.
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
import com.zentalia.tuneIn.model.Programs;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;

public class FollowingListAdapter extends RecyclerView.Adapter{
    private Programs data;
    private Context context;
    private ImageLoadConfig.Builder imageOptionsBuilder;
    private ImageLoadConfig imageOptions;
    /**
     * Either listener may stay null, and the matching gesture is then ignored.
     */
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindChild((ChildViewHolder)viewHolder,i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    private void initImageOptions(){
        // These are the same options as the child adapters use: defConfig with the memory cache
        // skipped, center crop, and ic_notification as placeholder and error image.
        imageOptionsBuilder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(true)
                .setCropType(ImageLoadConfig.CENTER_CROP)
                .setPlaceHolderResId(R.drawable.ic_notification)
                .setErrorResId(R.drawable.ic_notification)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE);
        imageOptions = imageOptionsBuilder.build();
    }


    public FollowingListAdapter(Context context) {
        this.context = context;
        initImageOptions();
    }

    public void setData(Programs data) {
        this.data = data;
    }

    @NonNull
    public ChildViewHolder createHolder(@NonNull ViewGroup viewGroup, int i) {
        // With a null root, the row's XML layout_ attributes are dropped and the RecyclerView
        // applies default params.
        return new ChildViewHolder(LayoutInflater.from(context).inflate(R.layout.item_browse_fllowing_child,null));
    }

    public void bindChild(@NonNull ChildViewHolder holder, int position) {
        // Rows always index into the details of program 0, so with 3 details positions 0 to 2 map
        // to those 3 entries.
        final Programs.Program.Detail detail = data.getPrograms().get(0).getDetails().get(position);
        // The icon is loaded from getName(), the description is set from getUrl() and the title
        // from getImage(), exactly as wired here.
        GlideMgtUtil.loadStringRes(context, holder.icon, detail.getName(), imageOptions, null);
        holder.descView.setText(detail.getUrl());
        holder.titleView.setText(detail.getImage());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener!=null){
                    clickListener.onItemClick(detail);
                }
            }
        });
        // The listener is read at press time, so setting it later also reaches rows that are
        // already bound.
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener!=null){
                    longClickListener.onItemLongClick(detail);
                }
                // Returning false reports the long press as not handled, even when a listener
                // received it.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Each null or empty level leaves the count at 0. For example, null data, a null first
        // program, or null details give 0 rows, while a first program with 4 details gives 4 rows.
        int count=0;
        if (data==null){
            count=0;
        }else {
            if (data.getPrograms()!=null&&!data.getPrograms().isEmpty()){
                if (data.getPrograms().get(0)!=null){
                    if (data.getPrograms().get(0).getDetails()!=null){
                        if (data.getPrograms().get(0).getDetails().isEmpty()){
                            count=0;
                        }else {
                            count=data.getPrograms().get(0).getDetails().size();
                        }
                    }
                }
            }
        }
        return count;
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
     * This sets the tap listener; long presses are set separately through
     * setOnItemLongClickListener.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.clickListener = listener;
    }
    public void setOnItemLongClickListener(OnItemLongClickListener listener){
        this.longClickListener = listener;
    }
    public interface OnItemClickListener{
        void onItemClick(Programs.Program.Detail detail);
    }

    public interface OnItemLongClickListener{
        void onItemLongClick(Programs.Program.Detail detail);
    }
}
