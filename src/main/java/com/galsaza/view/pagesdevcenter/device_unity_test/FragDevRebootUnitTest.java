/*
 * Runs a repeating reboot timing test against one device and shows each run's duration along with
 * the max, min, average and count. The start button sends a request through DeviceCommands. A 100
 * ms handler tick then counts elapsed time while the device is removed from the UPnP registry and
 * from DeviceRegistry. When an EventBus online event matches the stored uuid, the tick stops and
 * the run is logged and added to the statistics. Five seconds later the next run starts by IP, and
 * this loop continues until onDestroy stops the tick and clears pending handler work.
 */
package com.galsaza.view.pagesdevcenter.device_unity_test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.action.DeviceCommands;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragSpeakerBase;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.teleal.cling.model.types.UDN;

public class FragDevRebootUnitTest extends FragSpeakerBase {
    private DeviceItem device;
    Button backButton;
    TextView titleView;
    RecyclerView recyclerView;
    private View rootView3 = null;
    RebootLogAdapter adapter = null;
    TextView maxView;
    TextView minView;
    TextView averageView;
    TextView countView;
    TextView currentView;
    Button startButton;
    /**
     * Holds one entry per completed run, in seconds; its size drives both the count label and the
     * average.
     */
    private List<Float> samples = new ArrayList<Float>();
    /**
     * Message code 6 is the tick; tickTimer re-posts it, forming a chain that lasts while running
     * is true.
     */
    Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 6:
                    tickTimer();
                    break;
                default:
                    break;

            }
        }

    };

    /**
     * Only the uuid is kept: startReboot removes devices by it and handleOnline matches against
     * it. The start button does nothing until this is called.
     */
    public void setDevice(DeviceItem device) {
        this.device = device;
        uuid = this.device.uuid;
    }

    private String uuid = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView3 == null) {
            rootView3 = inflater.inflate(R.layout.frag_dev_reboot_test, null);
            initViews();
            initListeners();
            applyTheme();
        }
        return rootView3;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void initViews() {
        maxView = (TextView) rootView3.findViewById(R.id.tv_max_lable);
        minView = (TextView) rootView3.findViewById(R.id.tv_min_lable);
        averageView = (TextView) rootView3.findViewById(R.id.tv_average_lable);
        countView = (TextView) rootView3.findViewById(R.id.tv_count_lable);
        startButton = (Button) rootView3.findViewById(R.id.btn_start);
        currentView = (TextView) rootView3.findViewById(R.id.tv_current_lable);
        // The count starts at 0 and incrementCount raises it at the start of each run.
        countView.setText("0");
        recyclerView = (RecyclerView) rootView3.findViewById(R.id.recycle_view);
        backButton = (Button) rootView3.findViewById(R.id.vback);
        titleView = (TextView) rootView3.findViewById(R.id.vtitle);
        titleView.setText("重启测试用例");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RebootLogAdapter(getActivity());
        recyclerView.setAdapter(adapter);

    }

    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    getActivity().finish();
                }
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled here and not re-enabled in this class, so every later run
                // is started by rebootByIp.
                if (device != null) {
                    startButton.setEnabled(false);
                    incrementCount();
                    startReboot(device);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        // removeCallbacksAndMessages(null) drops queued ticks as well as a pending rebootByIp
        // runnable. Clearing running stops a tick that is already being handled from posting
        // again.
        handler3.removeCallbacksAndMessages(null);
    }

    public void applyTheme() {
        rootView3.setBackgroundColor(config.ThemeColors.backgroundColor);
    }

    /**
     * The shown max is replaced when the label reads zero or less or when value is larger; a blank
     * label is left unchanged. The label is parsed back with Float.parseFloat, so it must hold a
     * plain number.
     */
    private void updateMax(float value) {
        if (maxView != null) {
            String sval = maxView.getText().toString();
            if (!StringUtils.isBlank(sval)) {
                float current = Float.parseFloat(sval);
                if (current <= 0 || value > current) {
                    sval = String.format("%.1f", value);
                    maxView.setText("" + sval);
                }
            }
        }
    }

    /**
     * Mirrors updateMax: a label of zero or less is treated as unset and replaced.
     */
    private void updateMin(float value) {
        if (minView != null) {
            String sval = minView.getText().toString();
            if (!StringUtils.isBlank(sval)) {
                float current = Float.parseFloat(sval);
                if (current <= 0 || value < current) {
                    sval = String.format("%.1f", value);
                    minView.setText("" + sval);
                }
            }
        }
    }

    /**
     * Shows the number of the run being started, which is one more than the completed samples;
     * with two samples recorded the label becomes 3, and with none it becomes 1.
     */
    private void incrementCount() {
        if (countView != null) {
            if (samples != null && samples.size() > 0) {
                int size = samples.size();
                size++;
                countView.setText("" + size);
            } else {
                countView.setText("1");
            }
        }
    }

    /**
     * Appends value and recomputes the mean over all samples to one decimal. For runs of 12.3 and
     * 8.1 s, the sum 20.4 divided by 2 shows as 10.2.
     */
    private void updateAverage(float value) {
        if (averageView != null) {
            if (samples == null || samples.size() <= 0) {
                averageView.setText("" + value);
            }
            samples.add(Float.valueOf(value));
            float sum = 0;
            int size = samples.size();
            float aver = 0;
            for (int i = 0; i < size; i++) {
                float v = samples.get(i);
                sum += v;
            }
            aver = sum / size;

            averageView.setText("" + String.format("%.1f", aver));
        }

    }

    /**
     * elapsed is in seconds and running gates the tick chain; both are set in startReboot's
     * callbacks, and running is cleared by handleOnline and onDestroy.
     */
    float elapsed = 0;
    boolean running = false;

    // Counts the elapsed reboot time in 0.1 s steps while running.
    private void tickTimer() {
        if (running) {
            // elapsed grows by 0.1 per handled tick instead of being read from the clock, so it
            // counts ticks, and small float drift is hidden by the one-decimal format.
            elapsed += 0.1;
            currentView.setText("" + String.format("%.1f", elapsed));
            handler3.sendEmptyMessageDelayed(6, 100);
        }
    }

    private void updateStats(float value) {
        updateMax(value);
        updateMin(value);
        updateAverage(value);
    }

    /**
     * Both callbacks do the same thing, so timing starts whether or not the request succeeds.
     * Removal uses the fragment's uuid rather than the item's, so an item carrying only an IP, as
     * rebootByIp passes, still removes the tested device.
     */
    private void startReboot(DeviceItem item) {

        DeviceCommands.sendPlainRequest(item, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                elapsed = 0;
                running = true;
                tickTimer();
                rebootPending = true;
                UDN udn = new UDN(uuid);
                WAApplication.instance.upnpService.getRegistry().removeDevice(udn);
                DeviceRegistry.getInstance().removeAndUnregister(uuid);
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                elapsed = 0;
                running = true;
                tickTimer();
                rebootPending = true;
                UDN udn = new UDN(uuid);
                WAApplication.instance.upnpService.getRegistry().removeDevice(udn);
                DeviceRegistry.getInstance().removeAndUnregister(uuid);
            }
        });
    }

    /**
     * Waits 5000 ms after a matched online event, then counts the new run and starts it with a
     * fresh DeviceItem whose only field set is the IP.
     */
    private void rebootByIp(String ip) {
        handler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                incrementCount();
                DeviceItem device = new DeviceItem();
                device.IP = ip;
                startReboot(device);
            }
        }, 5000);

    }

    /**
     * Removes "uuid:" and dashes. If the input has no "uuid:" prefix, only the dashes are
     * removed.
     */
    private String stripUuid(String uuid) {
        // For example, 'uuid:AB-CD' becomes 'ABCD'.
        String muuid = "";
        if (StringUtils.isBlank(uuid)) {
            muuid = "";
        } else {
            muuid = uuid.replaceAll("uuid:", "");
            if (muuid.contains("-")) {
                muuid = muuid.replaceAll("-", "");
            }
        }
        return muuid;
    }

    public static boolean rebootPending = true;

    /**
     * Matching is loose: after stripping, either id may contain the other, ignoring case. So
     * 'uuid:AB-CD' matches an online 'abcd' and also any longer id that contains it. A
     * non-matching event leaves the timer running.
     */
    private void handleOnline(String uuid, String ip) {
        String target = stripUuid(this.uuid);
        String online = stripUuid(uuid);
        boolean same = (target.toLowerCase().contains(online.toLowerCase())
                || online.toLowerCase().contains(target.toLowerCase()));

        if (!same) {
            rebootPending = true;
        } else {
            running = false;
            long time = System.currentTimeMillis();
            date.setTime(time);
            // The three '#' parts fill RebootLogAdapter's three views: the event with its IP, the
            // time, and the duration.
            String content = "设备上线: " + ip + "#当前时间：" + dateFormat.format(date) + "#本次上线共用:" + String.format("%.1f", elapsed) + " s";
            adapter.addLog(content);
            recyclerView.scrollToPosition(0);
            // The statistics record elapsed as it stood when running was cleared.
            updateStats(elapsed);
            rebootByIp(ip);
        }
    }

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    Date date = new Date();

    /**
     * IP extraction matches the on/off test: the text after 'Descriptor' plus one character is
     * reduced to a URL host, and on exception ip stays null or keeps the raw substring. Only
     * status 4 is acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventRebootMessage msg) {
        if (msg != null) {
            String ip = null;
            try {
                ip = msg.getIP();
                if (ip.contains("Descriptor")) {
                    ip = ip.substring(ip.indexOf("Descriptor") + "Descriptor".length() + 1);
                    URL ipUrl = new URL(ip);
                    ip = ipUrl.getHost();
                }
            } catch (Exception ett) {
                ett.printStackTrace();
            }
            if (msg.getStatus() == 4) {
                handleOnline(msg.getUpnp_uuid(), ip);
            } else if (msg.getStatus() == 5) {
                // offline events are ignored here
            }
        }
    }
}
