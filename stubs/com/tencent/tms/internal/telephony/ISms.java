// Stand-in for the Tencent TMS launcher SDK (not served): the binder interface of a vendor telephony
// service. No vendor service of this kind exists here, so Stub.asInterface answers only a local
// object that implements it, and null for any other binder (as for a missing service).
package com.tencent.tms.internal.telephony;

import android.os.IBinder;
import android.app.PendingIntent;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface ISms extends IInterface {

    void sendText(String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent)
            throws RemoteException;

    void sendMultipartText(String destAddr, String scAddr, List<String> parts, List<PendingIntent> sentIntents,
            List<PendingIntent> deliveryIntents) throws RemoteException;

    abstract class Stub {
        public static final String DESCRIPTOR = "com.tencent.tms.internal.telephony.ISms";

        private Stub() {
        }

        public static ISms asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // AIDL wraps a remote binder in a Proxy; here it gives null.
            return local instanceof ISms ? (ISms) local : null;
        }
    }
}
