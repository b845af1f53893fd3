/*
 * Edits the weekdays on which an alarm repeats and whether it fires only once. A caller passes the
 * current days through applySelection before the view is built. initView then creates one row per
 * name in alarm_Rate_Weeks and ticks the rows and the once mark from rateSelection. Row 0 stands
 * for day 6 and row n for day n − 1, a mapping used both when ticking rows and when handling taps.
 * Row taps and the once row keep rateSelection and the check marks in step, and both the back and
 * Done buttons end in saveAndClose, which writes the days into the activity's alarm item and
 * notifies observers.
 */
package com.galsaza.view.alarm;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.view.alarm.adapter.RateAdapter;
import com.galsaza.view.alarm.bean.AlarmDays;
import com.galsaza.view.alarm.bean.RateItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragAlarmRateChooser extends FragTabAlarmBase {
    private View rootView;

    private RelativeLayout headerView;
    LinearLayout lineContainer;
    private Button backButton;
    TextView titleView;
    TextView onceView;
    private Button moreButton;

    private ListView rateList;
    RateAdapter rateAdapter;
    /**
     * The adapter draws these items, so their checked fields are the row state.
     */
    private List<RateItem> rateItems = new ArrayList<RateItem>();
    private RelativeLayout onceLayout;
    private ImageView onceCheck;

    // 字符数组
    private String[] weekNames = null;

    /**
     * The working copy of the selection; it changes on every tap and is written to the activity's
     * alarm item only by saveAndClose.
     */
    AlarmDays rateSelection = new AlarmDays();

    /**
     * Copies the day set into the working copy; for the rows to reflect it, it must be called
     * before onCreateView runs initView.
     */
    public void applySelection(AlarmDays rates) {
        rateSelection.setDays(rates.getDays());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_rate, null);
        } else {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        rateList = (ListView) rootView.findViewById(R.id.frg_rate_listview);
        onceLayout = (RelativeLayout) rootView.findViewById(R.id.relative_rate_0);
        onceCheck = (ImageView) rootView.findViewById(R.id.alarm_rate_once);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        weekNames = SkinHelper.getStringArray("alarm_Rate_Weeks");
        titleView.setText(SkinHelper
                .lookupString("alarm_Rate"));
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setText(SkinHelper
                .lookupString("alarm_Done"));

        initPageView(rootView);
        // clear the search icon from the more button.
        moreButton.setBackground(null);

        // instantiation adapter
        rateItems.clear();
        // The list is cleared just before this loop, so a second view creation on the same
        // fragment does not append duplicate rows.
        for (int index = 0; index < weekNames.length; index++) {
            RateItem item = new RateItem();
            item.name = SkinHelper.lookupString(weekNames[index]);
            rateItems.add(item);
        }
        rateAdapter = new RateAdapter(getActivity());
        rateList.setAdapter(rateAdapter);
        rateAdapter.setRates(rateItems);

        // When the selection is marked once, no weekday row is ticked; otherwise the once mark is
        // hidden and the selected days are ticked.
        if (rateSelection.isOnce()) {
            onceCheck.setVisibility(View.VISIBLE);
        } else {
            onceCheck.setVisibility(View.GONE);
            // day 6 is shown in the first row, days 0..5 in the rows after it
            for (int index = 0; index < weekNames.length; index++) {
                // Days 0 to 5 map to rows 1 to 6: a selection holding day 2 ticks row 3, and day 6
                // ticks row 0.
                if (index < 6) {
                    boolean result = rateSelection.containsDay(Integer.valueOf(index));
                    if (result) {
                        int cnt = index + 1;
                        rateItems.get(cnt).checked = 1;
                    }
                } else {
                    boolean result = rateSelection.containsDay(Integer.valueOf(index));
                    if (result) {
                        rateItems.get(0).checked = 1;
                    }
                }
            }
        }

        rateAdapter.notifyDataSetChanged();
        headerView = (RelativeLayout) rootView.findViewById(R.id.vheader);
        lineContainer = (LinearLayout) rootView.findViewById(R.id.line_container);
        onceView = (TextView) rootView.findViewById(R.id.tv_once);
        onceView.setText(SkinHelper.lookupString("alarm_Once"));
        onceView.setTextColor(ThemeColors.contentTextColor);

    }

    @Override
    public void bindSlots() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        rateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RateItem rateItem = rateItems.get(position);
                // Rows 1 to 6 toggle days 0 to 5, so tapping row 3 adds or removes day 2; row 0
                // toggles day 6.
                if (position != 0) {
                    if (rateItem.checked == 0) {
                        rateItem.checked = 1;
                        rateSelection.addDay(Integer.valueOf(position - 1));
                    } else {
                        rateItem.checked = 0;
                        rateSelection.removeDay(Integer.valueOf(position - 1));
                    }
                } else {
                    if (rateItem.checked == 0) {
                        rateItem.checked = 1;
                        rateSelection.addDay(Integer.valueOf(6));
                    } else {
                        rateItem.checked = 0;
                        rateSelection.removeDay(Integer.valueOf(6));
                    }
                }

                rateAdapter.notifyDataSetChanged();

                // Once is set exactly when no day is left: unticking the last day brings back the
                // once mark, and ticking any day clears it.
                if (rateSelection.hasDays()) {
                    onceCheck.setVisibility(View.GONE);
                    rateSelection.setOnce(false);
                } else {
                    onceCheck.setVisibility(View.VISIBLE);
                    rateSelection.setOnce(true);
                }
            }
        });
        onceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With days selected, the tap unticks every row and removes days 0 up to the row
                // count minus one, which with seven rows covers days 0 to 6; with no days selected
                // the tap changes nothing.
                if (rateSelection.hasDays()) {
                    onceCheck.setVisibility(View.VISIBLE);
                    for (int index = 0; index < rateItems.size(); index++) {
                        RateItem rateItem = rateItems.get(index);
                        rateItem.checked = 0;
                        rateSelection.removeDay(Integer.valueOf(index));
                    }
                    rateAdapter.notifyDataSetChanged();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndClose();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndClose();
            }
        });

    }

    /**
     * The host activity must be AlarmSettingMainActivity, since it is cast to it; the chosen days
     * go into its alarm item, observers are told the alarm context changed, and the screen is
     * popped.
     */
    private void saveAndClose() {
        AlarmSettingMainActivity activity = (AlarmSettingMainActivity) getActivity();
        AlarmDays item = activity.getAlarmItem();
        item.setDays(rateSelection.getDays());

        AlbumInfoObservable.getInstance().alarmContextChanged(item);
        FragmentNavigator.goBack(activity);
    }

    @Override
    public void initUtils() {
        // Runs after initView, so onceCheck has already been found when its icon is set.
        applyOnceIcon();
    }

    private void applyOnceIcon() {
        // The accent color is used for both the checked and unchecked states, so the once check
        // has one color whatever its state.
        ColorStateList cl = SkinHelper.createCheckedColorList(ThemeColors.accentColor,
                ThemeColors.accentColor);
        Drawable d = WAApplication.instance.getResources().getDrawable(
                R.drawable.global_choice_an);

        d = SkinHelper.mutateDrawable(d);
        d = SkinHelper.tintDrawableWithList(d, cl);

        if (onceCheck != null && d != null) {
            onceCheck.setImageDrawable(d);
        }
    }

}
