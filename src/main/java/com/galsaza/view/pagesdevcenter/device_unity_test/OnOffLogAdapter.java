/*
 * Keeps a newest-first list of log lines for a RecyclerView and shows each line split on '#'
 * across the two text views of item_onoff_line_info. Lines enter the list only through addLog.
 * onCreateViewHolder and onBindViewHolder delegate to inflateHolder and bindHolder.
 */
package com.galsaza.view.pagesdevcenter.device_unity_test;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OnOffLogAdapter extends RecyclerView.Adapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OnOffViewHolder ovh = (OnOffViewHolder) holder;
        bindHolder(ovh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    private Context context;
    private List<String> items = new ArrayList<String>();

    public OnOffLogAdapter(Context ct) {
        this.context = ct;
    }

    /**
     * Blank lines are dropped. Each new line goes to index 0, and notifyItemInserted(0) shifts
     * every existing position down by one.
     */
    public void addLog(String log) {
        if (StringUtils.isBlank(log)) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(0, log);
        notifyItemInserted(0);
    }

    public OnOffViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_onoff_line_info, parent, false);
        return new OnOffViewHolder(view);
    }

    /**
     * For 'A#B#C', the info view shows 'A' and the description shows 'B'. A blank entry returns
     * early and leaves the holder's views as they were.
     */
    public void bindHolder(OnOffViewHolder holder, int position) {
        String s = items.get(position);
        if (StringUtils.isBlank(s)) {
            return;
        }
        // Parts beyond the second are ignored. A line with no '#' sets only the info text and
        // leaves the description empty.
        String[] arr = s.split("#");

        if (arr == null || arr.length == 0) {
            return;
        }
        // The description is cleared first so that a line without '#' does not show text left over
        // from a recycled holder.
        holder.descView.setText("");
        for (int j = 0, length = arr.length; j < length; j++) {
            if (j == 0) {
                holder.infoView.setText(arr[0]);
            } else if (j == 1) {
                holder.descView.setText(arr[1]);
            }
        }
    }

    public class OnOffViewHolder extends RecyclerView.ViewHolder {

        TextView infoView;
        TextView descView;

        public OnOffViewHolder(View itemView) {
            super(itemView);
            descView = (TextView) itemView.findViewById(R.id.tv_desc1);
            infoView = (TextView) itemView.findViewById(R.id.tv_info_label);
        }

    }

    @Override
    public int getItemCount() {
        // If items is null the list is treated as empty; addLog creates a new list in that case.
        return items == null ? 0 : items.size();
    }

}
