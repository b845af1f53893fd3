package com.galsaza.host;

import android.content.Intent;
import android.content.ServiceConnection;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part of binding a service: as Android would, it creates the app's service on the
 * first bind and hands its binder to the connection (Robolectric alone hands a null binder).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextShadow extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        // The service is created before Robolectric binds, so the binding hands the connection the
        // service's binder instead of a null one.
        AppHost.serviceFor(intent);
        return super.bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        // The same for the executor form, so the app gets the binder whichever overload it calls.
        AppHost.serviceFor(intent);
        return super.bindService(intent, flags, executor, connection);
    }
}
