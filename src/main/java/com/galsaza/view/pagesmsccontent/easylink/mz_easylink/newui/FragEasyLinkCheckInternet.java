/*
 * Shows a Wi-Fi setup screen that checks internet access. A looping loading animation runs while a
 * background thread waits one second and then sends an HTTP GET to a URL taken from the skin
 * strings. On success the result image, success text and Continue button are shown and
 * internetAvailable is set. On failure the top back-stack entry is popped. Callers can preset the
 * result with setInternetAvailable, and in the BLE flow they pass the Bluetooth device on to the
 * password screen that Continue opens.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.views.FragBLEInputPwd;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

public class FragEasyLinkCheckInternet extends FragDirectLinkBase {

	private View rootView = null;

	private ImageView loadingImage;

	private ImageView resultImage;

	private TextView statusText;

	private Button nextButton;

	private boolean internetAvailable;

	private InternetCheckThread checkThread;

	private long checkTimeoutMs = 10 * 1000;
	private boolean bleSetupFlow = true;

	/**
	 * Defaults to true. When false, Continue finishes the activity instead of opening the BLE
	 * password screen.
	 */
	public void setBleSetupFlow(boolean bleFlow) {
		bleSetupFlow = bleFlow;
	}

	public boolean isBleSetupFlow() {
		return bleSetupFlow;
	}

	private BluetoothDevice bluetoothDevice;

	public void setBluetoothDevice(BluetoothDevice device) {
		bluetoothDevice = device;
	}

	public BluetoothDevice getBluetoothDevice() {
		return bluetoothDevice;
	}

	public void setInternetAvailable(boolean available) {
		internetAvailable = available;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_ezlink_check_internet, null);
		}
		initViews();
		bindListeners();
		updateViewState();
		return rootView;
	}

	// Waits one second, then starts the connection check
	class InternetCheckThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The one-second pause runs on this worker thread. An interrupt only cuts the wait
			// short, and the check still runs afterwards.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			checkInternetConnection();
		}
	}

	public void checkInternetConnection() {

		Log.i("Avalible", "验证网络开始");
		final String url = SkinHelper.lookupString("http_check_wifi_internet");
		HttpClient2.getInstance().get(url, new HttpClient.ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				Log.d("HAVNETWORK", "有网络");
				// UI updates are skipped once the fragment is detached. internetAvailable is still
				// set, so a later updateViewState shows the success state.
				if (getActivity() != null) {
					Drawable drawSucess = SkinHelper.getDrawableByName(WAApplication.instance, 0,
							"deviceaddflow_alternateaddsucess_001_2");
					resultImage.setImageDrawable(drawSucess);
					statusText.setText(SkinHelper.lookupString("adddevice_Internet_connection_available"));
					resultImage.setVisibility(View.VISIBLE);
					loadingImage.setVisibility(View.INVISIBLE);
					nextButton.setVisibility(View.VISIBLE);
					if (checkThread != null) {
						checkThread.interrupt();
					}
				}
				internetAvailable = true;
			}

			@Override
			public void onFailure(Exception e) {
				Log.d("HAVNETWORK", "无网络  getActivity()=" + getActivity());
				if (getActivity() != null) {
					// With no connection the top entry of the support fragment back stack is
					// popped, which is only attempted while an activity is attached.
					getActivity().getSupportFragmentManager().popBackStack();
					Log.d("HAVNETWORK", "强制终结");
				}
				if (checkThread != null) {
					checkThread.interrupt();
				}

			}
		});

	}

	public void initViews() {
		setNextVisible(rootView, false);
		setPrevVisible(rootView, false);
		setTitleShown(rootView, true);
		setTitleText(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_setup"));

		loadingImage = (ImageView) rootView.findViewById(R.id.check_internet_img);
		resultImage = (ImageView) rootView.findViewById(R.id.check_internet_img1);
		statusText = (TextView) rootView.findViewById(R.id.check_internet_tv);
		nextButton = (Button) rootView.findViewById(R.id.next);
	}

	public void bindListeners() {
		nextButton.setOnClickListener(view -> {
			// In the BLE flow, a new FragBLEInputPwd receives the same Bluetooth device and
			// replaces this fragment. Otherwise the activity is finished while still attached.
			if (isBleSetupFlow()) {
				FragBLEInputPwd inputPwd = new FragBLEInputPwd();
				inputPwd.setBluetoothDevice(getBluetoothDevice());
				((LinkDeviceAddActivity) getActivity()).replaceFragment(inputPwd, true);
			} else if (getActivity() != null) {
				if (isBleSetupFlow()) {
					getActivity().getSupportFragmentManager().popBackStack();
				} else {
					getActivity().finish();
				}
			}
		});
	}

	public void updateViewState() {
		applyTheme(rootView);
		statusText.setText(SkinHelper.lookupString("adddevice_Checking_internet_connection"));
		statusText.setTextColor(config.ThemeColors.textColor);
		nextButton.setText(SkinHelper.lookupString("adddevice_Continue"));
		nextButton.setBackground(SkinHelper.getButtonBackground());

		if (internetAvailable) {
			Drawable drawSucess = SkinHelper.getDrawableByName(WAApplication.instance, 0,
					"deviceaddflow_alternateaddsucess_001_2");
			resultImage.setImageDrawable(drawSucess);
			statusText.setText(SkinHelper.lookupString("adddevice_Internet_connection_available"));
			loadingImage.setVisibility(View.INVISIBLE);
			resultImage.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);

		} else {
			loadingImage.setVisibility(View.VISIBLE);
			resultImage.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);

			// The loading image's background must be an AnimationDrawable, or the cast throws.
			// setOneShot(false) makes the animation loop.
			AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
			animationDrawable.setOneShot(false);
			animationDrawable.start();

			// The thread is created only once per fragment instance. Rebuilding the view therefore
			// reuses the running or finished check instead of starting another request.
			if (checkThread == null) {
				checkThread = new InternetCheckThread();
				checkThread.start();

			}

		}
	}

}
