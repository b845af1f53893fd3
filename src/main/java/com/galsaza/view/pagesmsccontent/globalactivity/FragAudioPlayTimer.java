/*
 * Lets the user set a device sleep timer from fixed minute options and shows a live countdown of
 * the time left. onActivityCreated asks the device for the current timer, and a non-zero value
 * starts a TimerCountdown. Tapping a row sends the chosen length in seconds, and the footer Cancel
 * row sends -1 minutes. After a successful request, the header countdown and footer rows are shown
 * or hidden. Each tick is formatted as HH:MM:SS and posted to the header text, and onDestroy
 * cancels any running countdown.
 */
package com.galsaza.view.pagesmsccontent.globalactivity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.command.DeviceCommands;
import com.galsaza.adapter.timer.TimerListAdapter;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpResponse;

import java.util.ArrayList;
import java.util.List;

public class FragAudioPlayTimer extends FragGlobalBackBase {
    private View rootView = null;

    private ListView listView = null;
    private Button backButton = null;
    private TextView titleText = null;

    /**
     * Labels shown in the list; their order matches the adapter positions used by the click
     * handler.
     */
    private List<String> timerOptions = new ArrayList<String>();

    private TimerListAdapter adapter = null;
    private LinearLayout headerLayout = null;
    private LinearLayout headerInnerLayout = null;
    private LinearLayout footerLayout = null;
    private LinearLayout footerInnerLayout = null;
    private TextView headerText = null;

