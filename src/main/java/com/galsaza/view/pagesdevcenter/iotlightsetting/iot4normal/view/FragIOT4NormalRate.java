/*
 * A day picker for one schedule row. setRateItem supplies the row before the view is built, and
 * buildWeekdays turns the row's hex day mask into one toggle per day. Taps flip a day in place,
 * and Done posts the list with the row's type on the default EventBus before returning to the
 * previous page.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalEventMessage;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalRateItem;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalWeekdayItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the days a schedule time repeats on; Done posts them for the schedule row and goes back.
 */
public class FragIOT4NormalRate extends Fragment {

    private IOT4NormalRateItem rateItem;
    /**
     * Refilled on each onCreateView. Done posts this same instance, so the event holds the toggled
     * items themselves, not a copy.
     */
    private final List<IOT4NormalWeekdayItem> weekdays = new ArrayList<>();

    public void setRateItem(IOT4NormalRateItem rateItem) {
        this.rateItem = rateItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        buildWeekdays();
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        final WeekdayAdapter adapter = new WeekdayAdapter(getActivity());
        adapter.setWeekdays(weekdays);
        // Changes the item itself, so the posted list carries the user's choice without a separate
        // save step.
        adapter.setOnItemClickListener((item, position) -> {
            item.setEnable(!item.isEnable());
            adapter.notifyDataSetChanged();
        });
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button doneButton = new Button(getActivity());
        doneButton.setText(SkinHelper.lookupString("iot_Done"));
        doneButton.setOnClickListener(v -> {
            // Without a row, nothing is posted, but the page still closes.
            if (rateItem != null) {
                EventBus.getDefault().post(new IOT4NormalEventMessage(rateItem.getType(), weekdays));
            }
            FragmentNavigator.popBack(getActivity());
        });
        root.addView(doneButton);
        return root;
    }

    /** Sunday to Saturday, each enabled when its bit is set in the row's day mask. */
    private void buildWeekdays() {
        weekdays.clear();
        int mask = 0;
        if (rateItem != null && rateItem.getWeekdayNum() != null && !rateItem.getWeekdayNum().isEmpty()) {
            // Parsed as base 16; a value that is not hex makes parseInt throw
            // NumberFormatException. A null or empty value leaves mask at 0, so every day starts
            // off.
            mask = Integer.parseInt(rateItem.getWeekdayNum(), 16);
        }
        // Starts at 1, skipping row 0 of AllWeekday.
        for (int i = 1; i < IOT4NormalWeekdayItem.AllWeekday.length; i++) {
            IOT4NormalWeekdayItem day = new IOT4NormalWeekdayItem();
            day.setAbbreviation(IOT4NormalWeekdayItem.AllWeekday[i][0]);
            day.setNumber(IOT4NormalWeekdayItem.AllWeekday[i][1]);
            day.setTitle(IOT4NormalWeekdayItem.AllWeekday[i][0]);
            // Each day's number is also parsed as hex and tested as bits of the mask. For example,
            // with a mask of 0x5, a day numbered "1" or "4" is on and one numbered "2" is off.
            day.setEnable((mask & Integer.parseInt(IOT4NormalWeekdayItem.AllWeekday[i][1], 16)) != 0);
            weekdays.add(day);
        }
    }
}
