/*
 * Adapts a dual-SIM device to the BaseSim contract by keeping two handles per service, one for
 * each card, and passing the card index straight to hidden per-slot telephony methods. Each getter
 * fills a two-element array on first use from a pair of service names, the second ending in 2, and
 * later calls reuse that array. The query methods all go through getSimTelephonyManager and call a
 * hidden method by reflection with the index as its int argument. When the manager is missing or
 * the call throws, they fall back to a neutral default.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ISms;
import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.SimUtils;

import qrom.component.log.QRomLog;

public class CoolPadSimW extends BaseSim {
	private static final String TAG = "CoolPadSimW";
	private ITelephony[] mSimITelephony = null;
	private ISms[] mSimSmsManager = null;
	private Object[] mSimTelephonyManager = null;

	public CoolPadSimW(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		// Card values are 1 and 2 in both the call log sim_id column and the SMS slot column, so
		// index 0 maps to "1" and index 1 maps to "2".
		mCallLogExtraField = "sim_id";
		mMsmExtraField = "slot";
		mMsmNetwork1 = "1";
		mCallNetwork1 = "1";
		mMsmNetwork2 = "2";
		mCallNetwork2 = "2";
	}

	@Override
	public ITelephony getSimITelephony(int index) {
		// Once the array exists it is never rebuilt, so a binder lookup that threw on the first
		// call leaves null entries for the rest of the object's life. The index must be 0 or 1;
		// any other value throws out of bounds.
		if (mSimITelephony == null) {
			try {
				mSimITelephony = new ITelephony[2];
				mSimITelephony[0] = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone"));
				mSimITelephony[1] = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone2"));
			} catch (Throwable e) {
				QRomLog.e(TAG, e.toString());
			}
		}

		return mSimITelephony != null ? mSimITelephony[index] : null;
	}

	@Override
	public ISms getSimSmsManager(int index) {
		if (mSimSmsManager == null) {
			try {
				mSimSmsManager = new ISms[2];
				mSimSmsManager[0] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms"));
				mSimSmsManager[1] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms2"));
			} catch (Throwable e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return mSimSmsManager != null ? mSimSmsManager[index] : null;
	}

	@Override
	public Object getSimTelephonyManager(int index) {
		// The array is created before the try, so it is never null on return. A failed lookup only
		// leaves a null slot, which callers treat as no manager.
		if (mSimTelephonyManager == null) {
			mSimTelephonyManager = new Object[2];
			try {
				mSimTelephonyManager[0] = mContext.getSystemService(Context.TELEPHONY_SERVICE);
				mSimTelephonyManager[1] = mContext.getSystemService("phone2");
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return mSimTelephonyManager[index];
	}

	@Override
	public boolean isSimStateReady(int index) {
		boolean result = false;
		Object telephonyManager = getSimTelephonyManager(index);
		if (telephonyManager != null) {
			try {
				// The unboxing cast throws if the hidden method returns null, and the catch turns
				// that into not ready.
				int state = (Integer) SimUtils.invokeMethod(telephonyManager, "getSimState", new Class[] { int.class }, new Object[] { index });
				result = (state == TelephonyManager.SIM_STATE_READY);
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return result;
	}

	@Override
	public Uri getSimContactUri(int index) {
		// Any index of 0 or below selects the first card's ICC phonebook; every other index
		// selects the second card's.
		return index <= 0 ? Uri.parse("content://icc/adn") : Uri.parse("content://icc2/adn");
	}

	@Override
	public int getSimNetworkType(int index) {
		int result = TelephonyManager.NETWORK_TYPE_UNKNOWN;
		Object telephonyManager = getSimTelephonyManager(index);
		if (telephonyManager != null) {
			try {
				result = (Integer) SimUtils.invokeMethod(telephonyManager, "getNetworkType", new Class[] { int.class }, new Object[] { index });
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return result;
	}

	@Override
	public int getSimCallState(int index) {
		int result = TelephonyManager.CALL_STATE_IDLE;
		Object telephonyManager = getSimTelephonyManager(index);
		if (telephonyManager != null) {
			try {
				result = (Integer) SimUtils.invokeMethod(telephonyManager, "getCallState", new Class[] { int.class }, new Object[] { index });
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return result;
	}

	@Override
	public String getSimImei(int index) {
		String result = null;
		Object telephonyManager = getSimTelephonyManager(index);
		if (telephonyManager != null) {
			try {
				result = (String) SimUtils.invokeMethod(telephonyManager, "getDeviceId", new Class[] { int.class }, new Object[] { index });
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return result;
	}

	@Override
	public String getSimImsi(int index) {
		String result = null;
		Object telephonyManager = getSimTelephonyManager(index);
		if (telephonyManager != null) {
			try {
				result = (String) SimUtils.invokeMethod(telephonyManager, "getSubscriberId", new Class[] { int.class }, new Object[] { index });
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return result;
	}

	@Override
	public String getSimPhoneNumber(int index) {
		String result = null;
		Object telephonyManager = getSimTelephonyManager(index);
		if (telephonyManager != null) {
			try {
				result = (String) SimUtils.invokeMethod(telephonyManager, "getLine1Number", new Class[] { int.class }, new Object[] { index });
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return result;
	}
	
	@Override
	public boolean directCall(int index, String toPhoneNumber) {
		// True only means the call activity was started without throwing, not that a call was
		// connected.
		boolean result = true;
		Intent doIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", toPhoneNumber, null));

		// 通过slot2字段选择卡1或卡2
		if (index <= 0) {
			doIntent.putExtra("android.phone.extra.slot2", false);
		} else {
			doIntent.putExtra("android.phone.extra.slot2", true);
		}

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
