/*
 * Shows a three-column grid of six menu entries and, when one is tapped, opens the matching SDK
 * web page in a panel that takes the grid's place. On view creation it shows a timed loading
 * indicator and loads the selected device's profile. It then either connects the device object the
 * selection already carries, or starts LAN discovery and connects the first discovered device
 * whose client id matches. SessionState holds the current device, which connection, web pages and
 * view teardown all read. The webShowing flag and the static RUDY_ViewPagerCompat.bScrollLeftRight
 * switch are kept in step across back presses and lifecycle callbacks, so the switch is false only
 * while a web page is visible.
 */
package com.galsaza.view.pagesmsccontent.baiduwithxiaodu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkLanDiscoveryListener;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.out.WebType;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.web.ui.WebViewFragment;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.AlexaConfig;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.profile.ProfileFetcher;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.session.SessionState;

import java.util.ArrayList;
import java.util.List;

public class FragAdditionFunctionWithXiaodu extends FragTabBackBase {
    private final String logTag = "FragAdditionFunctionWithXiaodu ";
    private View rootView;
    private TextView titleView;
    private RelativeLayout buttonLayout;
    private Button backButton;
    private RecyclerView recyclerView;
    private RelativeLayout webLayout;
    /**
     * Client id a discovered device must report to be accepted; it is filled from the loaded
     * profile just before discovery starts.
     */
    private String deviceClientId = "";
    private ItemClickListener itemClickListener;
    private IDuerlinkLanDiscoveryListener discoveryListener = new IDuerlinkLanDiscoveryListener() {
        @Override
        public void onDiscovery(DuerDevice device) {
            // Null reports and devices with any other client id are ignored, so discovery keeps
            // running until the expected device appears.
            if (device != null && deviceClientId.equals(device.getClientId())) {
                AppLog.AppLogger.logInfo("XIAODUZHIJIA_LINK", logTag + " mDiscoveryListener onDiscovery, Current DuerDevice:" + device);
                SessionState.getInstance().setCurrentDevice(device);
                // 发现设备后立即尝试连接设备
                connectDevice(SessionState.getInstance().getCurrentDevice());
                // Discovery stops after the first match so the matched device is not set and
                // connected again by later reports.
                discoveryManager.stopLanDiscovery();
            }
        }

        @Override
        public void onDiscoveryComplete(List<DuerDevice> deviceList) {

        }

        @Override
        public void onDiscoveryFail(DuerlinkError error) {
        }
    };
    private DuerlinkDiscoveryManager discoveryManager;
    /**
     * Timeout in milliseconds (20 seconds) for the loading indicator; a successful connection
     * hides it sooner in onConnected.
     */
    private final int timeoutMs = 20000;
    /**
     * True while a web page fills the panel; the back button and the pause, stop and resume
     * callbacks read it to decide how to set the pager flag.
     */
    boolean webShowing = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once and reused when the view is recreated, but the view
        // setup, listeners and device setup below run again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_addition_function_with_xiaodu, null);
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        webLayout = (RelativeLayout) rootView.findViewById(R.id.web_layout);
        buttonLayout = (RelativeLayout) rootView.findViewById(R.id.btn_layout);
        backButton = (Button) rootView.findViewById(R.id.vback);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        // Three columns here must agree with the divisor 3 that GridDividerDecoration uses to find
        // the first row and first column.
        GridLayoutManager grid = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);

        MenuAdapter adapter = new MenuAdapter();
        adapter.setItems(buildMenuItems());
        recyclerView.setLayoutManager(grid);
        recyclerView.setAdapter(adapter);

        // Dividers are 2 pixels thick and painted in the color resource on top of the theme's list
        // divider.
        GridDividerDecoration divider = new GridDividerDecoration(getActivity(), 2, WAApplication.instance.getResources().getColor(R.color.color_10ffffff));
        recyclerView.addItemDecoration(divider);
        titleView.setText("小度之家");
    }

    private List<MenuItem> buildMenuItems() {
        List<MenuItem> itemList = new ArrayList<MenuItem>();

        MenuItem item1 = new MenuItem();
        MenuItem item2 = new MenuItem();
        MenuItem item3 = new MenuItem();
        MenuItem item4 = new MenuItem();
        MenuItem item5 = new MenuItem();
        MenuItem item6 = new MenuItem();

        item1.setIconName("sourcemanage_xiaodu_001");
        item2.setIconName("sourcemanage_xiaodu_002");
        item3.setIconName("sourcemanage_xiaodu_003");
        item4.setIconName("sourcemanage_xiaodu_004");
        item5.setIconName("sourcemanage_xiaodu_005");
        item6.setIconName("sourcemanage_xiaodu_006");

        item1.setTitle("智能家居");
        item2.setTitle("技能商店");
        item3.setTitle("资源帐号");
        item4.setTitle("娱乐广场");
        item5.setTitle("订单中心");
        item6.setTitle("在线对话流");
        // These ids are the keys handleMenuItemClick switches on, and list order is grid order:
        // ids 0 to 2 form the first row, 3 to 5 the second.
        item1.setId(0);
        item2.setId(1);
        item3.setId(2);
        item4.setId(3);
        item5.setId(4);
        item6.setId(5);
        itemList.add(item1);
        itemList.add(item2);
        itemList.add(item3);
        itemList.add(item4);
        itemList.add(item5);
        itemList.add(item6);

        return itemList;
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                // A non-empty back stack means a web page was added, so popping it and swapping
                // the panels back returns to the grid; with an empty back stack the host activity
                // is asked to show its left page instead.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    RUDY_ViewPagerCompat.bScrollLeftRight = true;
                    webShowing = false;
                    getActivity().getSupportFragmentManager().popBackStack();
                    buttonLayout.setVisibility(RelativeLayout.VISIBLE);
                    webLayout.setVisibility(RelativeLayout.GONE);
                } else {
                    webShowing = false;
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                    }
                }
            }
        });

        // The adapter reads this field when a cell is tapped, so setting it after the adapter was
        // created still takes effect.
        setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, MenuItem menuItem) {
                handleMenuItemClick(menuItem);
            }
        });

    }

    private void handleMenuItemClick(MenuItem menuItem) {
        if (getActivity() == null) {
            return;
        }

        // Maps menu ids to SDK page types, for example id 3 opens UNICAST; ids outside 0 to 5 do
        // nothing.
        switch (menuItem.getId()) {
            case 0:
                showWebFragment(WebType.SMARTHOME);
                break;
            case 1:
                showWebFragment(WebType.SKILLSTORE);
                break;
            case 2:
                showWebFragment(WebType.RESOURCE_ACCOUNT);
                break;
            case 3:
                showWebFragment(WebType.UNICAST);
                break;
            case 4:
                showWebFragment(WebType.ORDER_CENTER);
                break;
            case 5:
                showWebFragment(WebType.CHAT_FLOW);
                break;
            default:
                break;
        }
    }

    @Override
    public void initUtils() {
        discoveryManager = new DuerlinkDiscoveryManager(getActivity());
        // The loading indicator stays up until onConnected hides it or the timeout passes.
        WAApplication.instance.showLoadingTimed(getActivity(), timeoutMs, null);

        // Connection setup is deferred until the profile arrives; a device is connected either
        // directly or after discovery.
        ProfileFetcher.fetchProfile(WAApplication.instance.selectedDevice, new ProfileFetcher.ProfileCallback() {
            @Override
            public void onProfileLoaded(AlexaConfig config) {
                // When the selected device already carries an SDK device object, it is connected
                // directly and discovery never starts.
                DuerDevice tmpDevice = WAApplication.instance.selectedDevice.getDuerDevice();
                if (tmpDevice != null) {
                    SessionState.getInstance().setCurrentDevice(tmpDevice);
                    connectDevice(SessionState.getInstance().getCurrentDevice());
                    return;
                }
                // The profile's region value becomes the client id that onDiscovery matches
                // against.
                deviceClientId = config.region;
                // The null check keeps a profile that arrives after onDestroy from starting
                // discovery.
                if (discoveryManager != null) {
                    discoveryManager.startLanDiscovery(discoveryListener);
                }
            }

            // On error nothing further happens here: no device is connected and discovery is not
            // started.
            @Override
            public void onError(int errorCode, Exception e) {

            }
        });

        initExtras();
    }

    private void initExtras() {
    }

    private void showWebFragment(WebType webType) {
        WebViewFragment webViewFragment = null;
        DuerDevice device = SessionState.getInstance().getCurrentDevice();
        // Until a device has been set in SessionState, tapping a menu item does nothing.
        if (device == null) {
            return;
        }
        AppLog.AppLogger.debug("XIAODUZHIJIA_LINK", logTag + " Current selected type is " + webType + ", is Connected? " + device.isConnected());
        if (WebType.SMARTHOME.equals(webType)) {
            webViewFragment = DuerSDK.getDuerWebViewFragment(webType, getActivity());
        } else if (WebType.SKILLSTORE.equals(webType)) {
            webViewFragment = DuerSDK.getDuerWebViewFragment(webType, getActivity());
        } else if (WebType.RESOURCE_ACCOUNT.equals(webType)) {
            webViewFragment = DuerSDK.getDuerWebViewFragment(webType, getActivity());
        } else if (WebType.UNICAST.equals(webType)) {
            // Only UNICAST and CHAT_FLOW pass the device to the SDK; the other types build their
            // page from the activity alone.
            if (device != null) {
                webViewFragment = DuerSDK.getDuerWebViewFragment(webType, getActivity(), device);
            }
        } else if (WebType.ORDER_CENTER.equals(webType)) {
            webViewFragment = DuerSDK.getDuerWebViewFragment(webType, getActivity());
        } else if (WebType.CHAT_FLOW.equals(webType)) {
            if (device != null) {
                webViewFragment = DuerSDK.getDuerWebViewFragment(webType, getActivity(), device);
            }
        }
        // The panels swap and the pager flag is cleared only when the SDK returned a fragment, so
        // an unknown type leaves the grid showing.
        if (webViewFragment != null) {
            buttonLayout.setVisibility(RelativeLayout.GONE);
            webLayout.setVisibility(RelativeLayout.VISIBLE);
            RUDY_ViewPagerCompat.bScrollLeftRight = false;
            webShowing = true;
            FragmentNavigator.addFragment(getActivity(), R.id.web_layout, webViewFragment, true);
        }
    }

    private void connectDevice(DuerDevice device) {
        if (device == null) {
            return;
        }

        // The SDK may retry the connection up to three times; results reach connectionListener,
        // which onDestroyView later unregisters.
        device.setMaxReconnectTimes(3);
        device.connect(getActivity(), connectionListener);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private class MenuAdapter extends RecyclerView.Adapter {
        private List<MenuItem> items;

        public void setItems(List<MenuItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.frag_menu_xiaoduzhijia_item, viewGroup, false);

            return new MenuViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // Final copy so the anonymous click listener can reach the bound cell's view.
            final RecyclerView.ViewHolder h = viewHolder;
            ((MenuViewHolder) viewHolder).icon.setImageDrawable(SkinHelper.getDrawableByName(WAApplication.instance, 0, items.get(position).getIconName()));
            ((MenuViewHolder) viewHolder).label.setText(items.get(position).getTitle());

            // The position is captured when the cell is bound, so the click resolves the item at
            // that position in items.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(h.itemView, items.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // An adapter whose items were never set reports zero cells instead of failing.
            return items == null ? 0 : items.size();
        }
    }

    private class MenuViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView label;

        public MenuViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_mode);
            label = (TextView) itemView.findViewById(R.id.txt_mode);
        }
    }

    interface ItemClickListener {
        void onItemClick(View view, MenuItem menuItem);
    }

    private class MenuItem {
        private String iconName;
        private String title;
        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIconName() {
            return iconName;
        }

        public void setIconName(String iconName) {
            this.iconName = iconName;
        }
    }

    /**
     * Draws grid lines around each visible cell: every cell gets a right and bottom line, and
     * cells in the first column or first row also get a left or top line. Each line is drawn with
     * the theme drawable and, if set, a colored rectangle over it.
     */
    class GridDividerDecoration extends RecyclerView.ItemDecoration {

        public final int[] attrs = new int[]{android.R.attr.listDivider};
        private int dividerSize = 1;
        private Drawable divider;
        private Paint paint;

        public GridDividerDecoration(Context context) {
            final TypedArray a = context.obtainStyledAttributes(attrs);
            this.divider = a.getDrawable(0);
            a.recycle();
        }

        /**
         * Custom divider will be used
         */
        public GridDividerDecoration(Context context, int height, int color) {
            // Still loads the theme's list divider through the one-argument constructor, then adds
            // the thickness and the paint used for the colored overlay.
            this(context);
            this.dividerSize = height;
            this.paint = new Paint();
            paint.setColor(color);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Horizontal lines are drawn before vertical ones, so vertical lines paint over them
            // where they cross.
            super.onDraw(c, parent, state);
            drawHorizontalDividers(c, parent);
            drawVerticalDividers(c, parent);
        }

        public void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();

                final int top = child.getTop() - params.topMargin;
                final int bottom = child.getBottom() + params.bottomMargin;

                int left;
                int right;
                // The index is among visible children, not adapter positions. With six cells,
                // children 0 and 3 draw a left edge at their left side and a right edge; children
                // 1, 2, 4 and 5 draw only the right edge.
                if (i % 3 == 0) {
                    left = child.getLeft();
                    right = left + dividerSize;

                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                    if (paint != null) {
                        canvas.drawRect(left, top, right, bottom, paint);
                    }

                    // The right line sits inside the cell's right margin, ending dividerSize
                    // pixels short of it, and is drawn by the shared code after the branch.
                    left = child.getRight() + params.rightMargin - dividerSize;
                    right = left + dividerSize;

                } else {
                    left = child.getRight() + params.rightMargin - dividerSize;
                    right = left + dividerSize;
                }

                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
                if (paint != null) {
                    canvas.drawRect(left, top, right, bottom, paint);
                }
            }
        }

        public void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();

                // The line starts dividerSize pixels left of the cell's left margin so it reaches
                // under the neighbouring vertical line and leaves no gap at the corner.
                final int left = child.getLeft() - params.leftMargin - dividerSize;
                final int right = child.getRight() + params.rightMargin;

                int top;
                int bottom;
                // With six visible cells, children 0 to 2 draw a top line at their top plus a
                // bottom line; children 3 to 5 draw only the bottom line just below their bottom
                // margin.
                if (i / 3 == 0) {
                    top = child.getTop();
                    bottom = top + dividerSize;

                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                    if (paint != null) {
                        canvas.drawRect(left, top, right, bottom, paint);
                    }

                    top = child.getBottom() + params.bottomMargin;
                    bottom = top + dividerSize;

                } else {
                    top = child.getBottom() + params.bottomMargin;
                    bottom = top + dividerSize;
                }

                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
                if (paint != null) {
                    canvas.drawRect(left, top, right, bottom, paint);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to a fragment that still shows a web page clears the pager flag again, undoing
        // the reset made in onPause.
        if (webShowing) {
            RUDY_ViewPagerCompat.bScrollLeftRight = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Discovery is stopped whenever the fragment is no longer visible, and the pager flag is
        // set back so other pages are not left with it cleared.
        if (discoveryManager != null) {
            discoveryManager.stopLanDiscovery();
        }
        if (webShowing) {
            RUDY_ViewPagerCompat.bScrollLeftRight = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pager flag is set back as soon as the fragment pauses while a web page is shown;
        // onResume clears it again.
        if (webShowing) {
            RUDY_ViewPagerCompat.bScrollLeftRight = true;
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the manager makes the profile callback's null check skip starting discovery if
        // the profile arrives late.
        discoveryManager = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The connection listener is removed from whichever device is current, so callbacks no
        // longer reach this fragment's view after it is gone.
        DuerDevice currentDevice = SessionState.getInstance().getCurrentDevice();
        if (currentDevice != null) {
            currentDevice.unregisterConnectionListener(connectionListener);
        }
        super.onDestroyView();
    }

    private IConnectionListener connectionListener = new IConnectionListener() {
        @Override
        public void onConnected() {
            AppLog.AppLogger.logInfo("XIAODUZHIJIA_LINK", logTag + " getConnectedType onConnected");
            // A completed connection marks the current device verified and hides the loading
            // indicator started in initUtils.
            SessionState.getInstance().getCurrentDevice().setVerifySucc();
            WAApplication.instance.showLoading(getActivity(), false, null);
        }

        @Override
        public void onLocalConnected() {
            // Local connection, failure and disconnect are only logged; the loading indicator is
            // left to its timeout.
            AppLog.AppLogger.logInfo("XIAODUZHIJIA_LINK", logTag + " getConnectedType onLocalConnected");
        }

        @Override
        public void onConnectionFailed() {
            AppLog.AppLogger.logInfo("XIAODUZHIJIA_LINK", logTag + " getConnectedType onConnectionFailed");
        }

        @Override
        public void onDisconnected() {
            AppLog.AppLogger.logInfo("XIAODUZHIJIA_LINK", logTag + " getConnectedType onDisconnected");
        }
    };
}
