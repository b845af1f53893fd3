/*
 * Shows a vertical list with one row per category, where each row holds only a nested RecyclerView
 * of that category's stations. Each bind creates a new RootChildAdapter and a new
 * LinearLayoutManager for the row, and passes along the station listener held by the public
 * childAdapter at that moment. setData only stores the Categories and does not notify the
 * RecyclerView.
 */
package com.zentalia.tuneIn.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentalia.res.R;
import com.zentalia.tuneIn.model.Categories;

/**
 * Outer browse list with one row per category. Each row gets its own child adapter for its
 * stations.
 */
public class RootAdapter extends RecyclerView.Adapter {
    private Categories data;
    private Context context;
    /**
     * This is public so callers can register the station click listener, which each row's child
     * adapter gets.
     */
    public RootChildAdapter childAdapter;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createHolder is the only source of holders.
        bindRoot((RootViewHolder) viewHolder, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public RootAdapter(Context context) {
        this.context = context;
        childAdapter = new RootChildAdapter(context);
    }

    public void setData(Categories data) {
        this.data = data;
    }

    @NonNull
    public RootViewHolder createHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with a null root drops the row XML's layout_ attributes, so default
        // RecyclerView params apply.
        return new RootViewHolder(LayoutInflater.from(context).inflate(R.layout.item_browse_root_p, null));
    }

    public void bindRoot(@NonNull RootViewHolder holder, final int position) {
        // Assumes data is set and position is below getCategories().size().
        RootChildAdapter rowAdapter = new RootChildAdapter(context);
        rowAdapter.setData(data.getCategories().get(position));
        // The listener is copied when the row binds, so setting one on childAdapter later does not
        // reach rows that are already bound.
        rowAdapter.setOnItemClickListener(childAdapter.listener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Vertical is already the default orientation of LinearLayoutManager, so this line only
        // makes it explicit.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setAdapter(rowAdapter);
    }

    @Override
    public int getItemCount() {
        // Null data, null categories or an empty list give zero rows.
        if (data!=null&&data.getCategories()!=null&&!data.getCategories().isEmpty()){
            return data.getCategories().size();
        }else {
            return 0;
        }
    }

    class RootViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;

        public RootViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.item_browse_root_p_rv);
        }
    }
}
