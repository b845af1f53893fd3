/*
 * Implements the dual-SIM operations for phones whose telephony manager exposes per-slot "Gemini"
 * methods, calling them by reflection with the slot index as the only argument. A single telephony
 * manager and a single phone binder are cached and shared by both slots, while SMS uses two
 * binders, one per slot. init runs the ICCID lookups through getSimId, so the telephony manager
 * and mContext must already be usable when it is called. Failures are logged and turned into
 * neutral results: false, 0, null or a fixed contact URI.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.tms.internal.telephony.ISms;
import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.DetectorUtils;
import com.tencent.tms.qlauncher.sim.SimUtils;

import qrom.component.log.QRomLog;

public class MTKSim extends BaseSim {
    private static final String TAG = "MTKSim";
    /**
     * Single binder shared by both slots; simIndex is ignored when fetching it.
     */
    private Object mSimITelephony = null;
    /**
     * Two-slot array: slot 0 comes from "isms" and slot 1 from "isms2". It is created once and
     * kept even if a lookup inside it fails.
     */
    private ISms[] mSimSmsManager = null;
    /**
     * The one system telephony manager; per-slot data is selected by the argument passed to each
     * Gemini method, not by a second manager.
     */
    private Object mSimTelephonyManager = null;

    public MTKSim(Context context) {
        super(context);

    }

    @Override
    protected void init() {
        mCallLogExtraField = "simid";
        mMsmExtraField = "sim_id";
        // The database id of each SIM becomes the network value used to match call-log and SMS
        // rows. A negative id (not found) falls back to the slot number, so id -1 for slot 0 gives
        // "0" and id 7 gives "7".
        int id = getSimId(0);

        mMsmNetwork1 = (id < 0 ? "0" : String.valueOf(id));
        // Call log and SMS share the same value for each slot.
        mCallNetwork1 = mMsmNetwork1;

        id = getSimId(1);
        mMsmNetwork2 = (id < 0 ? "1" : String.valueOf(id));
        mCallNetwork2 = mMsmNetwork2;
    }

    @Override
    public Object getSimITelephony(int simIndex) {
        // Lazy init; if the lookup throws, the field stays null and the next call tries again.
        if (mSimITelephony == null) {
            try {
                mSimITelephony = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone"));
            } catch (Throwable th) {
                QRomLog.e(TAG, th.toString());
            }
        }
        return mSimITelephony;
    }

    @Override
    public ISms getSimSmsManager(int simIndex) {
        if (mSimSmsManager == null) {
            try {
                // The array is assigned before the lookups, so a throw on "isms2" leaves slot 0
                // filled and slot 1 null, with no retry on later calls because the array is no
                // longer null.
                mSimSmsManager = new ISms[2];
                mSimSmsManager[0] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms"));

                mSimSmsManager[1] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms2"));
            } catch (Throwable th) {
                QRomLog.e(TAG, th.toString());
            }
        }

        // simIndex indexes the array directly, so only 0 and 1 are usable.
        return (mSimSmsManager != null ? mSimSmsManager[simIndex] : null);
    }

    @Override
    public Object getSimTelephonyManager(int simIndex) {
        if (mSimTelephonyManager == null) {
            try {
                mSimTelephonyManager = mContext.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }

        return mSimTelephonyManager;
    }

    @Override
    public boolean isSimStateReady(int simIndex) {
        Object obj = getSimTelephonyManager(simIndex);
        if (obj != null) {
            try {
                Integer res = (Integer) SimUtils.invokeMethod(obj, "getSimStateGemini", new Class[] {
                    int.class
                }, new Object[] {
                    simIndex
                });

                // True only when the reflected state equals 5. A null result fails the unboxing,
                // is caught, and yields false like any other error.
                return res.intValue() == 5;
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }

        return false;
    }

    private static final String MTKContactsClassName = "com.mediatek.providers.contacts.SimCardUtils";
    private static final String MTKContactsMethodName = "getSimUri";

    @Override
    public Uri getSimContactUri(int simIndex) {
        Uri uri = null;
        try {
            // The static getSimUri of the vendor contacts class supplies the URI. The ICC
            // fallbacks below apply only when that call throws, not when it returns null.
            uri = (Uri) SimUtils.invokeStaticMethod(MTKContactsClassName, MTKContactsMethodName, new Class[] {
                int.class
            }, new Object[] {
                simIndex
            });

        } catch (Exception e) {
            QRomLog.e(TAG, e.toString());
            // Negative indexes are treated as the first slot.
            if (simIndex <= 0) {
                uri = Uri.parse("content://icc/adn1");
            } else {
                uri = Uri.parse("content://icc/adn2");
            }
        }
        return uri;
    }

    @Override
    public int getSimNetworkType(int simIndex) {
        Object obj = getSimTelephonyManager(simIndex);
        if (obj != null) {
            try {
                return (Integer) SimUtils.invokeMethod(obj, "getNetworkTypeGemini", new Class[] {
                    int.class
                }, new Object[] {
                    simIndex
                });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }

        return 0;
    }

    @Override
    public int getSimCallState(int simIndex) {
        Object obj = getSimTelephonyManager(simIndex);
        if (obj != null) {
            try {
                return (Integer) SimUtils.invokeMethod(obj, "getCallStateGemini", new Class[] {
                    int.class
                }, new Object[] {
                    simIndex
                });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return 0;
    }

    @Override
    public String getSimImei(int simIndex) {
        Object obj = getSimTelephonyManager(simIndex);
        if (obj != null) {
            try {
                return (String) SimUtils.invokeMethod(obj, "getDeviceIdGemini", new Class[] {
                    int.class
                }, new Object[] {
                    simIndex
                });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }

        return null;
    }

    @Override
    public String getSimImsi(int simIndex) {
        Object obj = getSimTelephonyManager(simIndex);
        if (obj != null) {
            try {
                return (String) SimUtils.invokeMethod(obj, "getSubscriberIdGemini", new Class[] {
                    int.class
                }, new Object[] {
                    simIndex
                });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }

        return null;
    }

    @Override
    public String getSimPhoneNumber(int simIndex) {
        Object obj = getSimTelephonyManager(simIndex);
        if (obj != null) {
            try {
                // Like the other getters, this passes the slot to the Gemini method, so simIndex
                // selects which number is read.
                return (String) SimUtils.invokeMethod(obj, "getLine1NumberGemini", new Class[] {
                    int.class
                }, new Object[] {
                    simIndex
                });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    @Override
    public boolean directCall(int simIndex, String number) {
        boolean result = true;
        // Picks one of three ways to place the call by SDK level. Each returns true once the
        // broadcast or activity start does not throw, which does not confirm the call went
        // through.
        if (!SimUtils.isSDKVersionMoreOrEqual4_0()) {
            // Below 4.0: a plain broadcast carrying the number and the slot under two keys. If it
            // throws, control falls into the next branch, since any level below 4.0 is also below
            // 4.1.
            Intent it = new Intent("out_going_call_to_phone_app");
            it.putExtra("number", number);
            it.putExtra("simId", simIndex);
            it.putExtra("com.android.phone.extra.slot", simIndex);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.sendBroadcast(it);
                return result;
            } catch (Exception e) {
                QRomLog.d(TAG, e.toString());
            }
        }

        if (!SimUtils.isSDKVersionMoreOrEqual4_1()) {
            final String action = "com.android.phone.OutgoingCallReceiver";
            // Explicit broadcast to the phone app's outgoing-call receiver, with the number as a
            // tel URI and the slot forced.
            Intent it = new Intent(action);
            it.putExtra("com.android.phone.extra.slot", simIndex);
            it.putExtra("simId", simIndex);
            it.putExtra("com.android.phone.force.slot", true);

            it.setClassName("com.android.phone", "com.android.phone.OutgoingCallReceiver");
            it.setData(Uri.fromParts("tel", number, null));

            try {
                mContext.sendBroadcast(it);
                return result;
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        } else {
            // 4.1 and above: a normal ACTION_CALL activity with the slot extras.
            // FLAG_ACTIVITY_NEW_TASK lets it start from a context that is not an activity.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));

            intent.putExtra("simId", simIndex);
            intent.putExtra("com.android.phone.extra.slot", simIndex);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                mContext.startActivity(intent);
                return result;
            } catch (Throwable th) {
                QRomLog.e(TAG, th.toString());
            }
        }

        // Reached only when the last attempted path throws.
        return false;
    }

    /**
     * Reads the ICCID of the given slot through getSimSerialNumberGemini. It returns null on any
     * failure, which makes getSimId go straight to the lookup by slot.
     */
    private String getSimIccId(int simIndex) {
        Object obj = getSimTelephonyManager(simIndex);
        if (obj != null) {
            try {
                return (String) SimUtils.invokeMethod(obj, "getSimSerialNumberGemini", new Class[] {
                    int.class
                }, new Object[] {
                    simIndex
                });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }

        return null;
    }

    // Looks up the SIM's id by its ICCID, falling back to a lookup by slot index.
    private int getSimId(int simIndex) {
        // -1 is kept when there is no ICCID, so the slot lookup below runs. It also runs when the
        // ICCID lookup gives a negative value. The result can still be negative, which init maps
        // to the slot number.
        int simId = -1;

        String iccid = getSimIccId(simIndex);
        if (iccid != null) {
            simId = DetectorUtils.get_idInDBBySimIccId(mContext, iccid);
        }

        if (simId < 0) {
            simId = DetectorUtils.get_idInDBBySimIndex(mContext, simIndex);
        }
        return simId;
    }
}
