/*
 * Supports a dual-SIM phone that shares one TelephonyManager, one SmsManager and one telephony
 * binder between both cards. The card is selected by passing the raw index, 0 or 1, to hidden
 * per-subscription methods and intent extras. detect accepts the device only when the
 * MSimTelephonyManager class is absent. When usexposed is set, it also requires both the SMS and
 * call log providers to expose the card columns set in init.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.DetectorUtils;
import com.tencent.tms.qlauncher.sim.ISimInterface;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class HisenseSim extends BaseSim {
	private static final String TAG = "HisenseSim";
	private ITelephony mSimITelephony = null;
	private TelephonyManager mSimTelephonyManager = null;
	private SmsManager mSimSmsManager = null;

	public HisenseSim(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		mCallLogExtraField = "subtype";
		mMsmExtraField = "sub_id";
		mMsmNetwork1 = "0";
		mCallNetwork1 = "0";
		mMsmNetwork2 = "1";
		mCallNetwork2 = "1";
	}

	@Override
	public ISimInterface detect(boolean isPro, boolean usexposed) {
		boolean result = false;
		try {
			// A found class leaves result false, so devices that ship this class are rejected
			// here.
			Class.forName("android.telephony.MSimTelephonyManager");
		} catch (Exception e) {
			result = true;
		}
		
		if(result && usexposed) {
			// A hasField result of 0 is the only value taken as the column being present, and each
			// check runs only if the previous one passed.
			if(DetectorUtils.hasField(mContext, SimUtils.Sms.CONTENT_URI, mMsmExtraField) == 0) {
				result = true;
			} else {
				result = false;
			}
		}
		if(result && usexposed) {
			if(DetectorUtils.hasField(mContext, CallLog.Calls.CONTENT_URI, mCallLogExtraField) == 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result ? this : null;
	}

	@Override
	public ITelephony getSimITelephony(int index) {
		if (mSimITelephony == null) {
			try {
				mSimITelephony = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName(Context.TELEPHONY_SERVICE));
			} catch (Throwable e) {
				QRomLog.e(TAG, e.toString());
			}
		}

		return mSimITelephony;
	}

	@Override
	public SmsManager getSimSmsManager(int index) {
		if (mSimSmsManager == null) {
			try {
				// getDefault ignores the index, so both cards share this instance and the card is
				// chosen only at send time.
				mSimSmsManager = SmsManager.getDefault();
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return mSimSmsManager;
	}

	@Override
	public TelephonyManager getSimTelephonyManager(int index) {
		if (mSimTelephonyManager == null) {
			try {
				mSimTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return mSimTelephonyManager;
	}

	@Override
	public boolean isSimStateReady(int index) {
		boolean result = false;
		Object telephonyManager = getSimTelephonyManager(index);
		if (telephonyManager != null) {
			try {
				// Asks the hidden getSimState(int) with the raw index; a null return fails the
				// unboxing and yields not ready.
				int state = (Integer) SimUtils.invokeMethod(telephonyManager, "getSimState", new Class[] { int.class }, new Object[] { index });
				result = (state == TelephonyManager.SIM_STATE_READY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public Uri getSimContactUri(int index) {
		boolean isUsim = false;
		Object telephonyManager = getSimTelephonyManager(index);
		if (telephonyManager != null) {
			try {
				// If the hidden isUsimCard call fails, the card is treated as a plain SIM.
				isUsim = (Boolean) SimUtils.invokeMethod(telephonyManager, "isUsimCard", new Class[] { int.class }, new Object[] { index });
			} catch (Exception e) {
				QRomLog.w(TAG, e.toString());
			}
		}
		StringBuilder builder = new StringBuilder("content://icc/");
		if (isUsim) {
			builder.append("adn_usim?sub=");
		} else {
			builder.append("adn_sim?sub=");
		}
		
		return Uri.parse(builder.append(index).toString());
	}

	@Override
	public int sendMultipartTextMessage(int index, String destinationAddress, String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
		int result = SmsManager.RESULT_ERROR_GENERIC_FAILURE;
		Object smsManager = getSimSmsManager(index);
		if (smsManager != null) {
			try {
				// Calls the sendMultipartTextMessage overload that takes a trailing int
				// subscription, here the index. Success only means the call returned without
				// throwing.
				SimUtils.invokeMethod(smsManager, "sendMultipartTextMessage", new Class[] { String.class, String.class, List.class, List.class, List.class, int.class },
						new Object[] { destinationAddress, scAddress, parts, sentIntents, deliveryIntents, index });
				result = SmsManager.RESULT_ERROR_NONE;
			} catch (Exception e) {
				QRomLog.w(TAG, e.toString());
			}
		}
		return result;
	}
	
	@Override
	public boolean directCall(int index, String toPhoneNumber) {
		boolean result = true;
		Intent doIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", toPhoneNumber, null));
		// The Subscription extra carries the raw index, not the card values set in init.
		doIntent.putExtra("Subscription", index);
		doIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(doIntent);
		} catch (Throwable e) {
			QRomLog.w(TAG, e.toString());
			result = false;
		}
		return result;
	}
	
}
