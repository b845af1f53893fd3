/*
 * Exchanges the authorization code for tokens and sends them to the device, showing a waiting
 * label meanwhile. Once the activity exists, requestTokenByCode asks DuerosAccountApi for an
 * access token. CodeTokenCallback then copies the tokens into loginInfo and calls sendAccessToken,
 * whose AccessTokenCallback leads to the success page. Each callback retries its own call up to
 * three times before showFailure opens the failure page. Data info, login info and config are
 * inherited fields and must be set before the view is created.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.CircularProgressBar.developer.SimpleProgressBar;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.baiduvoice.dueros.DuerosAccountApi;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import config.ThemeColors;

public class FragDuerosLoginRequest extends FragDuerosBase {
    SimpleProgressBar progressBar;
    TextView labelText;
    Button backButton;
    TextView titleText;
    /**
     * Created with the fragment. showFailure and showSuccess post through it, so navigation runs
     * after the current callback has returned.
     */
    Handler handler = new Handler();
    /**
     * Held as fields so that each callback's retry counter lasts across attempts within this
     * fragment.
     */
    CodeTokenCallback codeCallback = new FragDuerosLoginRequest.CodeTokenCallback();
    AccessTokenCallback tokenCallback = new FragDuerosLoginRequest.AccessTokenCallback();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login_request, container, false);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The exchange starts here, after onCreateView has built the views and the activity is
        // attached.
        requestTokenByCode();
    }

    @Override
    public void initView() {
        progressBar = (SimpleProgressBar) rootView.findViewById(R.id.anim_load);
        labelText = (TextView) rootView.findViewById(R.id.tv_label0);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);

        labelText.setText(SkinHelper.lookupString("dueros_Landing") + "...");

        initPageView(rootView);
        backButton.setVisibility(View.GONE);

        // dataInfo must already be set, because it is dereferenced here.
        if (dataInfo.deviceItem == null || dataInfo.deviceItem == null) return;
        String title = dataInfo.deviceItem.Name;
        if (StringUtils.isBlank(title)) {
            title = dataInfo.deviceItem.ssidName;
        }
        if (titleText != null) {
            FontManager.setTextWithStyle(titleText, title, Typeface.NORMAL);
        }
    }

    @Override
    public void bindSlots() {
    }

    @Override
    public void initUtils() {
        applyTheme();
    }

    private void applyTheme() {
        labelText.setTextColor(ThemeColors.labelTextColor);
    }
    /**
     * Missing data, device item, login info or config goes straight to the failure page. Otherwise
     * the API call runs on the UI thread and reports to codeCallback.
     */
    private void requestTokenByCode() {
        if (getActivity() == null) {
            return;
        }

        if (dataInfo == null || dataInfo.deviceItem == null || loginInfo == null || alexaConfig == null) {
            showFailure();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DuerosAccountApi.requestAccessToken(alexaConfig, loginInfo.code, codeCallback);
                }
            });
        }
    }
    /**
     * Second step: sends the access and refresh tokens to the device item, reporting to
     * tokenCallback, under the same checks as requestTokenByCode.
     */
    private void sendAccessToken() {
        if (getActivity() == null) {
            return;
        }
        if (dataInfo == null || dataInfo.deviceItem == null || loginInfo == null || alexaConfig == null) {
            showFailure();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DuerosAccountApi.setAccessToken(dataInfo.deviceItem, loginInfo.access_token, loginInfo.refresh_token, tokenCallback);
                }
            });
        }
    }
    /**
     * Opens the failure page with the current data, login info and config, so its retry button can
     * repeat the exchange.
     */
    private void showFailure() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragDuerosLoginFailed pageLoginFailed = new FragDuerosLoginFailed();
                pageLoginFailed.setDataInfo(dataInfo);
                pageLoginFailed.setLoginInfo(loginInfo);
                pageLoginFailed.setAlexaConfig(alexaConfig);
                FragmentNavigator.show(getActivity(), dataInfo.frameId, pageLoginFailed, false);
            }
        });
    }
    private void showSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragDuerosLoginSuccess pageLoginSuccess = new FragDuerosLoginSuccess();
                pageLoginSuccess.setDataInfo(dataInfo);
                pageLoginSuccess.setLoginInfo(loginInfo);
                pageLoginSuccess.setAlexaConfig(alexaConfig);
                FragmentNavigator.show(getActivity(), dataInfo.frameId, pageLoginSuccess, false);
            }
        });
    }
    class CodeTokenCallback implements DuerosAccountApi.DuerosLoginCallback {

        /**
         * Counts retries since the last access_token reply. After a first failed attempt the count
         * becomes 1 and the request repeats; when the fourth attempt fails, the count is already 3
         * and the flow stops.
         */
        private int retryCount = 0;

        @Override
        public void onLoginInfo(DuerosLoginInfo info) {

            AppLog.logger.log("MUZO-UI", "Dueros getTokenByCode onSuccess");
            // Only replies typed "access_token" advance the flow. Any other type goes to the
            // failure page. A null requestType throws.
            if (info.requestType.equals("access_token")) {
                retryCount = 0;
                loginInfo.access_token = info.access_token;
                loginInfo.refresh_token = info.refresh_token;
                sendAccessToken();
            } else {
                showFailure();
            }
        }

        @Override
        public void onError(int error, Exception e) {
            AppLog.logger.log("MUZO-UI", "Dueros getTokenByCode onFailed " + error + " " + e.getLocalizedMessage());
            if (retryCount < 3) {
                retryCount++;
                requestTokenByCode();
                return;
            }

            // Only after the retries run out does the user see the error code, in a toast.
            WAApplication.instance.showToast(FragDuerosLoginRequest.this.getActivity(), true, "Code = "+error);
            showFailure();
        }
    }

    class AccessTokenCallback extends EmptyResultCallback {

        /**
         * Same scheme as CodeTokenCallback: sendAccessToken is retried up to three times, then the
         * failure page opens; a success resets the count.
         */
        private int retryCount = 0;

        @Override
        public void onSuccess(Object result) {
            AppLog.logger.log("MUZO-UI", "Dueros setTokenCallback success");
            retryCount = 0;
            System.gc();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // fromAddr 0, 1 and 2 each lead to the success page; any other value leaves
                    // this page showing.
                    if (dataInfo.fromAddr == 1) {
                        showSuccess();
                    } else if (dataInfo.fromAddr == 0) {
                        showSuccess();
                    } else if (dataInfo.fromAddr == 2) {
                        showSuccess(); 
                    }
                }
            });
        }

        @Override
        public void onFailure(Exception e) {
            AppLog.logger.log("MUZO-UI", "Dueros setAccessToken failure   " + e.getLocalizedMessage());
            if (retryCount < 3) {
                retryCount++;
                sendAccessToken();
                return;
            }
            showFailure();
        }

    }
}
