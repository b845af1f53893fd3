/*
 * Maps BaseSim's dual-SIM operations onto multi-SIM telephony classes looked up by name.
 * MSimTelephonyManager and MSimSmsManager come from static getDefault calls, and the binder comes
 * from the "phone_msim" service. Each is cached after its first successful lookup and retried
 * while null. All slot-specific queries and SMS sending go through reflective calls that take the
 * slot as an int, with failures logged and mapped to false, 0, 1 or null. Unlike a probe-based
 * setup, init fixes sub_id with zero-based values for both call log and SMS.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ITelephonyMSim;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class LaSim extends BaseSim
{
	private static final String TAG = "LaSim";
	
	/**
	 * Lazily filled multi-SIM binder proxy; null until a lookup succeeds.
	 */
	private ITelephonyMSim mSimITelephony = null;
	/**
	 * Both managers stay Object because their classes are resolved by name at run time.
	 */
	private Object mSimSmsManager = null;
	private Object mSimTelephonyManager = null;
	
	public LaSim(final Context context)
	{
		super(context);
	}
	
	/**
	 * No call-log probing here: both call-log and SMS rows are matched on sub_id, with "0" for the
	 * first slot and "1" for the second.
	 */
	@Override
	protected void init()
	{
		mMsmExtraField = "sub_id";
		mCallLogExtraField = "sub_id";
		mMsmNetwork1 = "0";
		mCallNetwork1 = "0";
		mMsmNetwork2 = "1";
		mCallNetwork2 = "1";
	}

	
	/**
	 * Catches Throwable so that errors from the binder lookup are logged; a null return means the
	 * next call retries.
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
	 * Reflective static getDefault on MSimSmsManager; failure is logged and leaves the field null.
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
	 * Lazy MSimTelephonyManager lookup shared by every query method in the class.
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
	 * True only when getSimState(int) returns an Integer equal to SIM_STATE_READY. A null, a wrong
	 * type or a failed call all end in false.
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
	 * Ids of 0 and below select adn; positive ids select adn_sub2. For example, simId 2 also gives
	 * adn_sub2.
	 */
	public Uri getSimContactUri(int simId)
	{
		return simId <= 0 ?  Uri.parse("content://iccmsim/adn") : Uri.parse("content://iccmsim/adn_sub2");
	}

	
	/**
	 * Null results fail on unboxing inside the try, so a missing manager, a thrown call and a null
	 * value all return 0.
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
	 * Because 0 is also CALL_STATE_IDLE, a failed query looks like an idle line.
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
	 * Device id for the slot, or null when the manager or the call fails.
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
	 * Returns 0 once the reflective send returns normally and 1 when the manager is missing or the
	 * call throws.
	 */
	public int sendMultipartTextMessage(int simId, String destAddr, String scAddr, ArrayList<String> msmTexts, ArrayList<PendingIntent> sentArray, ArrayList<PendingIntent> deliverArray)
	{
		final Object msmManager = getSimSmsManager(simId);
		if(msmManager != null)
		{
			try
			{
				// A null service-centre address is passed as an empty string; for example, scAddr
				// null becomes "", while "+123" is sent unchanged.
				final String sAddress = scAddr == null ? "" : scAddr;
				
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
								sAddress,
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
	 * Adds a boolean "Cdma_Supp" extra beside the lowercase "subscription" slot key. True only
	 * means startActivity did not throw; any Throwable is logged and gives false.
	 */
	public boolean directCall(int simId, String number)
	{
		boolean bret = false;
		final Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
		intent.putExtra("subscription", simId);
		intent.putExtra("Bluetooth", "true");
		intent.putExtra("Cdma_Supp", true);
		// NEW_TASK is required because mContext may not be an Activity, and starting an activity
		// from such a context without it throws.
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
