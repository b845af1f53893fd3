/*
 * Looks up a speaker's DlnaService by uuid and calls its login or getUserInfo for the source
 * "Douban", turning the answer map into a SourceItemDouban with parse. Only login races the
 * speaker's answer against a main-thread timer, and a shared one-element flag lets exactly one of
 * the timer, success and failure reach the callback. checkLogin and getLoginInfo make the same
 * getUserInfo request and differ only in which callback type and method receive the parsed item.
 */
package com.galsaza.action.douban;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.control.ServiceCallback;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

import java.util.Map;

/**
 * Signs a speaker in to Douban FM and reads its sign-in state (PlayQueue UserLogin / GetUserInfo
 * of "Douban"). The speaker answers a JSON "Result" with the fields of {@link SourceItemDouban}.
 */
public class DoubanLoginManager {

    private static final String SOURCE = "Douban";

    /**
     * Signs in; code is the sign-in kind the speaker expects, timeoutSeconds how long to wait for
     * its answer before reporting a failure.
     */
    public void login(DeviceItem device, String userName, String password, int code, int timeoutSeconds,
            final DlnaService.DoubanLoginCallback callback) {
        DlnaService service = service(device);
        if (service == null) {
            callback.onFailure(new IllegalStateException("No speaker"));
            return;
        }
        // Shared guard for the timer and both answer paths: whichever enters its synchronized
        // block first sets it and reports, and any later arrival returns without reporting.
        final boolean[] answered = {false};
        // Bound to the main looper, so the timeout failure is delivered on the main thread
        // whatever thread called login.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The delay is computed in long milliseconds, e.g. 30 gives 30000; a zero or negative
        // timeoutSeconds lets the timeout run as soon as the main thread is free.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (answered) {
                    if (answered[0]) {
                        return;
                    }
                    answered[0] = true;
                }
                callback.onFailure(new IllegalStateException("Douban login timed out"));
            }
        }, timeoutSeconds * 1000L);
        // The sign-in kind is sent as its decimal string, e.g. 2 becomes "2".
        service.login(SOURCE, userName, password, String.valueOf(code), new ServiceCallback() {
            @Override
            public void onSuccess(Map data) {
                synchronized (answered) {
                    if (answered[0]) {
                        return;
                    }
                    answered[0] = true;
                }
                // This handler is private to the call and holds only the timeout runnable, so
                // clearing all its messages cancels the timeout.
                handler.removeCallbacksAndMessages(null);
                callback.onLoginResult(parse(data));
            }

            @Override
            public void onFailure(Throwable error) {
                synchronized (answered) {
                    if (answered[0]) {
                        return;
                    }
                    answered[0] = true;
                }
                handler.removeCallbacksAndMessages(null);
                callback.onFailure(error);
            }
        });
    }

    /** The speaker's sign-in state. */
    public void checkLogin(DeviceItem device, final DlnaService.DoubanLoginCallback callback) {
        DlnaService service = service(device);
        if (service == null) {
            callback.onFailure(new IllegalStateException("No speaker"));
            return;
        }
        service.getUserInfo(SOURCE, new ServiceCallback() {
            @Override
            public void onSuccess(Map data) {
                callback.onLoginResult(parse(data));
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /** The speaker's Douban source with its sign-in. */
    public void getLoginInfo(DeviceItem device, final DlnaService.DoubanCallback callback) {
        DlnaService service = service(device);
        if (service == null) {
            callback.onFailure(new IllegalStateException("No speaker"));
            return;
        }
        service.getUserInfo(SOURCE, new ServiceCallback() {
            @Override
            public void onSuccess(Map data) {
                callback.onSuccess(parse(data));
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    private static DlnaService service(DeviceItem device) {
        return device == null ? null : DlnaServiceManager.getInstance().getDlnaService(device.uuid);
    }

    /** The item of the answer's "Result"; an empty (signed-out) item when it has none. */
    static SourceItemDouban parse(Map data) {
        // A null map or a missing "Result" key skips parsing and ends in the default item.
        Object result = data == null ? null : data.get("Result");
        SourceItemDouban item = null;
        if (result != null) {
            try {
                // The value is turned into text with toString before Gson reads it; malformed JSON
                // makes Gson throw a RuntimeException, caught below.
                item = new Gson().fromJson(result.toString(), SourceItemDouban.class);
            } catch (RuntimeException e) {
                item = null;
            }
        }
        // Callers never get null: a missing answer, a parse error or Gson returning null for the
        // text "null" all become a default SourceItemDouban.
        return item == null ? new SourceItemDouban() : item;
    }
}