    /**
     * Last remaining time, in seconds, read from the device's info response.
     */
    private int remainingSeconds = 0;
    private TimerCountdown countDownTimer = null;
    private Handler handler = new Handler();
    private TextView closeText;
    /**
     * Last list position handled by the click listener; -1 means nothing has been chosen yet.
     */
    private int precious = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the cached view and detaches it from any old parent, as Android allows only one
        // parent per view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_timer_onoff,
                    null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }

        initViews();
        bindListeners();
        onPostInit();
        return rootView;
    }

    public void initViews() {
        // Each label is a number followed by a localized unit. The click handler strips the unit
        // before parsing the number back with parseInt.
        timerOptions.add("10" + SkinHelper.lookupString("devicelist_Min"));
        timerOptions.add("20" + SkinHelper.lookupString("devicelist_Min"));
        timerOptions.add("30" + SkinHelper.lookupString("devicelist_Min"));
        timerOptions.add("60" + SkinHelper.lookupString("devicelist_Min"));
        timerOptions.add("90" + SkinHelper.lookupString("devicelist_Min"));
        timerOptions.add("120" + SkinHelper.lookupString("devicelist_Min"));

        listView = (ListView) rootView.findViewById(R.id.vlist);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        titleText.setText(SkinHelper.lookupString("audioplay_timer_001"));

        // Header and footer are built in code; the outer layouts stay in the list so positions
        // never move, while the inner layouts are shown or hidden.
        headerLayout = new LinearLayout(getActivity());
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setClickable(false);

        headerInnerLayout = new LinearLayout(getActivity());
        headerInnerLayout.setOrientation(LinearLayout.VERTICAL);
        headerInnerLayout.setClickable(false);

        headerText = new TextView(getActivity());
        headerText.setText("");
        headerText.setPadding(15, 15, 15, 15);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(0xffffffff);
        headerText.setBackgroundColor(Color.TRANSPARENT);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20));
        headerText.setClickable(false);
        headerInnerLayout.addView(headerText);

        headerLayout.addView(headerInnerLayout);

        adapter = new TimerListAdapter(getActivity());

        adapter.setData(timerOptions);

        // The header and footer are added before setAdapter, which older Android versions require.
        listView.addHeaderView(headerLayout);
        // Hidden until a timer is known to be running.
        headerInnerLayout.setVisibility(View.GONE);

        footerLayout = new LinearLayout(getActivity());
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout.setClickable(false);

        footerInnerLayout = new LinearLayout(getActivity());
        footerInnerLayout.setOrientation(LinearLayout.VERTICAL);
        footerInnerLayout.setClickable(false);

        closeText = new TextView(getActivity());
        closeText.setText(SkinHelper.lookupString("content_Cancel"));
        closeText.setPadding(15, 15, 15, 15);
        closeText.setGravity(Gravity.CENTER);
        closeText.setTextColor(0xffffffff);
        closeText.setBackgroundColor(Color.TRANSPARENT);
        closeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20));
        closeText.setClickable(false);
        footerInnerLayout.addView(closeText);
        footerLayout.addView(footerInnerLayout);

        listView.addFooterView(footerLayout);
        // The Cancel row stays hidden until a timer is running.
        footerInnerLayout.setVisibility(View.GONE);

        listView.setAdapter(adapter);
    }

    public void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v,
                                    int position, long arg3) {

                // Taps on the countdown header do nothing.
                if (v == headerInnerLayout || v == headerLayout) {
                    return;
                }
                // Subtracts one for the header view, so the first minute option, at list position
                // 1, becomes index 0 in timerOptions.
                position -= 1; // because of the header
                // A second tap on the same row is ignored; for example, tapping "30" twice sends
                // only one request.
                if (precious != position) {
                    precious = position;
                } else {
                    return;
                }
                headerText.setText("");
                // With six options, the footer sits at list position 7, which is 6 after the
                // header adjustment; it cancels the timer instead of indexing timerOptions.
                if (v == footerInnerLayout || v == footerLayout) { // closing
                    setTimer(-1);
                    adapter.setSelectedIndex(-1);
                    adapter.notifyDataSetChanged();
                    return;
                }

                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
                String timerString = timerOptions.get(position);
                // Removes the localized unit suffix by its length and parses what is left; for
                // example, "30" plus the unit gives 30.
                int minute = Integer.parseInt(timerString.substring(0,
                        timerString.length() - SkinHelper.lookupString("devicelist_Min").length()).trim());

                setTimer(minute);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().finishActivity(getActivity());
            }
        });
    }

    /**
     * Shows a loading dialog, sends the mode command built from the length in seconds, and updates
     * the header, footer and countdown only after the device replies.
     */
    private void setTimer(final int minute) {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("content_Please_wait"));

        // For example, 30 minutes gives 1800 seconds, and the cancel value -1 gives -60.
        final int totalSeconds = minute * 60;

        DeviceItem device = WAApplication.instance.selectedDevice;
        HttpClient client = HttpClient.getClient(device);
        String cmd = DeviceCommands.buildModeCommand(device, totalSeconds);

        client.get(cmd, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                WAApplication.instance.showLoading(getActivity(), false, null);

                if (minute == -1) { // closing the timer
                    headerInnerLayout.setVisibility(View.GONE);
                    footerInnerLayout.setVisibility(View.GONE);
                } else {
                    headerInnerLayout.setVisibility(View.VISIBLE);
                    footerInnerLayout.setVisibility(View.VISIBLE);

                    // Any running countdown is stopped first, so two timers never write to the
                    // header at once.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }

                    if (countDownTimer == null) { // start countdown
                        // For example, 1800 seconds becomes an 1,800,000 ms countdown with one
                        // tick per second.
                        countDownTimer = new TimerCountdown(totalSeconds * 1000, 1000);
                    }

                    countDownTimer.start();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("alarm_Fail"));
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // check the timer
        loadCurrentTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Queries the device for the running timer; the response body is expected to hold the
     * remaining seconds as plain text.
     */
    private void loadCurrentTimer() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("content_Please_wait"));

        DeviceItem device = WAApplication.instance.selectedDevice;
        HttpClient client = HttpClient.getClient(device);
        String cmd = DeviceCommands.buildInfoCommand(device);

        client.get(cmd, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);

                // A null result is sent to onFailure, which hides the loading dialog.
                if (object == null) {
                    onFailure(new Exception("error"));
                    return;
                }

                HttpResponse httpResponse = (HttpResponse) object;
                if (httpResponse == null) {
                    onFailure(new Exception("error"));
                } else {
                    WAApplication.instance.showLoading(getActivity(), false, null);

                    // For example, a body of "1800" shows the header and counts down from 30
                    // minutes, while "", "0" or a null body hides both rows.
                    if (httpResponse.body != null && httpResponse.body.trim().length() > 0 && !httpResponse.body.trim().equals("0")) {
                        headerInnerLayout.setVisibility(View.VISIBLE);
                        footerInnerLayout.setVisibility(View.VISIBLE);

                        // parseInt is given the trimmed body; a non-numeric body hides the timer.
                        try {
                            remainingSeconds = Integer.parseInt(httpResponse.body.trim());
                        } catch (NumberFormatException e) {
                            headerInnerLayout.setVisibility(View.GONE);
                            footerInnerLayout.setVisibility(View.GONE);
                            return;
                        }

                        // remainingSeconds times 1000 gives the length in milliseconds.
                        countDownTimer = new TimerCountdown(remainingSeconds * 1000, 1000);
                        countDownTimer.start(); // countdown
                    } else {
                        headerInnerLayout.setVisibility(View.GONE);
                        footerInnerLayout.setVisibility(View.GONE);
                        headerText.setText("");
                    }
                }
            }

            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * Ticks once per interval and shows the remaining whole seconds in the header.
     */
    class TimerCountdown extends CountDownTimer {

        public TimerCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Does nothing at the end, so the header keeps its last tick value.
         */
        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down; for example, 1,799,400 ms shows as 1799 seconds.
            int seconds = (int) (millisUntilFinished / 1000);
            updateCountdownText(seconds);
        }
    }

    /**
     * Formats on the calling thread and posts only the setText to the handler.
     */
    private void updateCountdownText(int seconds) {
        if (null != handler) {
            final String timeText = formatTime(seconds);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    headerText.setText(timeText);
                }
            });
        }
    }

    /**
     * Formats seconds as HH:MM:SS; for example, 3725 gives second 5, minute 62, then hour 1 and
     * minute 2, so "01:02:05", while 125 gives "00:02:05".
     */
    private String formatTime(long time) {
        String timeStr = null;
        long hour = 0;
        long minute = 0;
        long second = 0;

        second = time % 60;
        minute = time / 60;
        // Minutes roll into hours only from 60 upward; below that the hour stays 0.
        if (minute >= 60) {
            hour = minute / 60;
            minute %= 60;
        }

        if (hour <= 0) {
            timeStr = "00:" + (minute < 10 ? "0" : "") + minute + ":"
                    + (second < 10 ? "0" : "") + second;
        } else {
            timeStr = (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute + ":"
                    + (second < 10 ? "0" : "") + second;
        }

        return timeStr;
    }

    public void onPostInit() {
    }
}
