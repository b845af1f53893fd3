/*
 * Shows a confirmation after a device is named, with the name of WAApplication.instance.tempDevice
 * formatted into a localized message. It is built in onCreate and refreshed in onResume so the
 * text follows the current device. The back button, the next button and the hardware back key all
 * just close the page.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

public class AliasSuccessActivity extends Activity {

	private ImageView backButton;
	private ImageView nextButton;
	private TextView titleView = null;
	private TextView successText = null;
	String wpsSource = "";
	/**
	 * Static and reloaded from tempDevice on every resume; the message is left unchanged when it
	 * is null.
	 */
	public static DeviceItem currentDevice;
	private TextView txtLabel1, txtLabel2, txtLabel3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_device_rename_success);

		initViews();
		bindListeners();
		afterBind();

		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("fromWPS"))
				wpsSource = intent.getStringExtra("fromWPS");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentDevice = WAApplication.instance.tempDevice;
		if (currentDevice != null) {
			// The localized string gets the device name through String.format.
			successText.setText(String.format(SkinHelper.lookupString("rename_success_and_added"), currentDevice.Name));
		}
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.vtitle);
		backButton = (ImageView) findViewById(R.id.iv_back);
		nextButton = (ImageView) findViewById(R.id.iv_next);
		successText = (TextView) findViewById(R.id.tv_suc_txt);
		txtLabel1 = (TextView) findViewById(R.id.vtxt_label1);
		txtLabel2 = (TextView) findViewById(R.id.vtxt_label2);
		txtLabel3 = (TextView) findViewById(R.id.vtxt_label3);

		titleView.setText(SkinHelper.lookupString("adddevice_Name_Device"));
		// Each label is filled only if the layout provides its view.
		if (txtLabel1 != null) {
			txtLabel1.setText(SkinHelper.lookupString("BETTER DESIGN"));
		}
		if (txtLabel2 != null) {
			txtLabel2.setText(SkinHelper.lookupString("BETTER EXPERIENCE"));
		}
		if (txtLabel3 != null) {
			txtLabel3.setText(SkinHelper.lookupString("BETTER VALUE"));
		}
	}

	public void bindListeners() {
		backButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
	}

	public void afterBind() {

	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both buttons close the page the same way; no result is returned to the caller.
			if (v == backButton) {
				finish();
			} else if (v == nextButton) {
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returns false after closing, as the rename page does.
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
