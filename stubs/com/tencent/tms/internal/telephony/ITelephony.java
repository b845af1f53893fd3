// Stand-in for the Tencent TMS launcher SDK (not served): the binder interface of a vendor telephony
// service. No vendor service of this kind exists here, so Stub.asInterface answers only a local
// object that implements it, and null for any other binder (as for a missing service).
package com.tencent.tms.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony extends IInterface {

    int getCallState() throws RemoteException;

    int getNetworkType() throws RemoteException;

    abstract class Stub {
        public static final String DESCRIPTOR = "com.tencent.tms.internal.telephony.ITelephony";

        private Stub() {
        }

        public static ITelephony asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // AIDL wraps remote binders in a Proxy; here: null.
            return local instanceof ITelephony ? (ITelephony) local : null;
        }
    }
}
