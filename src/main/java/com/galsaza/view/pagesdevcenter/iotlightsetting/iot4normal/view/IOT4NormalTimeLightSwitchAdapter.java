package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalRateItem;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalTimeItem;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalTimeLightSwitchItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the light schedule: a time row (title, description and an on/off switch) and a rate
 * row (the time, tapped to change it, and the days, tapped to edit them).
 */
public class IOT4NormalTimeLightSwitchAdapter extends RecyclerView.Adapter {

    public interface OnTimeSwitchListener {
        void onSwitchChanged(boolean isChecked, IOT4NormalTimeItem timeItem);
    }

    public interface OnRateClickListener {
        void onRateEdit(IOT4NormalRateItem item);

        void onRateTimeClick(IOT4NormalRateItem item);
    }

    private final Context context;
    private List<IOT4NormalTimeLightSwitchItem> items = new ArrayList<>();
    private OnTimeSwitchListener timeSwitchListener;
    private OnRateClickListener rateListener;

    public IOT4NormalTimeLightSwitchAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<IOT4NormalTimeLightSwitchItem> items) {
        this.items = items;
    }

    public void setTimeSwitchListener(OnTimeSwitchListener timeSwitchListener) {
        this.timeSwitchListener = timeSwitchListener;
    }

    public void setRateListener(OnRateClickListener rateListener) {
        this.rateListener = rateListener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof IOT4NormalRateItem ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(row, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RowHolder row = (RowHolder) holder;
        IOT4NormalTimeLightSwitchItem item = items.get(position);
        if (item instanceof IOT4NormalRateItem) {
            final IOT4NormalRateItem rateItem = (IOT4NormalRateItem) item;
            row.firstText.setText(String.format(Locale.US, "%d:%02d %s", rateItem.getHour(), rateItem.getMintue(), rateItem.getApm()));
            row.secondText.setText(rateItem.getRate());
            row.firstText.setOnClickListener(v -> {
                if (rateListener != null) {
                    rateListener.onRateTimeClick(rateItem);
                }
            });
            row.secondText.setOnClickListener(v -> {
                if (rateListener != null) {
                    rateListener.onRateEdit(rateItem);
                }
            });
        } else if (item instanceof IOT4NormalTimeItem) {
            final IOT4NormalTimeItem timeItem = (IOT4NormalTimeItem) item;
            row.firstText.setText(timeItem.getTitle());
            row.secondText.setText(timeItem.getDescription());
            row.switchView.setOnCheckedChangeListener(null);
            row.switchView.setChecked(timeItem.isChecked());
            row.switchView.setOnCheckedChangeListener((button, isChecked) -> {
                if (timeSwitchListener != null) {
                    timeSwitchListener.onSwitchChanged(isChecked, timeItem);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private class RowHolder extends RecyclerView.ViewHolder {
        final TextView firstText;
        final TextView secondText;
        Switch switchView;

        RowHolder(LinearLayout row, int viewType) {
            super(row);
            firstText = new TextView(context);
            firstText.setTextColor(ThemeColors.itemTextColor);
            row.addView(firstText);
            secondText = new TextView(context);
            secondText.setTextColor(ThemeColors.itemTextColor);
            row.addView(secondText);
            if (viewType == 0) {
                switchView = new Switch(context);
                row.addView(switchView);
            }
        }
    }
}
