/*
 * Shows a vertical list in which each row is one Items.ProgramDetailSection, with an optional
 * title above a nested RecyclerView of that section's items. Each bind creates a new
 * ProgramDetailChildAdapter and a new LinearLayoutManager for the row, and copies in the listener
 * held by the public childAdapter at that moment. setData only stores the Items and does not
 * notify the RecyclerView.
 */
package com.zentalia.tuneIn.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalia.res.R;
import com.zentalia.tuneIn.model.Items;

/**
 * Outer program detail list with one row per section. Each row gets its own child adapter for
 * its section's items.
 */
public class ProgramDetailAdapter extends RecyclerView.Adapter {
    private Items data;
    private Context context;
    /**
     * This is public so callers can set the item click listener, which each row's child adapter
     * gets.
     */
    public ProgramDetailChildAdapter childAdapter;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createHolder is the only source of holders.
        bindContent((ProgramDetailViewHolder) viewHolder, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public ProgramDetailAdapter(Context context) {
        this.context = context;
        childAdapter = new ProgramDetailChildAdapter(context);
    }

    public void setData(Items data) {
        this.data = data;
    }

    @NonNull
    public ProgramDetailViewHolder createHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with a null root drops the row XML's layout_ attributes, so the RecyclerView
        // falls back to default params.
        return new ProgramDetailViewHolder(LayoutInflater.from(context).inflate(R.layout.item_program_detail_content, null));
    }

    public void bindContent(@NonNull ProgramDetailViewHolder holder, int position) {
        // This assumes data is set and position is below the section count, which getItemCount
        // ensures for RecyclerView-driven binds.
        Items.ProgramDetailSection itemsBean = data.getSections().get(position);
        String title=itemsBean.getTitle();
        // Only a null title hides the header; an empty title still shows it.
        if (title==null){
            holder.titleContainer.setVisibility(View.GONE);
        }else {
            holder.titleContainer.setVisibility(View.VISIBLE);
            holder.titleView.setText(title);
        }
        // A fresh manager is needed on each bind because a LayoutManager cannot be shared between
        // RecyclerViews; it lays out vertically by default.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        holder.recyclerView.setLayoutManager(layoutManager);
        ProgramDetailChildAdapter rowAdapter = new ProgramDetailChildAdapter(context);
        rowAdapter.setData(itemsBean);
        // The listener is copied at bind time, so a listener set on childAdapter afterwards does
        // not reach rows that are already bound.
        rowAdapter.setOnItemClickListener(childAdapter.listener);
        holder.recyclerView.setAdapter(rowAdapter);
    }

    @Override
    public int getItemCount() {
        // Null data, null sections or an empty list give zero rows.
        if (data!=null&&data.getSections()!=null&&!data.getSections().isEmpty()){
            return data.getSections().size();
        }else {
            return 0;
        }

    }

    class ProgramDetailViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private LinearLayout titleContainer;
        private TextView titleView;

        public ProgramDetailViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.item_program_detail_content_rv);
            titleContainer = itemView.findViewById(R.id.item_program_detail_content_title_ll);
            titleView = itemView.findViewById(R.id.item_program_detail_content_title_tv);
        }
    }
}
