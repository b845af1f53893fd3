/*
 * Shows the login screen for a streaming account. The view is inflated and set up once, stored
 * credentials are filled in, and the controls are tinted with theme colors. Tapping login checks
 * both fields, shows a loading indicator and sends the username and encoded password to the
 * account manager. A blank result message saves the credentials and starts fetchUserInfo, which
 * opens the main content fragment when the device reports a signed-in user; any other message
 * clears the saved credentials and shows it as a toast. The shared footer is hidden in
 * onActivityCreated and shown again in onDestroy.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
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
import com.galsaza.action.log.AppLog;
import com.galsaza.action.rhapsody.AccountProvider;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyLoginDetail;
import com.galsaza.model.rhapsody.RhapsodyLoginResult;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.StringEncoder;
import com.galsaza.view.pagesmsccontent.rhapsody.dialog.DialogUtil;
import config.ThemeColors;

public class FragRhapsodyLogin extends FragRhapsodyBase {
    private Button backButton = null;

    private TextView titleView = null;

    private EditText usernameEdit = null;

    private EditText passwordEdit = null;

    private Button loginButton = null;
    
    private Button moreButton;
    
    private TextView signUpView = null;

    /**
     * Copies of the field text taken in doLogin. They are fields because loginCallback saves these
     * same plain values when the result arrives later.
     */
    String usernameText, passwordText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in cview, so when the fragment's view is recreated the layout,
        // listeners and styling are reused rather than built again.
        if (null == cview) {
            cview = inflater.inflate(R.layout.frag_rhapsody_login, null);
            initView();
            bindSlots();
            initUtils();
        }
        
        return cview;
    }

    @Override 
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the footer while this screen is attached; onDestroy is the only place that shows
        // it again.
        FragMenuContentCT.setFooterHidden(true);
    }

    @Override
    public void initView() {
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        usernameEdit = (EditText) cview.findViewById(R.id.et_username);
        passwordEdit = (EditText) cview.findViewById(R.id.et_passwd);
        loginButton = (Button) cview.findViewById(R.id.vconfirm);
        signUpView = (TextView) cview.findViewById(R.id.vsignup);
        usernameEdit.setHint(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Email_Username"));
        passwordEdit.setHint(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Password"));
        loginButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Login"));
        
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(cview);
        // Despite its name, this method shows no dialog; it only builds the sign-up prompt below
        // the form.
        showUpgradeDialog();
        
        // Fields are prefilled only when the stored item has both a non-blank username and
        // password. A failed login saves empty strings, so after a failure the form opens empty.
        RhapsodyGetUserInfoItem item = loadUserInfo(getServiceName());
        
        if (item != null) {
        	if (!StringUtils.isBlank(item.username) && !StringUtils.isBlank(item.passwd)) {
        			usernameEdit.setText(item.username);
        			passwordEdit.setText(item.passwd);
        	}
        }
    }
    
    private void showUpgradeDialog() {
    	String prefix = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Don_t_have_an_account_");
    	String suffix = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Sign_up_now");
    	
    	// The prefix is set as plain text first and the clickable suffix is appended after it, so
    	// only the suffix reacts to taps.
    	signUpView.setText(prefix + " ");
    	signUpView.setTextColor(ThemeColors.contentTextColor);
    	
    	SpannableString ss = new SpannableString(suffix);
        ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(ThemeColors.highlightTextColor);
				ds.setUnderlineText(false);
			}
            
			@Override
			public void onClick(View v) {
				openSignUpPage();
			}
        };
        // The span covers the whole suffix, from 0 to suffix.length().
        ss.setSpan(clickableSpan, 0, suffix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        signUpView.append(ss);
        signUpView.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明
        // Without LinkMovementMethod, taps never reach the ClickableSpan and openSignUpPage is
        // never called.
        signUpView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    private void openSignUpPage() {
    	// Opens one of two sign-up pages in the browser, chosen by isRhapsodyMode(). Any exception
    	// from startActivity is swallowed, so the tap then does nothing.
    	try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(
					isRhapsodyMode() ?
							Uri.parse("https://order.rhapsody.com/checkout/rdp") :
								Uri.parse("https://www.aldilife.com/de/aktion"));
			startActivity(intent);
		} catch (Exception e) {
		}
    }
    
    @Override 
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        
        // Touching the background clears focus and hides the keyboard. Returning false lets the
        // touch event go on to other handlers.
        cview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (cview.hasFocus()) {
					cview.clearFocus();
					initRefreshModes();
				}
				return false;
			}
		});
    }
    
    View.OnClickListener dialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shared by every validation dialog; the confirm button simply closes it.
			DialogUtil.dismissDialog();
		}
	};
	
	private void showDialog(String title, String msg, String okLabel) {
		DialogUtil.showConfirm(getActivity(), title, msg, okLabel, dialogClickListener);
	}

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initUtils() {
        super.initUtils();
        
        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_003);
        d = SkinHelper.tintDrawable(WAApplication.instance, d, ThemeColors.contentTextColor);
        if (d != null) {
        	usernameEdit.setCompoundDrawables(d, null, null, null);
        }
        usernameEdit.setTextColor(ThemeColors.contentTextColor);
        
        d = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_005);
        d = SkinHelper.tintDrawable(WAApplication.instance, d, ThemeColors.contentTextColor);
        if (d != null) {
        	passwordEdit.setCompoundDrawables(d, null, null, null);
        }
        passwordEdit.setTextColor(ThemeColors.contentTextColor);
        
        d = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        d = SkinHelper.mutateDrawable(d);
        // The login button background gets a color list built from the normal and pressed theme
        // colors, so it follows the current skin.
        d = SkinHelper.tintDrawableWithList(d, SkinHelper.createPressedColorList(ThemeColors.buttonBackgroundColor, ThemeColors.buttonPressedColor));
        loginButton.setBackground(d);
        loginButton.setTextColor(ThemeColors.buttonTextColor);
        
        // The title text depends on the same mode check that openSignUpPage uses. The other branch
        // uses a fixed English title instead of a localized string.
        if (isRhapsodyMode()) {
            String title = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Napster_Login").toUpperCase();
            titleView.setText(title);
        } else {
            String title = "ALDI LIFE MUSIK LOGIN";
            titleView.setText(title.toUpperCase());
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Back hides the keyboard before navigating, so it does not stay open over the
            // previous screen.
            if(v == backButton){
                initRefreshModes();
                goBack();
            } else if(v == loginButton){
                doLogin();
            }
        }
    };
    
    private void doLogin() {
    	usernameText = usernameEdit.getText().toString();
        passwordText = passwordEdit.getText().toString();
        
        // Empty fields stop here with a confirm dialog and nothing is sent. Text made only of
        // spaces still passes, because only the length is checked.
        if(usernameText == null || usernameText.length() == 0) {
            showDialog(
                    SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Hint"),
                    SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_The_username_can_t_be_empty"),
                    SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Confirm"));

            return;
        }
        
        if(passwordText == null || passwordText.length() == 0){
            showDialog(
                    SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Hint"),
                    SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_The_password_can_t_be_empty"),
                    SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Confirm"));

            return;
        }
        
        // Only the encoded password goes to the account manager. The plain text stays in
        // passwordText so it can be saved on success.
        String passwd = StringEncoder.encode(passwordText, '\u1E00');
        
        String loginStr = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Log_in____");
        
        WAApplication.instance.showLoading(getActivity(), true, loginStr);

        // Fallback: the posted runnable hides the loading indicator after 20 * 1000 ms = 20 s. It
        // is not cancelled when a callback hides the indicator first, so it can still run later.
        // If handler is null there is no timeout at all.
        if (handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false,
							null);
				}
			}, 20 * 1000);
		}
        
        // Both login and getUserInfo use the same selectedUUID and getServiceName(), so they
        // target the same device and service.
        RhapsodyAccountManager.getInstance().login(selectedUUID, getServiceName(), usernameText, passwd, "", loginCallback);
    }
    
    RhapsodyAccountManager.LoginCallback loginCallback = new RhapsodyAccountManager.LoginCallback() {
		@Override
		public void onLoginResult(RhapsodyLoginResult result) {
			AppLog.AppLogger.log("MUZO-UI", "RHAPSODY getUserLogin Success item: " + ((RhapsodyLoginDetail)result).toString());
	        
	        // A blank message counts as success. Credentials are saved before the user info is
	        // fetched, so they stay saved even if that fetch fails.
	        if (StringUtils.isBlank(result.message)) {
	            saveUserInfo(usernameText, passwordText, getServiceName());
	            
	            fetchUserInfo();
	        } else {
	        	// Failure overwrites the stored credentials with empty strings, so the next visit
	        	// does not prefill the form.
	        	saveUserInfo("", "", getServiceName());
	        	WAApplication.instance.showLoading(getActivity(), false, null);
	        	WAApplication.instance.showToastWithDuration(getActivity(), true, result.message, Gravity.CENTER);
	        }
		}
		
		@Override
		public void onLoginError(Throwable error) {
			// Hides the loading indicator right away rather than waiting for the 20 s timer.
			WAApplication.instance.showLoading(getActivity(), false, null);
			String msg = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Login_failed");
			WAApplication.instance.showToastWithDuration(getActivity(), true, msg, Gravity.CENTER);
		}
	};
	
	private void fetchUserInfo() {
		RhapsodyAccountManager.getInstance().getUserInfo(selectedUUID, getServiceName(), new RhapsodyAccountManager.UserInfoCallback() {
			@Override
			public void onUserInfo(final RhapsodyGetUserInfoItem userInfo) {
				// The result is handled through handler.post; if handler is null, the result is
				// dropped and the loading indicator is not hidden here.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							WAApplication.instance.showLoading(getActivity(), false, null);
							// Skips all UI work if the fragment has been detached from its
							// activity by the time the posted runnable runs.
							if (getActivity() != null) {
								// Only "Auto_Define" moves on: the item is stored, the main
								// content replaces this fragment and the host activity's back
								// stack is cleared. "action timeout" and "not login" are only
								// logged, so the user stays on this screen.
								if (userInfo.msg.equals("Auto_Define")) {
									AppLog.AppLogger.log("MUZO-UI", "RHAPSODY 盒子已经有RHAPSODY用户登录！！！      msg: " + userInfo.toString());
									
									AccountProvider.getInstance().storeItem(userInfo, selectedUUID, getServiceName());
									FragRhapsodyMainContent fragment;
				        			fragment = new FragRhapsodyMainContent();
				        			FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, fragment, false);
									
				        			// bAlarmMode decides which host activity class getActivity()
				        			// is cast to. The cast fails if the fragment is hosted by the
				        			// other class.
				        			if (bAlarmMode) {
				        				AlarmMusicSelectActivity a = (AlarmMusicSelectActivity)getActivity();
				        				a.clearBackStack();
				        			} else {
				        				MusicContentPagersActivity a = (MusicContentPagersActivity)getActivity();
				        				a.clearBackStack();
				        			}
								} else if (userInfo.msg.equals("action timeout")) {
									AppLog.AppLogger.log("MUZO-UI", "RHAPSODY 用户登录超时！！！");
								} else if (userInfo.msg.equals("not login")) {
									AppLog.AppLogger.log("MUZO-UI", "RHAPSODY 盒子没有RHAPSODY用户登录！！！");
								}
							}
						}
					});
				}
			}
			
			@Override
			public void onUserInfoError(Throwable error) {
				AppLog.AppLogger.log("MUZO-UI", "RHAPSODY 从盒子获取用户信息失败！！！");
				WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(
	                    WAApplication.instance, 0, "napster_Login_failed"));
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		});
	}
	
	private void saveUserInfo(String username, String password, String serviceName) {
		AccountProvider.getInstance().storeUserInfo(username, password, serviceName);
	}
	
	private RhapsodyGetUserInfoItem loadUserInfo(String serviceName) {
		return AccountProvider.getInstance().loadItem(serviceName);
	}

	protected void initRefreshModes() {
	    // Hides the keyboard using the window token of the username field if it is activated,
	    // otherwise the password field. Both fields are in the same window.
	    InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
		if (manager != null & manager.isActive()) {
		    manager.hideSoftInputFromWindow((usernameEdit.isActivated() ? usernameEdit : passwordEdit).getWindowToken(), 2);
		}
	}

	@Override 
	public void onDestroy() {
		super.onDestroy();
		// Shows the footer again, matching the hide in onActivityCreated.
		FragMenuContentCT.setFooterHidden(false);
	}
}
