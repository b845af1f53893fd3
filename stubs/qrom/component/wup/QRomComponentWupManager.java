// Stand-in for the Tencent QRom WUP component (not served): sends request packets and hands the
// replies to the subclass. No WUP server is reachable from this build: every request is built and
// encoded, then reported to onReceiveError with ERROR_NO_SERVICE, as a failed send would be.
package qrom.component.wup;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.qq.jce.wup.UniPacket;

import java.util.concurrent.atomic.AtomicInteger;

import qrom.component.wup.base.ContextHolder;

public abstract class QRomComponentWupManager {
    /** The error code of a request that no service answers. */
    public static final int ERROR_NO_SERVICE = -1;

    private static final AtomicInteger NEXT_REQUEST_ID = new AtomicInteger(1);
    private Handler mWorker;

    public synchronized void startup(Context context) {
        ContextHolder.setApplicationContext(context);
        if (mWorker == null) {
            HandlerThread thread = new HandlerThread("QRomComponentWupManager");
            thread.start();
            mWorker = new Handler(thread.getLooper());
        }
    }

    public abstract void onGuidChanged(byte[] guid);

    public abstract void onReceiveAllData(int fromModelType, int requestId, int operType, QRomWupReqExtraData reqExtraData,
            QRomWupRspExtraData rspExtraData, String tag, byte[] data);

    public abstract void onReceiveError(int fromModelType, int requestId, int operType, QRomWupReqExtraData reqExtraData,
            QRomWupRspExtraData rspExtraData, String tag, int errorCode, String errorMsg);

    /**
     * Sends the packet once (no retry); the outcome comes to onReceiveAllData or onReceiveError
     * with the same fromModelType and operType. Returns the request id, or -1 before startup.
     */
    public int requestWupNoRetry(final int fromModelType, final int operType, UniPacket packet, int timeoutMillis) {
        Handler worker;
        synchronized (this) {
            worker = mWorker;
        }
        if (worker == null || packet == null) {
            return -1;
        }
        final int requestId = NEXT_REQUEST_ID.getAndIncrement();
        final String tag = packet.getServantName() + "." + packet.getFuncName();
        String message;
        try {
            packet.encode();
            message = "no WUP service for " + tag;
        } catch (RuntimeException e) {
            message = "cannot encode request " + tag + ": " + e;
        }
        final String errorMsg = message;
        worker.post(new Runnable() {
            @Override
            public void run() {
                onReceiveError(fromModelType, requestId, operType, null, null, tag, ERROR_NO_SERVICE, errorMsg);
            }
        });
        return requestId;
    }
}
