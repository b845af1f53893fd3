/*
 * RecyclerView adapter for a list of IOT4NormalWeekdayItem rows, each showing a title and a check
 * mark that is visible only when the day is enabled. Each bound row passes its item and position
 * to one WeekdayClickListener. The adapter never toggles a day itself, so the listener has to
 * change the item and refresh the adapter.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalWeekdayItem;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

/**
 * 频率设置界面的Item数据适配器
 */

public class WeekdayAdapter extends RecyclerView.Adapter {

    public interface WeekdayClickListener {
        void onItemClick(IOT4NormalWeekdayItem item, int position);
    }

    private Context context;
    /**
     * Starts empty; getItemCount treats a null list as zero rows.
     */
    private List<IOT4NormalWeekdayItem> weekdays = new ArrayList<>();

    private WeekdayClickListener listener;

    public WeekdayAdapter(Context context) {
        this.context = context;
    }

    public void setWeekdays(List<IOT4NormalWeekdayItem> weekdays) {
        // Keeps the caller's list by reference and does not notify, so the caller must refresh
        // after setting or editing it.
        this.weekdays = weekdays;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item root's layout attributes are not resolved against
        // the RecyclerView.
        View view = inflateItemView(R.layout.item_iot4normal_weekday_rate);
        WeekdayViewHolder holder = new WeekdayViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions and null entries are skipped, which leaves a recycled holder
        // showing its previous content.
        if (position <= weekdays.size() - 1 && weekdays.get(position) != null) {
            if (holder instanceof WeekdayViewHolder) {
                bindItem((WeekdayViewHolder) holder, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return weekdays == null ? 0 : weekdays.size();
    }

    private void bindItem(WeekdayViewHolder holder, final int position) {
        final IOT4NormalWeekdayItem weekday = weekdays.get(position);

        holder.titleView.setTextColor(ThemeColors.itemTextColor);
        holder.titleView.setText(weekday.getTitle());

        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the day is
        // enabled.
        holder.checkView.setVisibility(weekday.isEnable() ? View.VISIBLE : View.INVISIBLE);

        // A new listener is set on each bind and captures the item and position from that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(weekday, position);
                }
            }
        });
    }

    private View inflateItemView(int layoutId) {
        return View.inflate(context, layoutId, null);
    }

    public void setOnItemClickListener(WeekdayClickListener listener) {
        this.listener = listener;
    }

    /**
     * Its own itemView field shadows the inherited one and holds the same view.
     */
    public class WeekdayViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView checkView;
        TextView titleView;

        public WeekdayViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            checkView = (ImageView) itemView.findViewById(R.id.img_check);
        }
    }
}
