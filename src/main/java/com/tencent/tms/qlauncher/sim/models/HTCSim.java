/*
 * Supports a dual-SIM phone that exposes one telephony service, one SMS binder and one
 * TelephonyManager for both cards. The card is chosen by passing a card id to hidden methods whose
 * names end in Ext. init sets the card values: 1 and 5 by default, or 2 and 1 on the CDMA models
 * it recognises by name. Those values drive the card id, the contact URI, the SMS card and the
 * call extra. detect adds a check that both cards report distinct, non-empty device ids.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.tms.internal.telephony.ISms;
import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.ISimInterface;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class HTCSim extends BaseSim {
	private static final String TAG = "HTCSim";
	private ITelephony mSimITelephony = null;
	private TelephonyManager mSimTelephonyManager = null;
	private ISms mSimSmsManager = null;
	/**
	 * Card ids passed to the Ext methods; init swaps them to 2 and 1 on CDMA models.
	 */
	private int mCardId1 = 1;
	private int mCardId2 = 5;

	public HTCSim(Context context) {
		super(context);
	}

	/**
	 * 根据卡1, 卡2, 获取简化的cardId
	 */
	private int GetCardIdByIndex(int index){
		// Only index 0 picks the first card; any other value, negative ones included, picks the
		// second.
		return index == 0 ? mCardId1 : mCardId2;
	}

	@Override
	protected void init() {
		mCallLogExtraField = "phone_type";
		mMsmExtraField = "sim_slot";
		mMsmNetwork1 = "1";
		mCallNetwork1 = "1";
		mMsmNetwork2 = "5";
		mCallNetwork2 = "5";
		
		// CDMA机型
		String model = SimUtils.getModel().toLowerCase();
		// This is a substring test on the lower-cased model name, so each listed token matches
		// anywhere in the name. On a match, the call values become 2 for card 1 and 1 for card 2.
		// SMS cards are then told apart by the is_cdma_format column, with 1 for card 1 and 0 for
		// card 2.
		if(model.indexOf("t528d") > -1
		|| model.indexOf("t328d") > -1
		|| model.indexOf("z510d") > -1
		|| model.indexOf("802d") > -1
		|| model.indexOf("jeldd") > -1
		|| model.indexOf("x720d") > -1
		
		) {
			mCallNetwork1 = "2";
			mCallNetwork2 = "1";
			mMsmExtraField = "is_cdma_format";
			mMsmNetwork1 = "1";
			mMsmNetwork2 = "0";
			mCardId1 = 2;
			mCardId2 = 1;
		}
		

	}

	@Override
	public ISimInterface detect(boolean isPro, boolean usexposed) throws Exception {
		// The base check must pass first. Then a device whose two card ids return the same IMEI,
		// or an empty one, is rejected.
		HTCSim result = super.detect(isPro, usexposed) != null ? this : null;
		if(result != null) {
			String imei1 = getSimImei(0);
			String imei2 = getSimImei(1);
			if (TextUtils.isEmpty(imei1) || TextUtils.isEmpty(imei2) || imei1.equals(imei2)) {
				result = null;
			}
		}
		return result;
	}
	
	@Override
	public ITelephony getSimITelephony(int index) {
		// The index is ignored: one shared binder serves both cards, and the same holds for the
		// SMS and telephony managers below.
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
	public Object getSimSmsManager(int index) {
		if (mSimSmsManager == null) {
			try {
				mSimSmsManager = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms"));
			} catch (Throwable e) {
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
				// Passes the card id rather than the index; for example, index 1 sends 5 by
				// default, or 1 on a CDMA model.
				int state = (Integer) SimUtils.invokeMethod(telephonyManager, "getIccState", new Class[] { int.class }, new Object[] { GetCardIdByIndex(index) });
				result = (state == TelephonyManager.SIM_STATE_READY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public Uri getSimContactUri(int index) {
		String card = index == 0 ? mCallNetwork1 : mCallNetwork2;
		// Picks the phonebook from the card value. By default, index 0 gives "1" and the sim
		// phonebook, and index 1 gives "5" and subsim. On CDMA models, index 0 gives "2" and ruim,
		// and index 1 gives "1" and sim.
		return card.equals("2") ? Uri.parse("content://icc/ruim/phonebook") : (card.equals("5") ? Uri.parse("content://icc/subsim/phonebook") : Uri.parse("content://icc/sim/phonebook"));
	}

	@Override
	public int getSimNetworkType(int index) {
		int result = TelephonyManager.NETWORK_TYPE_UNKNOWN;
		Object telephonyManager = getSimTelephonyManager(index);
		if (telephonyManager != null) {
			try {
				result = (Integer) SimUtils.invokeMethod(telephonyManager, "getNetworkTypeExt", new Class[] { int.class }, new Object[] { GetCardIdByIndex(index) });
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
				result = (Integer) SimUtils.invokeMethod(telephonyManager, "getCallStateExt", new Class[] { int.class }, new Object[] { GetCardIdByIndex(index) });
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
				result = (String) SimUtils.invokeMethod(telephonyManager, "getDeviceIdExt", new Class[] { int.class }, new Object[] { GetCardIdByIndex(index) });
			} catch (Exception e) {
				e.printStackTrace();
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
				result = (String) SimUtils.invokeMethod(telephonyManager, "getSubscriberIdExt", new Class[] { int.class }, new Object[] { GetCardIdByIndex(index) });
			} catch (Exception e) {
				e.printStackTrace();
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
				result = (String) SimUtils.invokeMethod(telephonyManager, "getLine1NumberExt", new Class[] { int.class }, new Object[] { GetCardIdByIndex(index) });
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return result;
	}
	
	@Override
	public int sendMultipartTextMessage(int index, String destinationAddress, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
		int result = SmsManager.RESULT_ERROR_GENERIC_FAILURE;
		// The SMS card id comes from the call values, not the SMS ones, so on CDMA models index 1
		// sends with id 1 although its SMS value is 0.
		String card = index <= 0 ? mCallNetwork1 : mCallNetwork2;
		Object smsManager = getSimSmsManager(index);
		if (smsManager != null) {
			try {
				int cardId = Integer.parseInt(card);
				// More than one part goes through sendMultipartTextExt with a null Bundle. A
				// single part goes through sendTextExt with only the first sent and delivery
				// intents. An empty or null parts list throws inside the try, so the method
				// returns the generic failure.
				if (parts.size() > 1) {
					SimUtils.invokeMethod(
							smsManager,
							"sendMultipartTextExt",
							new Class[] { String.class, String.class, List.class, List.class, List.class, Bundle.class, int.class },
							new Object[] { destinationAddress, scAddress, parts, sentIntents, deliveryIntents, null, cardId });
				} else {
					PendingIntent sentIntent = sentIntents != null && sentIntents.size() > 0 ? sentIntents.get(0) : null;
					PendingIntent deliveryIntent = deliveryIntents != null && deliveryIntents.size() > 0 ? deliveryIntents.get(0) : null;
					SimUtils.invokeMethod(smsManager, "sendTextExt", new Class[] { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, Bundle.class, int.class }, new Object[] { destinationAddress, scAddress, parts.get(0), sentIntent, deliveryIntent, null, cardId });
				}
				// Reached only when the reflective call returned, so success means the request was
				// handed over, not that the message was sent.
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
		String card = index <= 0 ? mCallNetwork1 : mCallNetwork2;
		// The call extra reuses the call log column name, phone_type, with the card value as an
		// int, for example 5 for the second card by default.
		doIntent.putExtra(mCallLogExtraField, Integer.parseInt(card));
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
