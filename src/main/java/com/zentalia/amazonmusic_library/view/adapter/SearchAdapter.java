/*
 * Shows search-history entries in a RecyclerView, and the final entry acts as a clear-history
 * control. Every other row shows its searchKey with two icons and reports that key when tapped.
 * The last row centers its text, hides both icons and calls onClearClick instead. The list is held
 * by reference, so changes the caller makes to it show up after a notify call.
 */
package com.zentalia.amazonmusic_library.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.PrimeMusicSearchHistoryItem;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder>  {

    private Context mContext;
    /**
     * Kept as passed in, not copied. If it is null, getItemCount returns 0.
     */
    private List<PrimeMusicSearchHistoryItem> searchHistoryItems;
    private OnItemClickListener onItemClickListener;


    public SearchAdapter(Context mContext, List<PrimeMusicSearchHistoryItem> searchHistoryItems) {
        this.searchHistoryItems = searchHistoryItems;
        this.mContext = mContext;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the row gets layout params that fit the
        // RecyclerView.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final PrimeMusicSearchHistoryItem historyItem = searchHistoryItems.get(position);
        // The last entry's searchKey is shown too, as the label of the clear row.
        holder.item_search_history_txt.setText(historyItem.searchKey);

        // With 4 items, positions 0 to 2 are history rows and position 3 is the clear row. The
        // caller must therefore place the clear entry last.
        if (position == searchHistoryItems.size() - 1) {
            // Wrap-content params centered in the parent replace the text's layout params for this
            // row.
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            holder.item_search_history_txt.setLayoutParams(relativeParams);
            holder.item_search_history_icon.setVisibility(View.GONE);
            holder.item_search_made_icon.setVisibility(View.GONE);

            holder.item_search_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClearClick();
                    }
                }
            });
        } else {
            // Visibility is set back explicitly, because this holder may have been the clear row
            // before it was recycled.
            holder.item_search_history_icon.setVisibility(View.VISIBLE);
            holder.item_search_made_icon.setVisibility(View.VISIBLE);
            holder.item_search_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   if (onItemClickListener != null) {
                       // Reports the stored searchKey, not the text currently shown in the view.
                       onItemClickListener.onClick(historyItem.searchKey);
                   }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 if the list is null.
        return searchHistoryItems == null ? 0 : searchHistoryItems.size();
    }

    /**
     * Looks up the row's views once. The ids must exist in item_search_history.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView item_search_history_txt;
        public ImageView item_search_history_icon;
        public ImageView item_search_made_icon;
        public LinearLayout item_search_ll;

        public MyViewHolder(View view) {
            super(view);
            item_search_history_txt = (TextView) view.findViewById(R.id.item_search_history_txt);
            item_search_history_icon = (ImageView) view.findViewById(R.id.item_search_history_icon);
            item_search_made_icon = (ImageView) view.findViewById(R.id.item_search_made_icon);
            item_search_ll = (LinearLayout) view.findViewById(R.id.item_search_ll);
        }
    }

    /**
     * onClick receives a history row's searchKey, and onClearClick is called from the last row.
     */
    public interface OnItemClickListener {

        void onClick(String txt);
        void onClearClick();
    }

    /**
     * Read at tap time. While it is null, taps on every row are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
