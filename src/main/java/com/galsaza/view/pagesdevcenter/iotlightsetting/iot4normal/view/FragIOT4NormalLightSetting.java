/*
 * Shows a light's settings page as a four-row list: an on/off switch row and three rows that each
 * open another page (adjustment, lighting mode, scheduling). onCreateView finds the views and
 * builds the list, then wires the listeners, then applies theme colours. onResume registers for
 * bus events and sends a status query over the device's TCP client, and onPause unregisters. A
 * status event of type 1 sets the switch row's checked flag, and a user flip of the switch sends a
 * power command. Both paths redraw through the one items list that the fragment and the adapter
 * share.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zentalia.uart.net.TcpClient;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalCommands;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalStatus;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragIOT4NormalLightSetting extends FragTabBackBase {
    private View header;
    private TextView titleView;
    private Button backButton;
    private ListView listView;
    private SettingAdapter adapter;
    /**
     * The same list object is handed to the adapter, so a change to an item's checked flag here
     * shows on the next notifyDataSetChanged without rebuilding rows.
     */
    List<SettingItem> items;
    private DeviceItem device = null;
    /**
     * These four labels are row keys; onItemClick compares them with equals to pick which page to
     * open.
     */
    private final String labelLight = "Light";
    private final String labelLightAdjustment = "Light Adjustment";
    private final String labelLightingMode = "Lighting Mode";
    private final String labelTimeLightSwitch = "Time Light Switch";
    /**
     * Row type 0 draws a switch and type 1 draws a text row with an arrow; buildItems and getView
     * use the literal values.
     */
    private final int typeSwitch = 0;
    private final int typeAdjust = 1;

    /**
     * One list row. The type defaults to -1, which neither branch of getView draws.
     */
    class SettingItem {
        public int type = -1;
        public boolean checked = false;
        public String key = "";
        public String title = "";
        public String subtitle = "";
        public String description = "";
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated and then kept in the
     * row's tag for reuse.
     */
    class ViewHolder {
        private LinearLayout lineContent;
        public TextView titleText;
        public TextView contentText;
        public ImageView moreIcon;
        public RelativeLayout rootLayout;
        public TextView descText;
        public Switch switchView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in cview and reused when the view is created again, but
        // initView and the steps after it still run each time.
        if (null == cview) {
            cview = inflater.inflate(R.layout.frag_iot4normal_light_setting, null);
        }

        // Order matters: bindSlots attaches listeners only to the fields initView has set, and
        // initUtils colours those same views.
        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means status events arrive only while the
        // page is resumed. The query is sent after registering so that the reply can be received.
        EventBus.getDefault().register(this);
        syncLightState();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        // The device comes from the app-wide tempDevice the first time only, and later calls keep
        // it.
        if (device == null) {
            device = WAApplication.instance.tempDevice;
        }

        header = cview.findViewById(R.id.vheader);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        listView = (ListView) cview.findViewById(R.id.list);

        initPageView(cview);

        // A new adapter is made on every initView call; bindSlots then gives this adapter its
        // switch listener.
        adapter = new SettingAdapter(getActivity());
        adapter.setItems(buildItems());
        listView.setAdapter(adapter);

        String title = SkinHelper.lookupString("iot_Light_Settings");
        titleView.setText(title);
    }

    /**
     * Reuses one list and clears it first, so repeated calls never duplicate rows. It yields four
     * rows in a fixed order: switch, adjustment, mode, schedule. The switch row stays unchecked
     * until a status event arrives.
     */
    private List<SettingItem> buildItems() {
        if (items == null) {
            items = new ArrayList<>();
        }

        items.clear();

        SettingItem itemLight = new SettingItem();
        itemLight.type = 0;
        itemLight.key = labelLight;
        itemLight.title = SkinHelper.lookupString("iot_Light_On_Off");
        items.add(itemLight);

        SettingItem itemAdjust = new SettingItem();
        itemAdjust.type = 1;
        itemAdjust.key = labelLightAdjustment;
        itemAdjust.title = SkinHelper.lookupString("iot_Adjustment");
        // A description line appears only when it is non-blank. The Lighting Mode row sets none,
        // so its description view stays hidden.
        itemAdjust.description = SkinHelper.lookupString("iot_Adjust_the_color_and_brightness_of_your_light");
        items.add(itemAdjust);

        SettingItem itemMode = new SettingItem();
        itemMode.type = 1;
        itemMode.key = labelLightingMode;
        itemMode.title = SkinHelper.lookupString("iot_Lighting_Mode");
        items.add(itemMode);

        SettingItem itemTime = new SettingItem();
        itemTime.type = 1;
        itemTime.key = labelTimeLightSwitch;
        itemTime.title = SkinHelper.lookupString("iot_Scheduling");
        itemTime.description = SkinHelper.lookupString("iot_Set_a_schedule_for_your_light_to_turn_on_off_during_the_day");
        items.add(itemTime);

        return items;
    }

    @Override
    public void bindSlots() {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button finishes the whole activity rather than popping this
                    // fragment.
                    getActivity().finish();
                }
            });
        }
        if (adapter != null) {
            adapter.setOnSwitchChangeListener(new SwitchChangeListener() {
                @Override
                public void onSwitchChanged(boolean isChecked, SettingItem item) {
                    // getView calls this listener only for a user press. It flips the stored flag,
                    // posts message 1 so the list is redrawn, then sends a power command with the
                    // switch's reported state.
                    item.checked = !item.checked;
                    handler.sendEmptyMessage(1);

                    sendLightSwitch(isChecked);
                }
            });
        }

        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Rows with a blank key are ignored. Otherwise the key picks the page to push
                    // into activity_container; the switch row's own tap opens nothing.
                    if (!StringUtils.isBlank(adapter.getItemAt(i).key)) {
                        String key = adapter.getItemAt(i).key;
                        if (key.equals(labelLight)) {
                            // The switch row opens no page
                        } else if (key.equals(labelLightAdjustment)) {
                            FragIOT4NormalLightingAdjust fragment = new FragIOT4NormalLightingAdjust();
                            FragmentNavigator.addFragment(getActivity(), R.id.activity_container, fragment, true);
                        } else if (key.equals(labelLightingMode)) {
                            FragIOT4NormalSituationalMode fragment = new FragIOT4NormalSituationalMode();
                            FragmentNavigator.addFragment(getActivity(), R.id.activity_container, fragment, true);
                        } else if (key.equals(labelTimeLightSwitch)) {
                            FragIOT4NormalTimeLightSwitch fragment = new FragIOT4NormalTimeLightSwitch();
                            FragmentNavigator.addFragment(getActivity(), R.id.activity_container, fragment, true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void initUtils() {
        applyTheme();
    }

    /**
     * The query is sent only when the device, its DlnaService and its TCP client all exist;
     * otherwise nothing is sent and the switch keeps its shown state.
     */
    private void syncLightState() {
        if (device != null) {
            DlnaService dlnaService = DlnaServiceManager.getInstance().getService(device.uuid);
            if (dlnaService != null) {
                TcpClient tcpClient = dlnaService.getTcpClient();
                if (tcpClient != null) {
                    String command = IOT4NormalCommands.buildGetStatusCommand();
                    tcpClient.send(command);
                }
            }
        }
    }

    /**
     * Uses the same null chain as syncLightState, but sends a power command built from the
     * requested state.
     */
    private void sendLightSwitch(boolean checked) {
        if (device != null) {
            DlnaService dlnaService = DlnaServiceManager.getInstance().getService(device.uuid);
            if (dlnaService != null) {
                TcpClient tcpClient = dlnaService.getTcpClient();
                if (tcpClient != null) {
                    String content = IOT4NormalCommands.buildPowerCommand(checked);
                    tcpClient.send(content);
                }
            }
        }
    }

    private void applyTheme() {
        applyThemeViews();
    }

    private void applyThemeViews() {
        if (header != null) {
            header.setBackgroundColor(ThemeColors.headerBackground);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.headerTextColor);
        }
        if (cview != null) {
            cview.setBackgroundColor(ThemeColors.pageBackground);
        }
        Drawable backIcon = WAApplication.instance.getResources().getDrawable(
                R.drawable.select_icon_menu_back);
        backIcon = SkinHelper.mutateDrawable(backIcon);
        ColorStateList tintList = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.secondaryColor);
        Drawable tintedIcon = SkinHelper.tintDrawableWithList(backIcon, tintList);
        // The tinted icon is applied only when tinting returned a drawable and the back button was
        // found.
        if (tintedIcon != null && backButton != null) {
            backButton.setBackground(tintedIcon);
        }
    }

    class SettingAdapter extends BaseAdapter {
        private SwitchChangeListener switchListener;
        private Context context;
        private List<SettingItem> items = new ArrayList<>();
        /**
         * One holder field serves every row; each getView call sets it again before using it.
         */
        private ViewHolder holder;

        public SettingAdapter(Context ctx) {
            this.context = ctx;
        }

        public void setItems(List<SettingItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Uses List.get, so a position outside 0..count-1 throws IndexOutOfBoundsException.
         */
        public SettingItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled row keeps its holder in the tag, so lookups happen only when a row is
            // first inflated.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.frag_iot_light_setting_list_item, null);
                holder = new ViewHolder();
                holder.titleText = (TextView) view.findViewById(R.id.vName);
                holder.contentText = (TextView) view.findViewById(R.id.vContent);
                holder.moreIcon = (ImageView) view.findViewById(R.id.vMore);
                holder.switchView = (Switch) view.findViewById(R.id.onOff);
                holder.rootLayout = (RelativeLayout) view;
                holder.lineContent = (LinearLayout) view.findViewById(R.id.line_content);
                holder.descText = (TextView) view.findViewById(R.id.tv_desc1);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final SettingItem item = items.get(position);

            if (item.type == 0) {
                holder.titleText.setText(item.title);

                holder.lineContent.setVisibility(View.VISIBLE);
                holder.switchView.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.GONE);
                holder.descText.setVisibility(View.GONE);

                int onColor = ThemeColors.accentColor;
                int offColor = ThemeColors.secondaryColor;
                Drawable trackDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "global_switch_track");
                // Both colours follow the checked state. When checked, thumb and track are both
                // accentColor; when unchecked, both are secondaryColor.
                int thumbColor = offColor;
                int trackColor = onColor;
                if (item.checked) {
                    thumbColor = onColor;
                } else {
                    trackColor = offColor;
                }
                ColorStateList stateList = SkinHelper.createCheckedColorList(trackColor, thumbColor);
                if (stateList != null) {
                    trackDrawable = SkinHelper.tintDrawableWithList(trackDrawable, stateList);
                }
                if (trackDrawable != null) {
                    holder.switchView.setTrackDrawable(trackDrawable);
                }
                // The switch is set before this pass's listener is attached. Any listener left
                // from an earlier bind ignores the change because of the isPressed check.
                holder.switchView.setChecked(item.checked);

                holder.titleText.setTextColor(ThemeColors.contentTextColor);
                holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SkinHelper.getDimension(WAApplication.instance, 0, "font_16"));

                // This is always true here, because the switch was just made visible. So every
                // bind replaces the listener with one bound to this row's item.
                if (holder.switchView.getVisibility() == View.VISIBLE) {
                    holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // isPressed filters out programmatic setChecked calls, so redraws and
                            // status events never send a power command.
                            if (buttonView.isPressed() && switchListener != null) {
                                switchListener.onSwitchChanged(isChecked, item);
                            }
                        }
                    });
                }
            } else if (item.type == 1) {
                // The subtitle is empty for every row buildItems makes, so contentText is shown
                // blank.
                holder.titleText.setText(item.title);
                holder.contentText.setText(item.subtitle);

                holder.lineContent.setVisibility(View.VISIBLE);
                holder.switchView.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.moreIcon.setVisibility(View.VISIBLE);

                if (!StringUtils.isBlank(item.description)) {
                    holder.descText.setVisibility(View.VISIBLE);
                    holder.descText.setText(item.description);
                } else {
                    holder.descText.setVisibility(View.GONE);
                }

                holder.descText.setTextColor(ThemeColors.contentTextColor);
                holder.titleText.setTextColor(ThemeColors.contentTextColor);
                holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SkinHelper.getDimension(WAApplication.instance, 0, "font_16"));
            }
            return view;
        }

        public void setOnSwitchChangeListener(SwitchChangeListener listener) {
            this.switchListener = listener;
        }
    }

    interface SwitchChangeListener {
        void onSwitchChanged(boolean isChecked, SettingItem item);
    }

    /**
     * Message 1 hands the same items list back to the adapter and redraws it; the switch listener
     * posts it after flipping a flag.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Delivered on the main thread so the list can be touched directly. It is ignored when the
     * list is null or empty, or when the type is not 1. For type 1, the first type-0 row takes the
     * power state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(IOT4NormalStatus event) {
        if (items != null && items.size() != 0) {
            if (event.getMessageType() == 1) {
                for (int i = 0; i < items.size(); i++) {
                    SettingItem item = items.get(i);
                    if (item.type == 0) {
                        item.checked = event.getPowerOn();
                        break;
                    }
                }

                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
