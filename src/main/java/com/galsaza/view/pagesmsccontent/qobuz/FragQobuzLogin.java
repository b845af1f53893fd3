/*
 * Runs the login screen for the streaming account on the currently selected device. On each view
 * creation it binds the widgets, fills the fields from any stored login, wires the listeners and
 * styles the confirm button. When the user confirms, it checks that the username and then the
 * password are not blank, and shows a hint dialog if one is. Otherwise it sends the credentials
 * through QobuzApi.login, with the password passed through KeyedEncoder. On success it saves the
 * returned user item for the device and swaps this fragment for the main content fragment; on
 * error it shows a toast.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.action.qobuz.QobuzLocalStore;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.utils.KeyedEncoder;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class FragQobuzLogin extends FragQobuzBase {
	private TextView titleView = null;
	private Button confirmButton = null;
	private Button backButton = null;
	private Button moreButton = null;
	/**
	 * Created when the fragment is constructed, so posted runnables run on that thread's looper;
	 * the login success callback uses it to perform the fragment swap there.
	 */
	private Handler handler = new Handler();
	private EditText usernameEdit = null;
	private EditText passwordEdit = null;
	/**
	 * Holds the stored login for the current device, loaded in initView, and is used only to
	 * prefill the two fields.
	 */
	private QobuzGetUserInfoItem userInfo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);	
	}
	 

	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 // The footer stays hidden while the login form is shown; FragQobuzMainContent shows it
		 // again in its own onActivityCreated.
		 FragMenuContentCT.setFooterHidden(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		// The view is inflated once and reused, but initView, bindSlots and initUtils run on every
		// call. So the fields are refilled from the store and the listeners rebound each time the
		// view is recreated.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_qobuz_login, null);
		} 
		initView();
		bindSlots();
		initUtils();
		return cview; 
	}
	
	@Override 
	public void onDestroy() {
		super.onDestroy();
	}
	
	OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) { 
			if (v == backButton) {
				// Focus is cleared and the keyboard hidden for both fields before navigating, so
				// the soft keyboard does not stay open over the previous page.
				cview.clearFocus();
				hideKeyboard(usernameEdit);
				hideKeyboard(passwordEdit);
				goBack();
			} else if(v == moreButton) {
			} else if(v == confirmButton) {
				final String username = usernameEdit.getText().toString();
				final String password = passwordEdit.getText().toString();
				// Username is checked first, so if both fields are blank only the username hint is
				// shown; each blank case just shows a one-button dialog and returns without
				// calling the server.
				if (StringUtils.isBlank(username)) {
					MessageDlgItem item = new MessageDlgItem();
					item.activity = getActivity();
					item.title = SkinHelper.lookupString("qobuz_Hint");
					item.message = SkinHelper.lookupString("qobuz_The_username_can_t_be_empty");
					item.btnConfimText = SkinHelper.lookupString("qobuz_Confirm");
					item.btnConfimColor = ThemeColors.highlightColor;
					MessageDialog.show(item, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MessageDialog.dismiss();							
						}
					}); 
				} else if (StringUtils.isBlank(password)) {
					MessageDlgItem item = new MessageDlgItem();
					item.activity = getActivity();
					item.title = SkinHelper.lookupString("qobuz_Hint");
					item.message = SkinHelper.lookupString("qobuz_The_password_can_t_be_empty");
					item.btnConfimText = SkinHelper.lookupString("qobuz_Confirm");
					item.btnConfimColor = ThemeColors.highlightColor;
					MessageDialog.show(item, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MessageDialog.dismiss();							
						}
					});  
				} else {
					String loadingMsg = SkinHelper.lookupString("qobuz_Loading____");
					WAApplication.instance.showLoading(getActivity(), true, loadingMsg);
					// Only the encoded password goes to the server; the plain text stays in the
					// final local so it can be saved on success.
					QobuzApi.login("Qobuz", username, KeyedEncoder.encodeString(password, '\u1e00'), "", new QobuzApi.UserInfoCallback() {

						@Override
						public void onSuccess(QobuzGetUserInfoItem item) { 
							WAApplication.instance.showLoading(getActivity(), false, null);
							// The returned item is tagged with the selected device's UUID, and its
							// username and password are set to what was typed, before being saved
							// as both user info and login info for the current device.
							item.guid = WAApplication.instance.selectedDevice.devInfoExt.getDeviceUUID();
							item.password = password;
							item.username = username;
							QobuzLocalStore.getInstance().saveUserInfoForCurrentDevice(item);
							QobuzLocalStore.getInstance().saveLoginInfoForCurrentDevice(item);
							// The swap is posted through the handler rather than run inside the
							// callback, so the fragment transaction runs on the handler's looper.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									FragQobuzMainContent frag = new FragQobuzMainContent();
									FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, false);
									// Replacing the container does not drop this fragment on its
									// own, so it is removed explicitly after the main content is
									// put in place.
									FragmentNavigator.removeFragment(getActivity(), FragQobuzLogin.this);
								}
							});
						}

						@Override
						public void onError(Throwable error) {
							// On failure only the loading indicator is cleared and a toast shown;
							// the typed values stay in the fields so the user can retry.
							WAApplication.instance.showLoading(getActivity(), false, null);
							String failedMsg = SkinHelper.lookupString("qobuz_Login_failed");
							WAApplication.instance.showToastWithDuration(getActivity(), true, failedMsg, Gravity.CENTER);
						} 
					});
				} 
			}
		}
	};
	 
	@Override
	public void initView() { 
		titleView = (TextView)cview.findViewById(R.id.vtitle);
		backButton = (Button)cview.findViewById(R.id.vback);
		moreButton = (Button)cview.findViewById(R.id.vmore);
		usernameEdit = (EditText)cview.findViewById(R.id.veditname);
		passwordEdit = (EditText)cview.findViewById(R.id.veditpwd);
		confirmButton = (Button)cview.findViewById(R.id.vconfirm);
		confirmButton.setText(SkinHelper.lookupString("qobuz_Login"));

		titleView.setText(SkinHelper.lookupString("qobuz_Qobuz").toUpperCase());
		initPageView(cview);
		
		// The more button keeps its icon but is invisible here, so the empty branch for it in the
		// click listener is not reached by a visible tap.
		moreButton.setVisibility(View.INVISIBLE);
		moreButton.setBackgroundResource(R.drawable.selector_icon_qobuz_more);
		
		usernameEdit.setHint(SkinHelper.lookupString("qobuz_Email_Username"));
		passwordEdit.setHint(SkinHelper.lookupString("qobuz_Password"));
		
		// When nothing is stored, the fields are left empty and show their hints.
		userInfo = QobuzLocalStore.getInstance().loadCurrentLoginInfo();
		if (userInfo != null) {
			usernameEdit.setText(userInfo.username);
			passwordEdit.setText(userInfo.password);
		}
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		// A touch on the page background drops focus and hides the keyboard. It returns false in
		// both cases so the touch is not consumed.
		cview.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (cview.hasFocus()) {
					cview.clearFocus(); 
					hideKeyboard(usernameEdit);
					hideKeyboard(passwordEdit);
					return false;
				}
				return false;
			}
		});
	}

	@Override
	public void initUtils() {
		// The confirm background is btn_background after SkinHelper.mutateDrawable, tinted with a
		// state list built from the theme's normal and pressed button colors.
		Drawable confirmDraw = SkinHelper.tintDrawableWithList(SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background)), SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor)); 
		confirmButton.setBackground(confirmDraw);
		confirmButton.setTextColor(ThemeColors.buttonTextColor);
	}
	
	/**
	 * Clears focus from the view and hides the soft keyboard for that view's window, but only when
	 * the input method manager is present and active.
	 */
	private void hideKeyboard(View view)
    {
       view.clearFocus();
       InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
       if (imm != null && imm.isActive()) {
    	   imm.hideSoftInputFromWindow(view.getWindowToken(),0);
       }
    }

}
