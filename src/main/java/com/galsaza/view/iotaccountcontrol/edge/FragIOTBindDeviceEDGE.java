/*
 * Shows a spinning progress screen while the device held by AccountLoginActivity is registered
 * with the IoT service, then routes to a success or failure fragment. onResume starts the
 * rotation, fires the registration and arms a 20-second timeout. The registration callbacks and
 * the timeout share the registered flag and the disposables container. On success, a dialog asks
 * the user to have Alexa discover the device before the success screen opens.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.IOTRegistDeviceParam;
import com.galsaza.view.iotaccountcontrol.util.DeviceRegistrar;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.ThemeColors;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class FragIOTBindDeviceEDGE extends FragDirectLinkBase {
    private final String tag = " FragIOTBindDeviceEDGE ";
    private View rootView = null;
    private Handler handler = new Handler();
    private final String deviceType = "DEVICE";
    private final String lightType = "LIGHT";
    private final String getDeviceInfoAction = "GetDeviceInfo";
    private final String uuidKey = "UUID";
    private final String macAddressKey = "MacAddress";
    private ImageView loadingImage;

    /**
     * Set by the registration callbacks and read by the timeout filter; once it is true, the
     * timeout tick is dropped instead of opening the failure screen.
     */
    boolean registered = false;
    /**
     * Holds the timeout subscription, so the error callback can cancel it with clear() and
     * onDestroy can end it with dispose().
     */
    CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused. loadEntries must come before the animation is started because
        // it fetches the loading image that startRotation animates.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_iot_add_device, null);

            loadEntries();
            setListeners();
            onViewReady();
        }
        return rootView;
    }

    public void loadEntries() {
        setTitleText(rootView, SkinHelper.lookupString("ALMOST DONE"));
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
        loadingImage = rootView.findViewById(R.id.iv_loading);
    }

    public void setListeners() {
    }

    public void onViewReady() {


        showLoadingState();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each onResume starts a fresh rotation, registration attempt and timeout, so coming back
        // to this fragment repeats the whole step.
        startRotation();

        registerDevice();
        // Report a failure if the registration has not succeeded within 20 seconds
        disposables.add(Flowable.timer(20, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(tick -> !registered)
                .subscribe(tick -> ((AccountLoginActivity) getActivity()).showFragment("added device failed", true))
        );

    }

    private void showLoadingState() {
        applyTheme(rootView);
    }

    private void startRotation() {
        // Pivot values of 0.5 relative to the view's own size spin the image about its centre.
        // With 2500 ms per turn and INFINITE repeats, it keeps turning until the view goes away.
        RotateAnimation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setRepeatMode(-1);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setDuration(2500);
        rotateAnim.setInterpolator(new LinearInterpolator());// Used to set the change rate, linear indicates uniform speed rotation

        loadingImage.startAnimation(rotateAnim);// Start rotation animation
    }

    private void registerDevice() {
        // When the host has no device item, nothing is sent and only the 20-second timeout leads
        // on, to the failure screen.
        if (getActivity() != null && getActivity() instanceof AccountLoginActivity) {
            final AccountLoginActivity al = (AccountLoginActivity) getActivity();
            DeviceItem device = al.getDeviceItem();
            if (device != null) {

                IOTRegistDeviceParam param = new IOTRegistDeviceParam();
                param.deviceItem = device;
                param.bShowDlg = false;
                param.cxt = al;
                DeviceRegistrar.registerDevice(param, new DeviceRegistrar.RegisterCallback() {

                    @Override
                    public void onRegistered() {
                        // The flag is set before the dialog opens, so a timeout tick arriving
                        // while the dialog is shown is filtered out.
                        registered = true;
                        showDiscoverDialog();
                    }

                    @Override
                    public void onRegisterError() {
                        registered = false;
                        // clear() disposes the pending timeout but keeps the container usable. The
                        // failure screen is therefore opened once, by this path, and not again by
                        // the timer.
                        disposables.clear();
                        al.showFragment("added device failed", true);
                    }
                });
            }
        }
    }

    private void showDiscoverDialog() {
        MessageDlgItem dlgItem = new MessageDlgItem();
        dlgItem.activity = (AccountLoginActivity) getActivity();
        dlgItem.title = SkinHelper.lookupString("");
        dlgItem.message = SkinHelper.lookupString("Now_please_tell_Alexa_to_discover_this_device");
        dlgItem.btnConfimText = SkinHelper.lookupString("OK");
        dlgItem.btnConfimColor = ThemeColors.confirmButtonColor;
        MessageDialog.show(dlgItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before navigating so it does not remain over the success
                // screen.
                MessageDialog.dismiss();
                ((AccountLoginActivity) getActivity()).showFragment("added device successfully", true);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Disposing here stops a pending timeout from calling getActivity() on a destroyed
        // fragment.
        if (disposables != null) disposables.dispose();
        super.onDestroy();
    }
}
