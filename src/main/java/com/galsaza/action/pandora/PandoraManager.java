package com.galsaza.action.pandora;

import com.google.gson.Gson;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.control.ServiceCallback;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

import java.util.Map;

/**
 * Signs the selected speaker in to Pandora and reads its sign-in state (PlayQueue UserLogin /
 * GetUserInfo of "Pandora"). The speaker answers a JSON "Result" with the fields of
 * {@link SourceItemPandora}; MarkSearch carries the sign-in status code.
 */
public class PandoraManager {

    private static final String SOURCE = "Pandora";

    /**
     * Without a selected speaker, onFailure gets an IllegalStateException before any request is
     * sent.
     */
    public interface LoginCallback {
        /** v: the speaker's {@link SourceItemPandora}. */
        void onSuccess(Object v);

        void onFailure(Throwable error);
    }

    public void login(String userName, String password, String proxy, final LoginCallback callback) {
        DlnaService service = service();
        if (service == null) {
            // Reported at once on the caller's thread, before login returns.
            callback.onFailure(new IllegalStateException("No speaker"));
            return;
        }
        service.login(SOURCE, userName, password, proxy, new ServiceCallback() {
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

    /**
     * Unlike login, the parsed item arrives through onLoginResult of the DlnaService callback.
     */
    public void checkLogin(final DlnaService.PandoraLoginCallback callback) {
        DlnaService service = service();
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

    /**
     * Null when no speaker is selected or the manager gives no service for its uuid; both callers
     * treat null as no speaker.
     */
    private static DlnaService service() {
        DeviceItem device = WAApplication.instance.selectedDevice;
        return device == null ? null : DlnaServiceManager.getInstance().getDlnaService(device.uuid);
    }

    /** The item of the answer's "Result"; an empty (signed-out) item when it has none. */
    static SourceItemPandora parse(Map data) {
        Object result = data == null ? null : data.get("Result");
        SourceItemPandora item = null;
        if (result != null) {
            try {
                // The answer is parsed as JSON text. Gson returns null for empty text, and the
                // empty item below then stands for signed out.
                item = new Gson().fromJson(result.toString(), SourceItemPandora.class);
            } catch (RuntimeException e) {
                item = null;
            }
        }
        return item == null ? new SourceItemPandora() : item;
    }
}
