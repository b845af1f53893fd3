/*
 * Keeps a newest-first list of reboot log lines for a RecyclerView and shows each line split on
 * '#' across the three text views of item_reboot_info. Lines enter the list only through addLog.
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

public class RebootLogAdapter extends RecyclerView.Adapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RebootViewHolder rvh = (RebootViewHolder) holder;
        bindHolder(rvh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    private Context context;
    private List<String> items = new ArrayList<String>();

    public RebootLogAdapter(Context ct) {
        this.context = ct;
    }

    /**
     * Blank lines are dropped. Inserting at index 0 with notifyItemInserted(0) keeps the newest
     * line first and shifts earlier ones down one position.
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

    public RebootViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_reboot_info, parent, false);
        return new RebootViewHolder(view);
    }

    /**
     * For 'A#B', the info view shows 'A', the first description 'B', and the second description
     * stays empty. A blank entry returns before the views are cleared, so a recycled holder keeps
     * its earlier text.
     */
    public void bindHolder(RebootViewHolder holder, int position) {
        String s = items.get(position);
        if (StringUtils.isBlank(s)) {
            return;
        }
        // Missing parts leave their views empty. Parts after the third are ignored.
        holder.infoView.setText("");
        holder.descView.setText("");
        holder.desc2View.setText("");
        String[] arr = s.split("#");

        if (arr == null || arr.length == 0) {
            return;
        }
        // Only indexes 0 to 2 are used.
        for (int j = 0, length = arr.length; j < length; j++) {
            if (j == 0) {
                holder.infoView.setText(arr[0]);
            } else if (j == 1) {
                holder.descView.setText(arr[1]);
            } else if (j == 2) {
                holder.desc2View.setText(arr[2]);
            }
        }
    }

    /**
     * Looks up the info view and the two description views once per inflated row, so binding does
     * no view lookups.
     */
    public class RebootViewHolder extends RecyclerView.ViewHolder {

        TextView infoView;
        TextView descView;
        TextView desc2View;

        public RebootViewHolder(View itemView) {
            super(itemView);
            infoView = (TextView) itemView.findViewById(R.id.tv_info_label);
            descView = (TextView) itemView.findViewById(R.id.tv_desc1);
            desc2View = (TextView) itemView.findViewById(R.id.tv_desc2);
        }

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

}
