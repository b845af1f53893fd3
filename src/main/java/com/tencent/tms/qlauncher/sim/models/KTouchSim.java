/*
 * Adapts dual-SIM operations for one device family to the BaseSim interface by calling slot-aware
 * overloads on the standard TelephonyManager and SmsManager through reflection, passing the slot
 * as an extra int argument. The phone binder and both managers are created on first use and cached
 * in fields. A successful lookup is reused; a failed one leaves the field null, so the next call
 * tries again. Query methods log failures and fall back to false, 0 or null. init only chooses the
 * column names and slot values used to tell the SIMs apart in call-log and SMS rows.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.DetectorUtils;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class KTouchSim extends BaseSim
{
	private static final String TAG = "KTouchSim";
	
	
	/**
	 * Binder proxy for the "phone" service; it stays null until getSimITelephony succeeds.
	 */
	private ITelephony mSimITelephony = null;
	/**
	 * Held as Object because every slot method on it is reached through SimUtils.invokeMethod
	 * rather than typed calls.
	 */
	private Object mSimTelephonyManager = null;
	private Object mSimSmsManager = null; 
	
	public KTouchSim(final Context context)
	{
		super(context);
	}
	
	/**
	 * Sets the inherited column names and per-slot values. SMS rows are told apart by sub_id
	 * "0"/"1"; call-log rows use simtype "1"/"2" by default.
	 */
	protected void init()
	{
		mCallLogExtraField = "simtype";
		mMsmExtraField = "sub_id";
		mCallNetwork1 = "1";
		mCallNetwork2 = "2";
		mMsmNetwork1 = "0";
		mMsmNetwork2 = "1";
		
		// When DetectorUtils.hasField returns nonzero for simtype on CallLog.Calls, the call log
		// switches to sub_id with zero-based values; for example, the second slot becomes "1"
		// instead of "2".
		if(DetectorUtils.hasField(mContext, CallLog.Calls.CONTENT_URI, "simtype") != 0)
		{
			mCallLogExtraField = "sub_id";
			mCallNetwork1 = "0";
			mCallNetwork2 = "1";
		}
	}
	

	/**
	 * Catches Throwable rather than only Exception, so errors from the binder lookup are also
	 * logged instead of propagating. One proxy serves both slots.
	 */
	public ITelephony getSimITelephony(int simID)
	{
		if(mSimITelephony == null)
		{
			try {
				IBinder ibinder = SimUtils.getBinderByServiceName("phone");
				mSimITelephony = ITelephony.Stub.asInterface(ibinder);
			} catch (Throwable e) {
				QRomLog.e(TAG, e.toString());
			}
			
		}
		
		return mSimITelephony;
	}
	
	/**
	 * Caches SmsManager.getDefault(); the slot is supplied later, on each sendMultipartTextMessage
	 * call.
	 */
	public Object getSimSmsManager(int simID)
	{
		if (mSimSmsManager == null) {
			try {
				mSimSmsManager = SmsManager.getDefault();


			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}

		return mSimSmsManager;
	}
	
	public Object getSimTelephonyManager(int simID)
	{
		if (mSimTelephonyManager == null) {
			try {
				
				mSimTelephonyManager = mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				
			} catch (Exception e) {
				QRomLog.e(TAG, e.toString());
			}
		}

		return mSimTelephonyManager;
	}

	
	/**
	 * Calls getSimState(int) reflectively and compares the result with SIM_STATE_READY. A null or
	 * non-Integer result throws inside the try and yields false, as does a missing manager.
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
	
	public Uri getSimContactUri(int simId)
	{
		return simId <= 0 ? Uri.parse("content://iccmsim/adn") : Uri.parse("content://iccmsim/adn_sub2");
	}
	
	/**
	 * A null result fails on unboxing inside the try, so it returns 0 just like a missing manager
	 * or a failed reflective call.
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
	 * The failure fallback of 0 equals TelephonyManager.CALL_STATE_IDLE, so callers cannot tell an
	 * idle slot from a failed query.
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
	 * Returns null both on failure and when getDeviceId(int) itself returns null.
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
	 * Returns 0 when the six-argument reflective call returns without throwing, and 1 when no
	 * manager exists or the call fails. So 0 says nothing about whether the message was sent or
	 * delivered; the PendingIntent lists carry that.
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
	 * Returns true only when startActivity does not throw. Any Throwable, for example from a
	 * missing call permission or handler, is logged and gives false. The slot goes under the
	 * capitalised "Subscription" key.
	 */
	public boolean directCall(int simId, String number)
	{
		boolean bret = false;
		final Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
		intent.putExtra("Subscription", simId);
		intent.putExtra("Bluetooth", "true");
		// NEW_TASK is required because mContext need not be an Activity, and starting an activity
		// from another context without it throws.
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
