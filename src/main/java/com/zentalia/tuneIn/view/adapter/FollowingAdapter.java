/*
 * Shows a vertical list in which each row is one BrowseResult section, with an optional title
 * header above a nested RecyclerView of that section's items. setData only stores the BrowseResult
 * and does not notify the RecyclerView, so the list changes only after the caller refreshes it.
 * Each bind builds a new FollowingChildAdapter for the row's section and hands it the listener
 * currently held by the public childAdapter. That listener must therefore be set before rows bind,
 * and rows bound earlier keep the listener they were given.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalia.res.R;
import com.zentalia.tuneIn.model.BrowseResult;

/**
 * Outer list of the following screen, with one row per section. Each row gets its own child
 * adapter for its section.
 */
public class FollowingAdapter extends RecyclerView.Adapter{
    private BrowseResult data;
    private Context context;
    /**
     * This is public so callers can attach a click listener, which each row's child adapter gets.
     */
    public FollowingChildAdapter childAdapter;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createHolder is the only source of holders and the adapter has a
        // single view type.
        bindTitle((FollowingTitleViewHolder)viewHolder,i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    public FollowingAdapter(Context context) {
        this.context = context;
        childAdapter = new FollowingChildAdapter(context);
    }

    public void setData(BrowseResult data) {
        this.data = data;
    }

    @NonNull
    public FollowingTitleViewHolder createHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row is inflated with a null root, so the layout_ attributes on the XML root are
        // dropped and the RecyclerView supplies its own default params.
        return new FollowingTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_browse_fllowing,null,false));
    }

    public void bindTitle(@NonNull FollowingTitleViewHolder holder, final int position) {
        // This relies on data being set and position being below the section count; getItemCount
        // reports 0 when data is null, so no bind happens then.
        final BrowseResult.Section itemsBean = data.getSections().get(position);
        Log.d("FollowingAdapter","itemsBean.getTitle()="+itemsBean.getTitle());
        // Only a null title hides the header; an empty string still shows the container with blank
        // text.
        if (itemsBean.getTitle()!=null){
            holder.container.setVisibility(View.VISIBLE);
            holder.titleView.setText(itemsBean.getTitle());
        }else {
            holder.container.setVisibility(View.GONE);
        }

        // These params are used only when a child row arrives without RecyclerView layout params;
        // child rows then fill the width and wrap their height instead of wrapping both ways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        // A new child adapter is made on every bind, so a recycled row never shows the items of
        // the section it held before.
        FollowingChildAdapter rowAdapter = new FollowingChildAdapter(context);
        rowAdapter.setData(itemsBean);
        rowAdapter.setOnItemClickListener(childAdapter.listener);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setAdapter(rowAdapter);
    }

    @Override
    public int getItemCount() {
        // Null data, null sections or an empty list all give zero rows.
        if (data!=null&&data.getSections()!=null&&!data.getSections().isEmpty()){
            return data.getSections().size();
        }else {
            return 0;
        }

    }

    class FollowingTitleViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private LinearLayout container;
        private TextView titleView;

        public FollowingTitleViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.item_browse_fllowing_title_rv);
            container = itemView.findViewById(R.id.item_browse_fllowing_title_ll);
            titleView = itemView.findViewById(R.id.item_browse_fllowing_title_tv);
        }
    }
}
