/*
 * Shows a live log of one device's online and offline events as they arrive on the EventBus.
 * setDevice must run first, because it stores the uuid that incoming events are matched against.
 * onCreateView builds the view once and caches it. onResume subscribes and onPause unsubscribes,
 * so events are handled only while the fragment is resumed. Each matching event becomes a
 * timestamped line added to the top of an OnOffLogAdapter list.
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
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragSpeakerBase;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragDevOnOffUnitTest extends FragSpeakerBase {
    private DeviceItem device;
    Button backButton;
    TextView titleView;
    RecyclerView recyclerView;
    private View rootView2 = null;
    OnOffLogAdapter adapter = null;
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }

    };

    /**
     * Copies the uuid and IP out of the item, so a null device throws here. logOnline and
     * logOffline compare incoming events against this uuid.
     */
    public void setDevice(DeviceItem device) {
        this.device = device;
        uuid = this.device.uuid;
        ip = this.device.IP;
    }

    private String uuid = "";
    private String ip = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in rootView2, so later calls return the same view without
        // initializing it again. initViews must run before initListeners, because initListeners
        // uses backButton.
        if (rootView2 == null) {
            rootView2 = inflater.inflate(R.layout.frag_dev_on_off_line_test, null);
            initViews();
            initListeners();
            applyTheme();
        }
        return rootView2;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration is paired with the unregister in onPause. EventBus throws if the same
        // subscriber registers twice without unregistering.
        EventBus.getDefault().register(this);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void initViews() {
        recyclerView = (RecyclerView) rootView2.findViewById(R.id.recycle_view);
        backButton = (Button) rootView2.findViewById(R.id.vback);
        titleView = (TextView) rootView2.findViewById(R.id.vtitle);
        titleView.setText("设备上线下线统计");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new OnOffLogAdapter(getActivity());
        recyclerView.setAdapter(adapter);

    }

    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // The keep-screen-on flag set in onResume is cleared only here, before the
                    // activity finishes.
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void applyTheme() {
        rootView2.setBackgroundColor(config.ThemeColors.backgroundColor);
    }

    /**
     * Both uuids go through DeviceRegistry.normalizeUuid before isSameUuid, and events for other
     * devices are dropped. The parameter uuid shadows the field, which holds the target. New lines
     * go to position 0, and scrolling to 0 keeps the newest line in view.
     */
    private void logOnline(String uuid, String ip) {
        String targetUuid = DeviceRegistry.getInstance().normalizeUuid(this.uuid);
        String onlineUuid = DeviceRegistry.getInstance().normalizeUuid(uuid);
        if (DeviceRegistry.getInstance().isSameUuid(targetUuid, onlineUuid)) {
            long time = System.currentTimeMillis();
            date.setTime(time);
            // The '#' splits the line into the two parts that OnOffLogAdapter shows in separate
            // views: the event with its IP, then the time.
            String content = "设备上线-> " + ip + "#当前时间：" + dateFormat.format(date);
            adapter.addLog(content);
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Shared with logOffline, as is date, which is reset to the current time before each format.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private void logOffline(String uuid, String ip) {
        String targetUuid = DeviceRegistry.getInstance().normalizeUuid(this.uuid);
        String onlineUuid = DeviceRegistry.getInstance().normalizeUuid(uuid);
        if (DeviceRegistry.getInstance().isSameUuid(targetUuid, onlineUuid)) {
            long time = System.currentTimeMillis();
            date.setTime(time);
            String content = "设备掉线-> " + ip + "#当前时间：" + dateFormat.format(date);
            adapter.addLog(content);
            recyclerView.scrollToPosition(0);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventDevOnlineMessage msg) {
        if (msg != null) {
            String ip = null;
            try {
                ip = msg.getDevIP();
                // When the IP text holds a descriptor reference, the text after 'Descriptor' plus
                // one more character is parsed as a URL and only its host is kept. On any
                // exception the stack trace is printed and ip stays null or holds the unparsed
                // substring.
                if (ip.contains("Descriptor")) {
                    ip = ip.substring(ip.indexOf("Descriptor") + "Descriptor".length() + 1);
                    URL ipUrl = new URL(ip);
                    ip = ipUrl.getHost();
                }
            } catch (Exception ett) {
                ett.printStackTrace();
            }
            // Status 4 goes to logOnline and 5 goes to logOffline; any other status is ignored.
            if (msg.getStatus() == 4) {
                logOnline(msg.getUuid(), ip);
            } else if (msg.getStatus() == 5) {
                logOffline(msg.getUuid(), ip);
            }
        }
    }

    Date date = new Date();
}
