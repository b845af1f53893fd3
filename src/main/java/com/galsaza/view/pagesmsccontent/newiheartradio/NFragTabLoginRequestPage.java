/*
 * Runs the login form for the iHeartRadio account used by a playback device. A click on the login
 * button checks the email and password, encodes the password and asks NIHeartRadioService to log
 * the device in. A good token chains into a user-info fetch, and an "Auto_Define" reply moves to
 * the alarm page or the private content page. Fields such as handler, itemInfo, cview, bAlarmMode
 * and selectedUUID are not declared here, so they come from IHeartRadioBase, and most steps return
 * early when handler is null. onCreateView must run initView before bindSlots and initUtils,
 * because the last two use the views that initView looks up.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.action.iheartradio.NIHeartRadioService;
import com.galsaza.action.log.AppLog;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.HeartRadioLoginBase;
import com.galsaza.model.newiheartradio.HeartRadioLoginInfo;
import com.galsaza.model.newiheartradio.IHeartRadioClientInfo;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevconfig.alexa_alarm.view.FragAlarmiHeartMain;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.DialogHelper;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.StringEncoder;

import java.util.Observable;

public class NFragTabLoginRequestPage extends IHeartRadioBase {
    
    private Context appContext;
    private Activity activity;
    private TextView titleView;
    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private Button backButton;
    /**
     * Set by initView from the manager's stored login for the selected device's UUID, and stays
     * null when there is no device info.
     */
    private HeartRadioLoginBase savedLogin = null;
    
    /**
     * Shared by every error dialog on this page. It closes whatever dialog DialogHelper is
     * currently showing and leaves the form as it is.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            DialogHelper.dismissDialog();
        }
    };
    
    /**
     * Attached only to loginButton in bindSlots. The keyboard is hidden before any check, so it
     * also closes when validation fails.
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // accountEdit is typed EditText, so this picks the protected EditText overload, which
            // uses appContext and HIDE_NOT_ALWAYS rather than the private View overload.
            hideKeyboard(accountEdit);
            hideKeyboard(passwordEdit);
            if (loginButton == arg0) {
                // The account is trimmed but the password is not. The trimmed password is only
                // used for the length check, and the untrimmed text is what gets encoded and sent.
                final String account = accountEdit.getText().toString().trim();
                final String password = passwordEdit.getText().toString();
                // matches() needs the whole string to fit, so there must be at least one character
                // on each side of an @. "a@b" passes, while "@b", "a@" and "ab" show the
                // invalid-email dialog.
                if (!account.matches(".+[@].+")) {
                    showErrorDialog(
                            SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Invalid_Email_Address"),
                            SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Please_enter_a_valid_address"),
                            SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Retry"),
                            dismissListener);
                }
                else if(StringUtils.isBlank(password) || password.trim().length() < 4 || password.trim().length() > 32) {
                    // The length rule counts the trimmed password and allows 4 to 32 characters.
                    // For example, " abc " trims to 3 and is rejected, while "abcd " trims to 4
                    // and passes with its trailing space kept for encoding.
                    showErrorDialog(
                            SkinHelper.formatTitle(SkinHelper.lookupString("iheartradio_Invalid_Password")),
                            SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Password_must_be_4_32_characters_long__consisting_of_letters_or_numbers__with_no_spaces_"),
                            SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Retry"),
                            dismissListener);
                }
                else {
                	WAApplication.instance.showLoading(activity, true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Loading____"));
                	if (handler != null) {
                        // The password is passed through StringEncoder with a fixed char key, and
                        // login receives that encoded value rather than the typed text.
                        final String md5Pwd = StringEncoder.encode(password, (char) 7680);
                        final String loadingTip = SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Loading____");
                        WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), true, loadingTip);
                        // Backstop timer that hides the loading indicator after 20 000 ms even if
                        // no callback arrives. Nothing in this class removes it when a result
                        // comes in earlier.
                        if(handler != null)
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
                            }
                        }, 20 * 1000);
                        
                        DeviceItem item;
                        // In alarm mode the request targets WAApplication.tempDevice, otherwise
                        // the selected device. startUserInfoFetch makes the same choice, so both
                        // calls go to one device.
                        if (bAlarmMode) {
                        	item = WAApplication.instance.tempDevice;
                        }
                        else {
                        	item = WAApplication.instance.selectedDevice;
                        }
                        // The result arrives in loginCallback, through either onLoginResult or
                        // onError.
                        NIHeartRadioService.getInstance().login(item, "iHeartRadio", account, md5Pwd, "", loginCallback);
                	}
                }
            }
        }
    };
    
    /**
     * Treats the result as HeartRadioLoginInfo and decides success only from its token.
     */
    private NIHeartRadioService.LoginCallback loginCallback = new NIHeartRadioService.LoginCallback() {

        @Override
        public void onLoginResult(final HeartRadioLoginBase info) {
            // A token that is null, empty or the literal text "null" all count as failed
            // authentication.
            if (((HeartRadioLoginInfo)info).token == null || ((HeartRadioLoginInfo)info).token.length() == 0 || ((HeartRadioLoginInfo)info).token.equals("null")) {
                // The dialog is posted to handler, so it is shown from the handler's thread rather
                // than the thread that delivers the callback.
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        showErrorDialog(
                                SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Authentication_Failed"),
                                SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_The_email_password_does_not_match_our_records__Please_try_again_"),
                                SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_OK"),
                                dismissListener);
                        
                    }
                });
            
                
                // On failure the current login info is overwritten with an empty
                // HeartRadioLoginInfo, so earlier credentials are not kept as current.
                NIHeartRadioManager.getInstance().saveCurrentLoginInfo(new HeartRadioLoginInfo());
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
            }
            else {
                // On success the account and password are read again from the fields, without
                // trimming, and attached to the returned info before it is saved.
                String account = accountEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                ((HeartRadioLoginInfo)info).account = account;
                ((HeartRadioLoginInfo)info).password = password;
                
                // The save is keyed by the selected device's UUID and is skipped when there is no
                // selected device or it has no extended info.
                DeviceInfoExt devext = getDeviceInfo();
                if (devext != null) {
                    NIHeartRadioManager.getInstance().saveLoginInfo(info, devext.getDeviceUUID());
                }
                
                if (handler != null) {
                	
                	AppLog.logger.log("MUZO-UI", "从盒子登录成功！！！");
                	
                    // Login success only leads to a user-info fetch. Navigation happens later in
                    // userInfoCallback.
                    startUserInfoFetch();
                }
                
            }
        }

        @Override
        public void onError(Throwable throwable) {
            
        	// Unlike the success path, this runs without posting to handler. It logs the error,
        	// shows its message as a toast and hides the loading indicator.
        	AppLog.logger.log("MUZO-UI", "从盒子登录失败！！！" + throwable.getLocalizedMessage());
        	
            WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true, throwable.getLocalizedMessage());
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }
    };
    
    /**
     * Does nothing when handler is null, so no fetch is made after the page has lost its handler.
     * It starts its own 20 s timer to hide the loading indicator.
     */
    private void startUserInfoFetch() {
        if (handler != null) {
            // hide the loading indicator after 20 seconds
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
                }
            }, 20 * 1000);
            
            DeviceItem item;
            if (bAlarmMode) {
            	item = WAApplication.instance.tempDevice;
            }
            else {
            	item = WAApplication.instance.selectedDevice;
            }
            
            NIHeartRadioService.getInstance().fetchUserInfo(item, "iHeartRadio", userInfoCallback);
        }
    }
    
    /**
     * Hides the loading indicator at once, then branches on info.msg on the handler's thread. Only
     * three msg values are handled, and any other value leaves the user on the form.
     */
    private NIHeartRadioService.UserInfoCallback userInfoCallback = new NIHeartRadioService.UserInfoCallback() {

        @Override
        public void onUserInfo(final NIHeartRadioGetUserInfoItem info) {
        	AppLog.logger.log("MUZO-UI", "从盒子获取用户信息成功！！！");
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
            if (handler != null) {
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (info.msg.equals("Auto_Define")) {
                        	AppLog.logger.log("MUZO-UI", "盒子已经有iHeartRadio用户登录！！！      msg: " + info.msg + ", name: " + info.name + ", sessionId: " + info.sessionId + ", profileId: " + info.profileId);
                            // Stores the user info under selectedUUID, which comes from the base
                            // class, while the login info was saved under the selected device's
                            // UUID.
                            NIHeartRadioManager.getInstance().saveUserInfo(info, selectedUUID);
                            
                            // A where value of 1 replaces this page with the alarm iHeart page,
                            // with its content shown. Any other value opens
                            // NFragPrivateMainContent with the same itemInfo, and only when a
                            // FragmentActivity is present.
                            if (itemInfo.getWhere() == 1) {
                                FragAlarmiHeartMain fragpage = new FragAlarmiHeartMain();
                                fragpage.setShowContent(true);
                                FragmentNavigator.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), fragpage, false);
                            }
                            else {
                                NFragPrivateMainContent fragpage = new NFragPrivateMainContent();
                                if (itemInfo.getFragmentActivity() != null) {
                                    fragpage.setItemInfo(itemInfo);
                                    FragmentNavigator.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), fragpage, false);
                                }
                            }
                            
                        }
                        else if (info.msg.equals("not login")) {
                        	// The device reports that no account is logged in. The loading
                        	// indicator is hidden again and the form stays open for another try.
                        	AppLog.logger.log("MUZO-UI", "盒子没有iHeartRadio用户登录！！！");
                            // login fail
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
                                    }
                                });
                            }
                        }
                        else if (info.msg.equals("action timeout")) {
                        	// A timeout reported by the device is handled like "not login": the
                        	// loading indicator is hidden and the form stays open.
                        	AppLog.logger.log("MUZO-UI", "用户登录超时！！！");
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
                                    }
                                });
                            }
                        }
                    }
                });
            }
            
            
        }

        @Override
        public void onError(Throwable throwable) {
        	// A failed fetch is logged and only hides the loading indicator. No dialog or toast is
        	// shown.
        	AppLog.logger.log("MUZO-UI", "从盒子获取用户信息失败！！！");
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both contexts are cached before initFirstRun, which needs appContext for
        // SharedPreferences.
        activity = getActivity();
        appContext = getActivity().getApplicationContext();
        
        initFirstRun();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // cview is inflated once and reused, so view lookups and listeners are not set up again
        // when the view is recreated. It is inflated with a null parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_login_request_page, null);
            
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Brings the button's enabled state in line with whatever text the fields hold at this
        // point, and hides the menu footer.
        updateLoginButtonState();
        
        FragMenuContentCT.setFooterHidden(true);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
    }
    
    /**
     * Uses the "index" preference file and key as a first-run flag. From 0, the editor gets 1 but
     * commit() runs only if client registration succeeds. On error nothing is stored, so the next
     * onCreate registers again.
     */
    private void initFirstRun() {
        SharedPreferences sp = appContext.getSharedPreferences("index", Context.MODE_PRIVATE);
        int index = sp.getInt("index", 0);
        if (index == 0) {
            final SharedPreferences.Editor editor = sp.edit();
            editor.putInt("index", ++index);
            
            IHeartRadioApi.registerRadioClient(new IHeartRadioApi.RadioClientCallback() {
                
                @Override
                public void onSuccess(IHeartRadioClientInfo clientInfo) {
                    editor.commit();
                }
                
                @Override
                public void onError(Throwable throwable) {
                }
            });
        }
    }
    
    /**
     * TargetApi(16) covers View.setBackground, which this method calls on the header.
     */
    @TargetApi(16)
    @Override
    public void initView() {
        cview.findViewById(R.id.vheader).setBackground(null);
        
        backButton = (Button)cview.findViewById(R.id.vback);
        titleView = (TextView)cview.findViewById(R.id.vtitle);
        titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Log_In"));
        
        accountEdit = (EditText)cview.findViewById(R.id.iheart_accont_edit);
        passwordEdit = (EditText)cview.findViewById(R.id.iheart_password_edit);
        loginButton = (Button)cview.findViewById(R.id.btn_iheart_login);
        
        accountEdit.setHint(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Email_Address"));
        passwordEdit.setHint(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Password"));
        loginButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Log_In"));
        
        // getDeviceInfo returns null when no device is selected, and then the fields are cleared.
        final DeviceInfoExt devext = getDeviceInfo();
        if (devext == null) {
            accountEdit.setText("");
            passwordEdit.setText("");
        }
        else {
            final String uuid = devext.getDeviceUUID();
        
            // The stored login is used only if it is a HeartRadioLoginInfo. A null or other
            // subtype is treated as no saved account.
            savedLogin = NIHeartRadioManager.getInstance().getLoginInfo(uuid);
            if (savedLogin == null || !(savedLogin instanceof HeartRadioLoginInfo)) {
                accountEdit.setText("");
                passwordEdit.setText("");
            }
            else {
                String account = ((HeartRadioLoginInfo)savedLogin).account;
                String password = ((HeartRadioLoginInfo)savedLogin).password;
                
                accountEdit.setText(account);
                passwordEdit.setText(password);
            }
            
            accountEdit.setText("");
            passwordEdit.setText("");
        }
        
    }
    
    /**
     * Clears focus first, then hides the soft keyboard using the view's own context and window
     * token. This runs only when an InputMethodManager exists and is active.
     */
    private void hideKeyboard(View view) {
        view.clearFocus();
        
        InputMethodManager inputMethodManager = (InputMethodManager)view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Wires the login click, the back button, live text checks and a tap-to-dismiss-keyboard
     * handler on the root view.
     */
    @Override
    public void bindSlots() {
        loginButton.setOnClickListener(loginClickListener);
        
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The (View) casts choose the private overload here instead of the EditText one.
                hideKeyboard((View) accountEdit);
                hideKeyboard((View) passwordEdit);
                
                // Back goes to a new NFragTabIndexPage that shares this page's itemInfo. Nothing
                // happens if there is no FragmentActivity.
                NFragTabIndexPage fragpage = new NFragTabIndexPage();
                if (itemInfo.getFragmentActivity() != null) {
                    fragpage.setItemInfo(itemInfo);
                    FragmentNavigator.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), fragpage, false);
                }
            }
        });
        
        // Both fields share one watcher, so an edit in either one rechecks the button state.
        accountEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        
        cview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The listener returns false so the touch is not consumed, and views under the
                // root still get it.
                if (cview.hasFocus()){
                    cview.clearFocus();
                    
                    hideKeyboard((View) accountEdit);
                    hideKeyboard((View) passwordEdit);
                }
                return false;
            }
        });
    }
    
    /**
     * Always reads selectedDevice, even in alarm mode, and returns its devInfoExt, which may
     * itself be null.
     */
    private DeviceInfoExt getDeviceInfo() {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device != null) {
            return device.devInfoExt;
        }
        else
            return null;
    }
    
    /**
     * Shows a one-button dialog on itemInfo's FragmentActivity, and the button runs clickListener.
     */
    private void showErrorDialog(String title, final String body, String button, View.OnClickListener clickListener) {
        DialogHelper.showDialog(itemInfo.getFragmentActivity(), title, body, button, clickListener);
    }

    @Override
    public void initUtils() {
        // The superclass runs first. resources is not declared here, so it is inherited.
        super.initUtils();
        
        loginButton.setBackgroundResource(R.drawable.iheart_button_4_select);
        // The back icon is mutated, then tinted with a color list built from white and gray, and
        // set only when both the button and the drawable are non-null.
        Drawable drawable = resources.getDrawable(R.drawable.select_icon_menu_back);
        drawable = SkinHelper.mutateDrawable(drawable);
        drawable = SkinHelper.tintDrawableWithList(drawable, SkinHelper.createPressedColorList(resources.getColor(R.color.white), resources.getColor(R.color.gray)));
        if (backButton != null && drawable != null) {
            backButton.setBackground(drawable);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject)data;
            if (obj.getType() == MessageMenuType.TYPE_IHEARTRDIO_CHANGED) {
            }
        }
    }
    
    //隐藏键盘
    protected void hideKeyboard(EditText editText) {
        // Uses appContext, so this overload works even when the field's own context is not used.
        InputMethodManager imm = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive()){
        	
        	imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * onTextChanged is used because it runs on every edit. The before and after hooks are left
     * empty on purpose.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLoginButtonState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    
    /**
     * This only checks that both fields are non-empty after trimming, for example a password of "
     * " disables the button. The email pattern and length rules run only on click.
     */
    private void updateLoginButtonState() {
        String userAccount = accountEdit.getText().toString().trim();
        String userPassword = passwordEdit.getText().toString().trim();

        if (!userAccount.equals("") && !userPassword.equals("")) {
            setLoginButtonEnabled(true);
        }
        else {
            setLoginButtonEnabled(false);
        }
    }

    /**
     * Switches the enabled flag and the background together, so a disabled button always shows the
     * default drawable.
     */
    private void setLoginButtonEnabled(boolean enable) {
        if (enable) {
            loginButton.setEnabled(true);
            loginButton.setBackgroundResource(R.drawable.iheart_button_4_select);
        }
        else {
            loginButton.setEnabled(false);
            loginButton.setBackgroundResource(R.drawable.iheart_button_3_default);
        }
    }
    
    @Override
    protected boolean useBlurBackground() {
        return false;
    }
    
    @Override
    protected void updateBackground() {
        
    }
}
