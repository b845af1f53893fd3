/*
 * Shows followed channels as a list of sections. Each row has an optional header with the
 * channel's name and a nested RecyclerView of that channel's items. Callers supply data through
 * setData and a click listener through the public childAdapter. Each bind builds a fresh
 * FollowingChildAdapter2 for that row's channel and copies the listener into it, so childAdapter
 * itself is never attached to a list.
 */
package com.zentalia.tuneIn.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalia.library.R;
import com.zentalia.tuneIn.model.Channels;

public class FollowingAdapter2 extends RecyclerView.Adapter<FollowingAdapter2.FollowingViewHolder> {
    private Context context;
    /**
     * Holds the click listener callers set; each bound row gets its own child adapter for that
     * row's channel, with this listener.
     */
    public FollowingChildAdapter2 childAdapter;
    private Channels data;




    public FollowingAdapter2(Context context) {
        this.context = context;
        childAdapter = new FollowingChildAdapter2(context);
    }


    /**
     * This only stores the reference; the list redraws only after the caller notifies the adapter.
     */
    public void setData(Channels data){
        this.data = data;
    }


    @NonNull
    @Override
    public FollowingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FollowingViewHolder(LayoutInflater.from(context).inflate(R.layout.item_browse_fllowing, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FollowingViewHolder holder, int position) {
        // getItemCount returns 0 unless the channel list is non-empty, so position always indexes
        // a real entry here.
        Channels.Channel itemsBean = data.getChannels().get(position);
        Log.d("FollowingAdapter","itemsBean.getTitle()="+itemsBean.getName());
        // A null name hides the whole header; otherwise the header is shown with its icon hidden.
        if (itemsBean.getName() != null){
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.titleIcon.setVisibility(View.GONE);
            holder.titleView.setText(itemsBean.getName());
        }else {
            holder.titleLayout.setVisibility(View.GONE);
        }
        // Each bind gets a new manager whose default item params fill the row's width and wrap
        // their height.
        LinearLayoutManager manager = new LinearLayoutManager(context) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                //返回宽高为MATCH_PARENT和wrap_content
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        FollowingChildAdapter2 rowAdapter = new FollowingChildAdapter2(context);
        rowAdapter.setSection(itemsBean);
        // The listener is copied at bind time, so a listener set on childAdapter later reaches
        // only rows bound after that.
        rowAdapter.setClickListener(childAdapter.clickListener);
        holder.childList.setLayoutManager(manager);
        holder.childList.setAdapter(rowAdapter);
    }



    @Override
    public int getItemCount() {
        if (data != null && data.getChannels() != null && !data.getChannels().isEmpty())
            return data.getChannels().size();
        return 0;
    }

    class FollowingViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView childList;
        private LinearLayout titleLayout;
        private TextView titleView;
        private ImageView titleIcon;
        public FollowingViewHolder(View itemView) {
            super(itemView);
            childList = itemView.findViewById(R.id.item_browse_fllowing_title_rv);
            titleLayout = itemView.findViewById(R.id.item_browse_fllowing_title_ll);
            titleView = itemView.findViewById(R.id.item_browse_fllowing_title_tv);
            titleIcon = itemView.findViewById(R.id.item_browse_fllowing_title_iv);
        }
    }
}
