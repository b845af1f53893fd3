/*
 * Implements the dual-SIM operations of BaseSim for a device family whose telephony stack exposes
 * multi-SIM classes. Both managers are obtained by reflection from the static getDefault of
 * android.telephony.MSimTelephonyManager and android.telephony.MSimSmsManager, and the binder
 * comes from the "phone_msim" service. Each is cached on first successful lookup and retried while
 * still null. Queries then call slot-taking methods reflectively, logging failures and returning
 * false, 0 or null. init picks the call-log and SMS columns that tag rows with a slot.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ITelephonyMSim;
import com.tencent.tms.qlauncher.sim.DetectorUtils;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class KTouchSimV2 extends BaseSim
{
	private static final String TAG = "KTouchSimV2";
	
	/**
	 * Multi-SIM binder proxy, filled lazily by getSimITelephony; it stays null after a failed
	 * lookup.
	 */
	private ITelephonyMSim mSimITelephony = null;
	/**
	 * Both managers are typed Object because their classes are looked up by name and every call on
	 * them goes through reflection.
	 */
	private Object mSimSmsManager = null;
	private Object mSimTelephonyManager = null;
	
	public KTouchSimV2(final Context context)
	{
		super(context);
	}
	
	/**
	 * Defaults: SMS rows use sub_id with "0"/"1", and call-log rows use simtype with "1"/"2".
	 */
	protected void init()
	{
		mCallLogExtraField = "simtype";
		mMsmExtraField = "sub_id";
		mCallNetwork1 = "1";
		mCallNetwork2 = "2";
		mMsmNetwork1 = "0";
		mMsmNetwork2 = "1";
		
		// A nonzero result from DetectorUtils.hasField for simtype moves the call log to sub_id
		// with zero-based values, so slot one is matched by "0" rather than "1".
		if(DetectorUtils.hasField(mContext, CallLog.Calls.CONTENT_URI, "simtype") != 0)
		{
			mCallLogExtraField = "sub_id";
			mCallNetwork1 = "0";
			mCallNetwork2 = "1";
		}
	}
	

	/**
	 * Catches Throwable, so errors from the service lookup are also logged rather than thrown;
	 * callers must handle a null return.
	 */
	public ITelephonyMSim getSimITelephony(int simID)
	{
		if(mSimITelephony == null)
		{
			try {
				
				IBinder ibinder = SimUtils.getBinderByServiceName("phone_msim");
				mSimITelephony = ITelephonyMSim.Stub.asInterface(ibinder);
			} catch (Throwable e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		
		return mSimITelephony;
	}
	
	/**
	 * Invokes the static getDefault of MSimSmsManager with null parameter types and arguments; any
	 * exception leaves the field null for a later retry.
	 */
	public Object getSimSmsManager(int simID)
	{
		if(mSimSmsManager == null)
		{
			try {
				
				final String methodClass = "android.telephony.MSimSmsManager";
				mSimSmsManager = SimUtils.invokeStaticMethod(methodClass, "getDefault", null, null);

			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}	
		}
		
		return mSimSmsManager;
	}
	
	/**
	 * Same lazy lookup as getSimSmsManager, here for MSimTelephonyManager; every telephony query
	 * below depends on it.
	 */
	public Object getSimTelephonyManager(int simID)
	{
		if(mSimTelephonyManager == null)
		{
			try {
				
				final String methodClass = "android.telephony.MSimTelephonyManager";
				mSimTelephonyManager = SimUtils.invokeStaticMethod(methodClass, "getDefault", null, null);
				
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		
		return mSimTelephonyManager;
	}

	/**
	 * Compares the reflective getSimState(int) result with SIM_STATE_READY. A null result throws
	 * on intValue inside the try, so it reports false rather than crashing.
	 */
	public boolean isSimStateReady(int simId)
	{
		final Object telephonyManager = getSimTelephonyManager(simId);
		if(telephonyManager != null)
		{
			try {
				final Integer result = (Integer) SimUtils.invokeMethod(
						telephonyManager, 
						"getSimState", 
						new Class<?>[] {
							int.class
						}, 
						new Object[] {
							simId
						});
				
				final int value = Integer.valueOf(TelephonyManager.SIM_STATE_READY).intValue();
				return result.intValue() == value;
				
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}
		return false;
	}
	
	/**
	 * Any simId of 0 or less gives the adn URI and any positive id gives adn_sub2; for example, -1
	 * still selects adn.
	 */
	public Uri getSimContactUri(int simId)
	{
		return simId <= 0 ? Uri.parse("content://iccmsim/adn") : Uri.parse("content://iccmsim/adn_sub2");
	}
	
	/**
	 * Returns 0 when the manager is missing, the call throws, or the result is null, since
	 * unboxing null fails inside the try.
	 */
	public int getSimNetworkType(int simId)
	{
		final Object telephonyManager = getSimTelephonyManager(simId);
		if(telephonyManager != null)
		{
			try
			{
				final Integer value = (Integer) SimUtils.invokeMethod(
						telephonyManager, 
						"getNetworkType", 
						new Class<?>[] {
								int.class
						}, 
						new Object[] {
								simId
						});
				
				return value;
			}
			catch (Exception e) 
			{
				QRomLog.e(TAG, e.toString());
			}
			
		}
		return 0;
	}

	/**
	 * A fallback of 0 is the same value as TelephonyManager.CALL_STATE_IDLE, so failure reads as
	 * idle.
	 */
	public int getSimCallState(int simId)
	{
		final Object telephonyManager = getSimTelephonyManager(simId);
		if(telephonyManager != null)
		{
			try
			{
				final Integer value = (Integer) SimUtils.invokeMethod(
						telephonyManager, 
						"getCallState", 
						new Class<?>[] {
								int.class
						}, 
						new Object[] {
								simId
						});
				
				return value;
			}
			catch (Exception e) 
			{
				QRomLog.e(TAG, e.toString());
			}
			
		}
		return 0;
	}
	
	/**
	 * Device id for the slot, or null on any failure.
	 */
	public String getSimImei(int simId)
	{
		final Object telephonyManager = getSimTelephonyManager(simId);
		if(telephonyManager != null)
		{
			try
			{
				final String value = (String) SimUtils.invokeMethod(
						telephonyManager, 
						"getDeviceId", 
						new Class<?>[] {
								int.class
						}, 
						new Object[] {
								simId
						});
				
				return value;
			}
			catch (Exception e) 
			{
				QRomLog.e(TAG, e.toString());
			}
			
		}
		return null;
	}
	
	/**
	 * Subscriber id for the slot; null may mean failure or an empty slot.
	 */
	public String getSimImsi(int simId)
	{
		final Object telephonyManager = getSimTelephonyManager(simId);
		if(telephonyManager != null)
		{
			try
			{
				final String value = (String) SimUtils.invokeMethod(
						telephonyManager, 
						"getSubscriberId", 
						new Class<?>[] {
								int.class
						}, 
						new Object[] {
								simId
						});
				
				return value;
			}
			catch (Exception e) 
			{
				QRomLog.e(TAG, e.toString());
			}
			
		}
		return null;
	}

	public String getSimPhoneNumber(int simId)
	{
		final Object telephonyManager = getSimTelephonyManager(simId);
		if(telephonyManager != null)
		{
			try
			{
				final String value = (String) SimUtils.invokeMethod(
						telephonyManager, 
						"getLine1Number", 
						new Class<?>[] {
								int.class
						}, 
						new Object[] {
								simId
						});
				
				return value;
			}
			catch (Exception e) 
			{
				QRomLog.e(TAG, e.toString());
			}
			
		}
		return null;
	}
	
	/**
	 * Hands the parts and intent lists to the reflective overload with the slot as the last int.
	 * Returns 0 if the call returned normally and 1 if no manager exists or it threw; the outcome
	 * of sending arrives through the PendingIntents.
	 */
	public int sendMultipartTextMessage(int simId, String destAddr, String scAddr, ArrayList<String> msmTexts, ArrayList<PendingIntent> sentArray, ArrayList<PendingIntent> deliverArray)
	{
		final Object msmManager = getSimSmsManager(simId);
		if(msmManager != null)
		{
			try
			{
				SimUtils.invokeMethod(
						msmManager, 
						"sendMultipartTextMessage", 
						new Class<?>[] {
							String.class,
							String.class,
							List.class,
							List.class,
							List.class,
							int.class
						}, 
						new Object[] {
								destAddr,
								scAddr,
								msmTexts,
								sentArray,
								deliverArray,
								simId
						});
				
				return 0;
			}
			catch (Exception e)
			{
				QRomLog.w(TAG, e.toString());
			}
		}
		
		return 1;
	}
	
	/**
	 * Puts the slot under a lowercase "subscription" key. Returns true only if startActivity did
	 * not throw; any Throwable is logged and gives false.
	 */
	public boolean directCall(int simId, String number)
	{
		boolean bret = false;
		final Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
		intent.putExtra("subscription", simId);
		// NEW_TASK is needed because mContext may be a non-Activity context, from which starting
		// an activity without it throws.
		intent.putExtra("Bluetooth", "true");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		try
		{
			mContext.startActivity(intent);
			bret = true;
		}
		catch (Throwable e) 
		{
			QRomLog.w(TAG, e.toString());
		}
		
		return bret;
	}	
}
