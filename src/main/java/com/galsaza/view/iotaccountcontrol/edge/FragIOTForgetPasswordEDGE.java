/*
 * Collects a user name and asks the IoT account service to start a password reset for it. The Next
 * button hides the keyboard, shows a loading dialog, stores the name on AccountLoginActivity and
 * sends the request. A response code of "0" opens the verification fragment in reset-password
 * mode, and any other non-blank code shows the server message as a toast. Network failures dismiss
 * the dialog and show the exception message, and back pops this fragment off the stack.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.LoadingDialog4;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;

import config.ThemeColors;

public class FragIOTForgetPasswordEDGE extends FragIOTAccountLoginBase {
    private final String tag = " FragIOTForgetPasswordEDGE ";
    private View rootView = null;
    private Button nextButton;
    EditText nameInput;
    ImageView logoImage;
    private Resources resources;
    LoadingDialog4 loadingDialog;
    /**
     * Parses each response body into a NormalCallBack.
     */
    com.google.gson.Gson gson = new com.google.gson.Gson();
    Handler handler = new Handler();
    /**
     * Filled from the input on each Next click and then sent by requestPasswordReset; it stays
     * empty until the first click.
     */
    String userName = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resources are fetched again on every onCreateView, even when the cached view is
        // returned.
        resources = WAApplication.instance.getResources();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_forgot_password, null);
            initViews();
            setListeners();
            setupLayout();
            bindNavigationButtons(rootView);
        }
        return rootView;
    }

    public void initViews() {
        logoImage = rootView.findViewById(R.id.image_logo);
        nameInput = rootView.findViewById(R.id.edit_name);
        nextButton = rootView.findViewById(R.id.btn_next);
        // Created once per inflated view and shared by the click handler and both response
        // callbacks.
        loadingDialog = new LoadingDialog4(getActivity(), R.style.CustomDialog);

        setMoreButtonVisible(rootView, false);
        setTitle(rootView, SkinHelper.lookupString("Set Password").toUpperCase());
        nameInput.setHint(SkinHelper.lookupString("User name"));
        logoImage.setVisibility(View.INVISIBLE);
    }

    public void setListeners() {
        nextButton.setOnClickListener(view -> {
            hideKeyboard(nameInput);
            loadingDialog.show();
            // The name is sent as typed; an empty value is not checked here and goes to the
            // service as is.
            userName = nameInput.getText().toString();
            ((AccountLoginActivity) getActivity()).setAccountName(userName);
            requestPasswordReset();
        });
    }

    final void requestPasswordReset() {
        IotAccountService.Companion.getService().forgetPassword(userName, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                // A null result still closes the dialog above but shows nothing, leaving the user
                // on this screen.
                if (obj != null) {
                    HttpResponse response = (HttpResponse) obj;
                    AppLog.AppLogger.info("IOT_SERVICE", " FragIOTForgetPasswordEDGE iotForgetPasswordAccount: " + response.body);
                    // The body is read as JSON carrying a code and a message.
                    NormalCallBack callBack = gson.fromJson(response.body, NormalCallBack.class);
                    // A blank code falls through with no toast and no navigation.
                    if (!StringUtils.isBlank(callBack.getCode())) {
                        if (callBack.getCode().equals("0")) {
                            // The fragment change is posted to the handler's thread, the one that
                            // created this fragment, so the transaction runs there rather than on
                            // whatever thread delivers the callback.
                            handler.post(() -> {
                                FragIOTVerificationEDGE verification = new FragIOTVerificationEDGE();
                                // Reset-password mode is set before the fragment is shown, so the
                                // verification screen opens in that mode.
                                verification.setResetPasswordMode(true);
                                ((AccountLoginActivity) getActivity()).replaceFragment(verification, true);
                            });

                        } else {
                            loadingDialog.dismiss();
                            WAApplication.instance.showToast(getActivity(), true, callBack.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception exception) {
                loadingDialog.dismiss();
                // A null exception only closes the dialog, with no log entry or toast.
                if (exception != null) {
                    AppLog.AppLogger.error("IOT_SERVICE", " FragIOTForgetPasswordEDGE Getting result of sign-up is failed:" + exception.getLocalizedMessage());
                    WAApplication.instance.showToast(getActivity(), true, exception.getMessage());
                }
            }
        });
    }

    public void setupLayout() {
        applyStyle();
    }

    private void applyStyle() {
        applyHeaderStyle(rootView);

        nextButton.setTextColor(ThemeColors.textColor);
        applyButtonBackground();
    }

    private void applyButtonBackground() {
        int normal = ThemeColors.normalColor;
        int pressed = ThemeColors.pressedColor;

        Drawable btnImage = SkinHelper.getDrawable("shape_iot_login_bg");
        // The same pressed-state tint is used here, so the Next button changes colour while held
        // down.
        btnImage = SkinHelper.tintDrawableWithList(btnImage, SkinHelper.createPressedColorList(normal, pressed));

        if (nextButton != null && btnImage != null) {
            nextButton.setBackground(btnImage);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden before popping so it does not stay open over the previous
        // fragment.
        hideKeyboard(nameInput);
        if (getActivity() != null) {
            // Popping is skipped when the fragment is detached, since getActivity() then returns
            // null.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
