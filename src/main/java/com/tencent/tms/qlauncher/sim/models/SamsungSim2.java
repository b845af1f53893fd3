/*
 * Adapts one Samsung dual-SIM layout to the BaseSim interface by fetching a separate service
 * object for each of two slots. getSimITelephony and getSimSmsManager wrap the binders registered
 * as "phone"/"phone2" and "isms"/"isms2". getSimTelephonyManager calls
 * MultiSimTelephonyManager.getDefault(0) and getDefault(1) by reflection. Each lookup runs once,
 * on the first call, and its two-element array is reused by every later call. The state, network,
 * IMEI, IMSI and number queries all go through getSimTelephonyManager and return a fixed default
 * when the slot's entry is null.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ISms;
import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;

import qrom.component.log.QRomLog;

public class SamsungSim2 extends BaseSim {
	private static final String TAG = "SamsungSim2";
	
	/**
	 * Lazily filled caches indexed by slot; simSlot must be 0 or 1 at every getter, because any
	 * other value throws ArrayIndexOutOfBoundsException.
	 */
	private ITelephony[] mSimITelephony = null;
	private ISms[] mSimSmsManager = null;
	private TelephonyManager[] mSimTelephonyManager = null;

    public SamsungSim2(Context context) {
		super(context);
	}
	
	@Override
	protected void init() {
	    // Call-log and message records carry the slot in these extra columns, valued "0" for the
	    // first card and "1" for the second.
	    mCallLogExtraField = "sim_id";
        mMsmExtraField = "sim_slot";
        
        mCallNetwork1 = "0";
        mCallNetwork2 = "1";
        mMsmNetwork1 = "0";
        mMsmNetwork2 = "1";
	}

	@Override
	public ITelephony getSimITelephony(int simSlot) {
		if (mSimITelephony == null) {
			try {
				// The array is assigned before the lookups, so if a lookup throws, the cache stays
				// non-null with null entries and is never retried on later calls.
				mSimITelephony = new ITelephony[2];
				// 获取默认卡
				mSimITelephony[0] = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone"));
				// 获取卡2
				mSimITelephony[1] = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone2"));
			} catch (Throwable e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return mSimITelephony != null ? mSimITelephony[simSlot] : null;
	}

	@Override
	public ISms getSimSmsManager(int simSlot) {
		if (mSimSmsManager == null) {
			try {
				mSimSmsManager = new ISms[2];
				mSimSmsManager[0] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms")); // 获取默认卡
				mSimSmsManager[1] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms2")); // 获取卡2
			} catch (Throwable e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return mSimSmsManager != null ? mSimSmsManager[simSlot] : null;
	}
	
    @Override
    public TelephonyManager getSimTelephonyManager(int simSlot) {
        if (mSimTelephonyManager == null) {
            // The array is allocated outside the try, so it is never null at the return below; a
            // failed reflective call leaves that slot's entry null.
            mSimTelephonyManager = new TelephonyManager[2];
            
            try {
                mSimTelephonyManager[0] = (TelephonyManager) SimUtils.invokeStaticMethod("android.telephony.MultiSimTelephonyManager", "getDefault", new Class[]{int.class}, new Object[]{0});
                mSimTelephonyManager[1] = (TelephonyManager) SimUtils.invokeStaticMethod("android.telephony.MultiSimTelephonyManager", "getDefault", new Class[]{int.class}, new Object[]{1});
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimTelephonyManager[simSlot];
    }

	@Override
	public boolean isSimStateReady(int simSlot) {
	    TelephonyManager mgr = getSimTelephonyManager(simSlot);
	    // A null manager counts as not ready, so a failed lookup reads the same as an absent card.
	    return mgr != null ? mgr.getSimState() == TelephonyManager.SIM_STATE_READY : false;
	}

	@Override
	public Uri getSimContactUri(int simSlot) {
		// Any slot of zero or below, including -1, maps to the first card's ADN provider.
		return simSlot <= 0 ? Uri.parse("content://icc/adn") : Uri.parse("content://icc2/adn");
	}

	@Override
	public int getSimNetworkType(int simSlot) {
	    TelephonyManager mgr = getSimTelephonyManager(simSlot);
	    return mgr != null ? mgr.getNetworkType() : TelephonyManager.NETWORK_TYPE_UNKNOWN;
	}

	@Override
	public int getSimCallState(int simSlot) {
        TelephonyManager mgr = getSimTelephonyManager(simSlot);
        return mgr != null ? mgr.getCallState() : TelephonyManager.CALL_STATE_IDLE;
	}

	@Override
	public String getSimImei(int simSlot) {
        TelephonyManager mgr = getSimTelephonyManager(simSlot);
        return mgr != null ? mgr.getDeviceId() : null;
	}

	@Override
	public String getSimImsi(int simSlot) {
        TelephonyManager mgr = getSimTelephonyManager(simSlot);
        return mgr != null ? mgr.getSubscriberId() : null;
	}
	
    @Override
    public String getSimPhoneNumber(int simSlot) {
        TelephonyManager mgr = getSimTelephonyManager(simSlot);
        return mgr != null ? mgr.getLine1Number() : null;
    }

    @Override
	public int sendMultipartTextMessage(int simSlot, String destinationAddress, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
		// Returns 0 once the SMS service accepts the request, and 1 when the slot has no ISms or
		// the remote call throws.
		ISms mgr = getSimSmsManager(simSlot);
		if (mgr != null) {
			try {
				mgr.sendMultipartText(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
				return 0;
			} catch (Exception e) {
				QRomLog.w(TAG, e.toString());
			}
		}
		return 1;
	}
	
    @Override
    public boolean directCall(int simSlot, String number) {
        // ACTION_CALL dials at once, and the slot travels as the "simSlot" extra; NEW_TASK lets
        // the call start from a non-Activity context.
        Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        dialIntent.putExtra("simSlot", simSlot);
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(dialIntent);
            return true;
        } catch (Throwable e) {
            QRomLog.w(TAG, e.toString());
        }
        return false;
    }
}
