// Stand-in for the Tencent QRom WUP component (not served): one call to a servant function. No WUP
// server is reachable from this build, so start() builds the request packet and then reports the
// call as failed with WUP_ERROR_NO_SERVICE, through the same error path a network failure takes.
package qrom.component.wup.apiv2;

import android.os.Handler;

import com.qq.jce.wup.UniPacket;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AsyncWupMethod {
    /** The error code of a call that no service answers. */
    public static final int WUP_ERROR_NO_SERVICE = -1;

    private static final AtomicLong NEXT_REQUEST_ID = new AtomicLong(1);
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AsyncWupMethod");
        t.setDaemon(true);
        return t;
    });

    private final String servantName;
    private final String funcName;
    protected final AsyncWupOption mWupOption;
    private long requestId;

    public AsyncWupMethod(String servantName, String funcName, AsyncWupOption option) {
        this.servantName = servantName;
        this.funcName = funcName;
        this.mWupOption = option == null ? new AsyncWupOption(null, null) : option;
    }

    public long getRequestId() {
        return requestId;
    }

    /** Puts the call's arguments into the request packet. */
    protected abstract void fillReqUniPacket(UniPacket uniPacket);

    /** Takes the call's results from the reply packet. */
    protected abstract void fillFieldsByUniPacket(UniPacket uniPacket);

    protected void onFinished() {
    }

    protected void onError(int errorCode, String errorMessage) {
    }

    protected void handleFinished() {
        onFinished();
    }

    protected void handleError(int errorCode, String errorMessage) {
        onError(errorCode, errorMessage);
    }

    /** Sends the call; the outcome comes to handleFinished or handleError on another thread. */
    public void start() {
        requestId = NEXT_REQUEST_ID.getAndIncrement();
        final UniPacket packet = new UniPacket();
        packet.setServantName(servantName);
        packet.setFuncName(funcName);
        Runnable deliver;
        try {
            fillReqUniPacket(packet);
            packet.encode();
            deliver = () -> handleError(WUP_ERROR_NO_SERVICE, "no WUP service for " + servantName + "." + funcName);
        } catch (RuntimeException e) {
            deliver = () -> handleError(WUP_ERROR_NO_SERVICE, "cannot build request: " + e);
        }
        if (mWupOption.getCallbackLooper() != null) {
            new Handler(mWupOption.getCallbackLooper()).post(deliver);
        } else {
            WORKER.execute(deliver);
        }
    }
}
