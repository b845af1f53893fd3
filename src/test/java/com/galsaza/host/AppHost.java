package com.galsaza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Robolectric as the app's Android host: it sets the phone's state, launches the launcher
 * activity, runs the main looper in real time, follows every activity and service that the app
 * starts, shows what is on the screen on top, and acts for the user (tap, type, back).
 */
public class AppHost {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public final Application app;
    private final PrintStream out;
    private final File pngDir;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** The intents that the app sent to other apps (the browser, a store, another app), oldest first. */
    public final List<Intent> openedOutside = new ArrayList<>();
    private String lastScreen = "";
    private int toastsSeen;
    /** The field that the user tapped last. */
    private EditText tappedField;
    private final java.util.Set<String> notificationsSeen = new java.util.HashSet<>();
    private int pngCount;

    /** out: where screens are printed (null: nowhere); pngDir: where screens are drawn (null: none). */
    public AppHost(PrintStream out, File pngDir) {
        services.clear();
        this.app = RuntimeEnvironment.getApplication();
        final Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("uncaught on " + thread.getName() + ":");
            e.printStackTrace();
            if (appHandler != null) {
                appHandler.uncaughtException(thread, e);
            }
        });
        this.out = out;
        this.pngDir = pngDir;
        // Frames come as the clock passes each vsync, as on a phone, not at once whenever one is asked
        // for: Robolectric's default advances the clock on each request and draws the frame at once, so
        // an endless animation (a spinner's RotateAnimation) would keep one idle() from ever returning.
        ShadowChoreographer.setPaused(true);
    }

    /** The phone: Wi-Fi connected to ssid with this address and gateway, Bluetooth on or off. */
    public void setPhone(String ssid, String address, String gateway, boolean bluetoothOn) throws IOException {
        setPhone(ssid, "02:00:00:00:00:01", address, gateway, bluetoothOn);
    }

    /** The phone: Wi-Fi connected to ssid of the access point bssid, with this address and gateway. */
    public void setPhone(String ssid, String bssid, String address, String gateway, boolean bluetoothOn) throws IOException {
        InetAddress ip = InetAddress.getByName(address);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setMacAddress("02:00:00:00:00:02");
        shadowOf(info).setInetAddress(ip);
        shadowOf(info).setRssi(-50);
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = toLittleEndianInt(ip);
        dhcp.gateway = toLittleEndianInt(InetAddress.getByName(gateway));
        dhcp.netmask = toLittleEndianInt(InetAddress.getByName("255.255.255.0"));
        shadowOf(wifi).setDhcpInfo(dhcp);
        // a phone's Wi-Fi scan lists at least the access point that it is on
        shadowOf(wifi).setScanResults(new ArrayList<>(java.util.Collections.singletonList(
                ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", -50, 2437))));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        BluetoothAdapter bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bluetooth).setEnabled(bluetoothOn);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        try {
            PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (pkg.requestedPermissions != null) {
                shadowOf(app).grantPermissions(pkg.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int toLittleEndianInt(InetAddress address) {
        byte[] b = address.getAddress();
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    /** Starts the activity that the launcher starts: the MAIN/LAUNCHER intent of the app's package. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity");
        }
        main.setComponent(new ComponentName(app.getPackageName(), found.get(0).activityInfo.name));
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return open(main);
    }

    private Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                top().pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** The activity on top, or null when the app has no activity left. */
    public Activity topActivity() {
        return stack.isEmpty() ? null : top().get();
    }

    /** The user leaves the app (to the phone's settings, say) and comes back to the screen on top. */
    public void leaveAndReturn() {
        if (!stack.isEmpty()) {
            top().pause().stop();
            top().restart().start().resume();
        }
    }

    /** Runs the main looper for the given time, in real time, following the app as it goes. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            long step = Math.max(1, Math.min(50, end - System.currentTimeMillis()));
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            for (View root : screens()) {
                scrollFrame(root);
            }
            follow();
        } while (System.currentTimeMillis() < end);
        showScreen();
    }

    /**
     * The part of a display frame that moves scrolling views: a phone draws each window as the clock
     * passes, and the draw lets each view take its next scroll step (a pager's page change, a list's
     * fling). Robolectric draws no window, so the host takes the steps.
     */
    private static void scrollFrame(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.computeScroll();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scrollFrame(group.getChildAt(i));
            }
        }
    }

    /** Runs the app until the screen shows the text, or the time is up; true when it showed. */
    public boolean runUntilShown(String text, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            run(100);
            if (screenText().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Starts what the app asked for since the last look: activities and services; drops finished activities. */
    private void follow() {
        for (int guard = 0; guard < 20; guard++) {
            boolean changed = false;
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                ServiceController<? extends Service> controller = serviceFor(service);
                if (controller != null) {
                    controller.withIntent(service).startCommand(0, 1);
                }
                changed = true;
            }
            // Robolectric hands the started activities back newest first: they open oldest first, as on a phone
            List<ShadowActivity.IntentForResult> startedInOrder = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
                startedInOrder.add(0, next);
            }
            for (ShadowActivity.IntentForResult started : startedInOrder) {
                Intent intent = started.intent;
                Activity from = topActivity();
                if (intent.getComponent() == null) {
                    ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
                    if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                        openedOutside.add(intent);
                        print("(the app opens outside itself: " + intent.getAction() + " " + intent.getDataString()
                                + (intent.getPackage() != null ? " " + intent.getPackage() : "") + ")");
                        continue;
                    }
                    intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
                }
                if (!app.getPackageName().equals(intent.getComponent().getPackageName())
                        && app.getPackageManager().resolveActivity(intent, 0) == null) {
                    openedOutside.add(intent);
                    print("(the app opens another app: " + intent.getComponent().flattenToShortString() + ")");
                    continue;
                }
                Activity opened = open(intent);
                if (started.requestCode >= 0 && from != null) {
                    requestCodes.put(opened, started.requestCode);
                    resultTargets.put(opened, from);
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                Activity activity = controller.get();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    if (!activity.isDestroyed()) {
                        if (wasTop) {
                            controller.pause();
                        }
                        controller.stop().destroy();
                    }
                    Activity target = resultTargets.remove(activity);
                    Integer code = requestCodes.remove(activity);
                    if (target != null && code != null && !target.isFinishing()) {
                        ShadowActivity shadow = shadowOf(activity);
                        shadowOf(target).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                    }
                    if (wasTop && !stack.isEmpty()) {
                        top().restart().start().resume();
                    }
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private final Map<Activity, Activity> resultTargets = new HashMap<>();

    /** The app's service for this intent, created on its first use (bind or start) as Android does. */
    static ServiceController<? extends Service> serviceFor(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                return null;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        ServiceController<? extends Service> controller = services.get(component.getClassName());
        if (controller == null) {
            try {
                Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                controller = Robolectric.buildService(type, intent).create();
            } catch (ClassNotFoundException e) {
                return null;
            }
            services.put(component.getClassName(), controller);
            IBinder binder = controller.get().onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        }
        return controller;
    }

    /** The views that the user sees now: the top dialog or popup first, then the top activity. */
    private List<View> screens() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null
                && ownerActivity(popup.getContentView().getContext()) == topActivity()) {
            roots.add(popup.getContentView());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.getWindow() != null) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        Activity activity = topActivity();
        if (activity != null && activity.getWindow() != null) {
            roots.add(activity.getWindow().getDecorView());
        }
        return roots;
    }

    /** The activity whose window a popup's content belongs to (a popup shows over that activity only). */
    private static Activity ownerActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * The texts that the user sees now, one a line, with the id names of the views that hold them,
     * and the id name of each view that takes taps (or slides) and shows no text.
     */
    public String screenText() {
        StringBuilder text = new StringBuilder();
        Activity activity = topActivity();
        text.append("== ").append(activity == null ? "(no activity)" : activity.getClass().getSimpleName()).append(" ==\n");
        for (View root : screens()) {
            collect(root, text);
        }
        return text.toString();
    }

    private void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : null;
        String id = idName(view);
        if (view instanceof WebView) {
            text.append("(web) ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        } else if (shown != null && shown.toString().trim().length() > 0) {
            text.append(shown.toString().trim().replace('\n', ' '));
            if (id != null) {
                text.append("  [").append(id).append(']');
            }
            text.append('\n');
        } else if (id != null && (view.hasOnClickListeners() || view.isClickable() || view.isLongClickable()
                || view instanceof android.widget.AbsSeekBar)) {
            text.append('[').append(id).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Prints the screen when it changed since it was last printed, and draws it where a folder is given. */
    public void showScreen() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            View view = toasts.get(toastsSeen).getView();
            String shown = ShadowToast.getTextOfLatestToast();
            if (view != null) {
                // a toast with its own view shows that view's texts
                StringBuilder texts = new StringBuilder();
                collect(view, texts);
                shown = texts.toString().trim().replace('\n', ' ');
            }
            print("(toast) " + shown);
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            String shown = "(notification) " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (notificationsSeen.add(shown)) {
                print(shown);
            }
        }
        String screen = screenText();
        if (screen.equals(lastScreen)) {
            return;
        }
        lastScreen = screen;
        print(screen);
        if (pngDir != null && topActivity() != null) {
            draw(new File(pngDir, String.format("screen-%03d.png", ++pngCount)));
        }
    }

    private void draw(File file) {
        View root = topActivity().getWindow().getDecorView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // the activity, then each dialog and popup over it, where its window's gravity and offsets place it
        List<View> roots = screens();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View window = roots.get(i).getRootView();
            android.graphics.Rect place = new android.graphics.Rect(0, 0, window.getWidth(), window.getHeight());
            if (window != root && window.getLayoutParams() instanceof android.view.WindowManager.LayoutParams) {
                android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
                android.view.Gravity.apply(params.gravity, window.getWidth(), window.getHeight(),
                        new android.graphics.Rect(0, 0, root.getWidth(), root.getHeight()), params.x, params.y, place);
            }
            canvas.save();
            canvas.translate(place.left, place.top);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            print("(screen drawn to " + file + ")");
        } catch (IOException e) {
            print("(could not draw the screen: " + e + ")");
        }
    }

    private void print(String line) {
        if (out != null) {
            out.println(line);
            out.flush();
        }
    }

    /**
     * Taps the view with this id name, or else the view that shows this text: the first view from
     * it upwards that takes clicks handles the tap (a list row that takes clicks itself keeps the
     * tap from its list, as on a device), else the list whose row it is.
     */
    public boolean tap(String what) {
        View view = find(what);
        if (view == null) {
            print("(nothing to tap: " + what + ")");
            return false;
        }
        tap(view);
        return true;
    }

    /** Taps the view as a finger does: a field takes the focus, the first view from it upwards that takes clicks clicks. */
    public void tap(View view) {
        if (view.isFocusableInTouchMode()) {
            view.requestFocus();
        }
        if (view instanceof EditText) {
            tappedField = (EditText) view;
        }
        if (view instanceof TextView && ((TextView) view).getText() instanceof android.text.Spanned) {
            // a link inside a text: the finger lands on its first clickable span
            android.text.Spanned text = (android.text.Spanned) ((TextView) view).getText();
            android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
            if (links.length > 0) {
                links[0].onClick(view);
                return;
            }
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners() || v.isClickable()) {
                // a finger keeps the view pressed while it clicks
                v.setPressed(true);
                v.performClick();
                v.setPressed(false);
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /**
     * Touches the view as a finger does, at the middle of the part of it that shows: down and up on its
     * window. Fails when the view has no size, shows no part of itself on its window, when a touch
     * there reaches another view first (one that covers it), or, where the view takes clicks or a
     * view around it listens for them (its row, its list), when the touch clicks none of them; a
     * field takes the focus.
     */
    public void touch(View view) {
        View root = view.getRootView();
        android.graphics.Rect shown = new android.graphics.Rect();
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            throw new AssertionError(describe(view) + " is " + view.getWidth() + " x " + view.getHeight() + " px");
        }
        // the part that shows, in its window's coordinates
        if (!view.getGlobalVisibleRect(shown) || !shown.intersect(0, 0, root.getWidth(), root.getHeight())) {
            throw new AssertionError(describe(view) + " is off the screen");
        }
        int x = shown.centerX();
        int y = shown.centerY();
        View reached = reached(root, x, y);
        if (!isReachedBy(view, reached)) {
            throw new AssertionError(describe(view) + " is covered: a touch there reaches "
                    + (reached == null ? "nothing" : describe(reached)));
        }
        // where the view or a view around it (its row, its list) takes clicks, a click is what the touch must bring
        List<View> clicked = new ArrayList<>();
        boolean takesClicks = false;
        Map<View, android.view.View.AccessibilityDelegate> delegates = new HashMap<>();
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            final View around = v;
            takesClicks |= v == view && v.isClickable() || v.hasOnClickListeners() || v.getParent() instanceof AdapterView;
            delegates.put(v, v.getAccessibilityDelegate());
            v.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void sendAccessibilityEvent(View host, int eventType) {
                    if (eventType == android.view.accessibility.AccessibilityEvent.TYPE_VIEW_CLICKED) {
                        clicked.add(around);
                    }
                    super.sendAccessibilityEvent(host, eventType);
                }
            });
        }
        long down = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        run(100);
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        run(300);
        for (Map.Entry<View, android.view.View.AccessibilityDelegate> delegate : delegates.entrySet()) {
            delegate.getKey().setAccessibilityDelegate(delegate.getValue());
        }
        if (view instanceof EditText) {
            tappedField = (EditText) view;
        } else if (takesClicks && clicked.isEmpty()) {
            throw new AssertionError("a touch on " + describe(view) + " clicks nothing");
        }
    }

    /** The view that a touch at (x, y) of the window reaches first: the topmost one there that takes touches. */
    private static View reached(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = reached(group.getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() || view instanceof AdapterView
                || view instanceof android.widget.AbsSeekBar || view instanceof EditText ? view : null;
    }

    /** True when the view that a touch reached is the view, or lies in it, or holds it (its row, its list). */
    private static boolean isReachedBy(View view, View reached) {
        return reached != null && (isWithin(reached, view) || isWithin(view, reached));
    }

    private static boolean isWithin(View view, View group) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == group) {
                return true;
            }
        }
        return false;
    }

    private String describe(View view) {
        String id = idName(view);
        return view.getClass().getSimpleName() + (id != null ? " [" + id + "]" : "")
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
    }

    /**
     * Sends the first web page shown to this address, as a link or a redirect in the page does: the
     * page's WebViewClient may take it over, else the page loads it. False when no page is shown.
     */
    public boolean openInPage(String url) {
        WebView page = null;
        for (View root : screens()) {
            page = (WebView) first(root, v -> v instanceof WebView);
            if (page != null) {
                break;
            }
        }
        if (page == null) {
            print("(no web page shown)");
            return false;
        }
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(page, url)) {
            page.loadUrl(url);
        }
        return true;
    }

    /** Presses and lets go of a key of the phone (KeyEvent.KEYCODE_VOLUME_UP, ...) on the activity on top. */
    public void key(int keyCode) {
        topActivity().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
        topActivity().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, keyCode));
    }

    /** The shown view with this id name in the list row (or else the nearest group) that shows the text. */
    public View findNear(String text, String idName) {
        View shown = find(text);
        for (View v = shown; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View found = findById(v, idName);
            if (found != null) {
                return found;
            }
            if (v.getParent() instanceof AdapterView) {
                return null; // a list row: the view is not in this row, or not shown
            }
        }
        return null;
    }

    /** Moves a seek bar as a finger does: touch, move to the value, let go. */
    public void slide(android.widget.SeekBar bar, int value) {
        android.widget.SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value);
        listener.onProgressChanged(bar, value, true);
        listener.onStopTrackingTouch(bar);
    }

    /** Drags as a finger does: a long press on the view, a move onto the target view, let go. */
    public void drag(View from, View onto) {
        move(from.getRootView(), centreInWindow(from), centreInWindow(onto), android.view.ViewConfiguration.getLongPressTimeout() + 500);
    }

    /**
     * Swipes, as a finger does over most of its size, the first list, popup or pager of the window
     * on top (a dialog or popup, else the activity) that can scroll that way: dx 1 brings what is
     * to the right, dy 1 what is below.
     */
    public void scroll(int dx, int dy) {
        List<View> roots = screens();
        View list = roots.isEmpty() ? null : first(roots.get(0), v -> dy != 0 ? v.canScrollVertically(dy) : v.canScrollHorizontally(dx));
        if (list == null) {
            print("(nothing to scroll)");
            return;
        }
        int[] centre = centreInWindow(list);
        int reachX = dx * list.getWidth() * 3 / 8;
        int reachY = dy * list.getHeight() * 3 / 8;
        move(list.getRootView(), new int[] {centre[0] + reachX, centre[1] + reachY},
                new int[] {centre[0] - reachX, centre[1] - reachY}, 0);
    }

    /** A finger's touch: down at start, held there for pressMillis, moved to end in ten steps, let go. */
    private void move(View root, int[] start, int[] end, long pressMillis) {
        long down = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, start[0], start[1], 0));
        run(pressMillis);
        for (int step = 1; step <= 10; step++) {
            float x = start[0] + (end[0] - start[0]) * step / 10f;
            float y = start[1] + (end[1] - start[1]) * step / 10f;
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x, y, 0));
            run(50);
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, end[0], end[1], 0));
        run(100);
    }

    private static int[] centreInWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** Types the text into the field with this id name. */
    public boolean type(String idName, String text) {
        View field = find(idName);
        if (!(field instanceof EditText)) {
            print("(no field " + idName + ")");
            return false;
        }
        field.requestFocus();
        ((EditText) field).setText(text);
        return true;
    }

    /**
     * Types the text into the field tapped last while it is shown (a field that the layout leaves no
     * room takes no focus), or else into the focused field, or else into the first field on the screen.
     */
    public boolean type(String text) {
        EditText field = tappedField != null && tappedField.isShown() ? tappedField : null;
        for (View root : screens()) {
            View focused = root.findFocus();
            if (field == null && focused instanceof EditText && focused.isShown()) {
                field = (EditText) focused;
            }
        }
        for (View root : screens()) {
            if (field == null) {
                field = (EditText) first(root, v -> v instanceof EditText);
            }
        }
        if (field == null) {
            print("(no field to type into)");
            return false;
        }
        field.requestFocus();
        field.setText(text);
        return true;
    }

    /** The back key: closes a popup on top that takes the focus, or else the top dialog, or else goes back in the top activity. */
    public void back() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.isFocusable() && popup.getContentView() != null
                && ownerActivity(popup.getContentView().getContext()) == topActivity()) {
            popup.dismiss();
            return;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                dialogs.get(i).onBackPressed();
                return;
            }
        }
        Activity activity = topActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /** The view with this id name, or the one whose text is this text (exact first, then contained). */
    public View find(String what) {
        for (java.util.function.Predicate<View> match : matches(what)) {
            for (View root : screens()) {
                View view = first(root, match);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /** What a VIEW of the user's lines names, best first: its id name, its exact text, a text that holds it. */
    private List<java.util.function.Predicate<View>> matches(String what) {
        String text = what.trim().toLowerCase();
        return java.util.Arrays.asList(
                v -> what.equals(idName(v)),
                v -> v instanceof TextView && String.valueOf(((TextView) v).getText()).trim().toLowerCase().equals(text),
                v -> v instanceof TextView && String.valueOf(((TextView) v).getText()).trim().toLowerCase().contains(text));
    }

    /**
     * The view with this id name, or else the one that shows this text, that a finger reaches there:
     * of two such views, one over the other (a page's Back over its activity's), the one on top.
     * Null when none is shown; the first found when a touch reaches none of them.
     */
    public View findOnTop(String what) {
        List<View> found = new ArrayList<>();
        for (java.util.function.Predicate<View> match : matches(what)) {
            for (View root : screens()) {
                all(root, match, found);
            }
        }
        for (View view : found) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            if (isReachedBy(view, reached(view.getRootView(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2))) {
                return view;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static void all(View view, java.util.function.Predicate<View> match, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all(group.getChildAt(i), match, found);
            }
        }
    }

    /** The first shown view, depth first from view, that matches. */
    private static View first(View view, java.util.function.Predicate<View> match) {
        if (!view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = first(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View findById(View view, String name) {
        return first(view, v -> name.equals(idName(v)));
    }
}
