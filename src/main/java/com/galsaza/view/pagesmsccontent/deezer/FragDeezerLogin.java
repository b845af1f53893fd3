/*
 * Shows the login form for the Deezer account. Saved credentials fill the fields when present.
 * attemptLogin checks both fields, encrypts the password and calls DeezerManager.login, and
 * LoginCallback handles the reply. On success the entered username and password and the returned
 * user info are saved, the page is replaced with FragDeezerMainContent and the activity's back
 * stack is cleared. A rejected reply or a failure clears the saved credentials and shows a toast.
 * A sign-up link under the form opens a web page through an ACTION_VIEW intent.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerManager;
import com.galsaza.action.deezer.DeezerUserStore;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerLoginUserInfoItem;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.ndk.WiimuNDK;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import config.ThemeColors;

public class FragDeezerLogin extends FragDeezerBase 
{
	private View headerView;
	private Button backButton = null, moreButton;
	private TextView titleView = null;
	private EditText usernameInput = null, passwordInput = null;
	private Button loginButton = null;
	private TextView signupText = null;
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			// The keyboard is hidden before going back, so it does not stay open over the previous
			// page.
			if ( v == backButton ) {
				hideKeyboard();
				goBack();
			} else if ( v == loginButton ) {
				attemptLogin();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if ( cview == null ) {
			cview = inflater.inflate(R.layout.frag_rhapsody_login, null);
			
			initView();
			bindSlots();
			initUtils();
		}
		
		return cview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// Hides the shared footer once the activity exists; no code in this fragment shows it
		// again.
		FragMenuContentCT.setFooterHidden(true);
	}

	@Override
	public void initView() 
	{
		headerView = cview.findViewById(R.id.vheader);
		backButton = ((Button) cview.findViewById(R.id.vback));
		moreButton = ((Button) cview.findViewById(R.id.vmore));
		titleView = ((TextView) cview.findViewById(R.id.vtitle));
		
		usernameInput = ((EditText) cview.findViewById(R.id.et_username));
		usernameInput.setHint(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Email_Username"));
		passwordInput = ((EditText) cview.findViewById(R.id.et_passwd));
		passwordInput.setHint(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Password"));
		loginButton = ((Button) cview.findViewById(R.id.vconfirm));
		loginButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Login"));
		signupText = (TextView) cview.findViewById(R.id.vsignup);
		
		
		titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Deezer_Login").toUpperCase());
		// INVISIBLE hides the more button but keeps its space, so the header layout does not
		// shift.
		moreButton.setVisibility(View.INVISIBLE);
		
		initPageView(cview);
		
		setupSignupLink();
		
		// The fields are filled only when both the saved username and the saved password are
		// non-blank. A record with only one of them leaves both fields empty.
		DeezerUserInfoItem item = getSavedUserInfo();
		if ( item != null 
			&& !StringUtils.isBlank(item.user_name) 
			&& !StringUtils.isBlank(item.user_password) ) {
			usernameInput.setText(item.user_name);
			passwordInput.setText(item.user_password);
		}
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
	}

	@Override
	public void initUtils() 
	{
		// The login button background is tinted with a pressed-state color list built from the
		// theme's button color and button pressed color. The text takes the theme's button text
		// color.
		super.initUtils();
		
		Drawable bgNormal = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
		bgNormal = SkinHelper.mutateDrawable(bgNormal);
		int[] stateful = { ThemeColors.buttonColor, ThemeColors.buttonPressedColor };
		ColorStateList bgPressed = SkinHelper.createPressedColorList(stateful[0], stateful[1]);
		Drawable backgroudDrawable = SkinHelper.tintDrawableWithList(bgNormal, bgPressed);
		loginButton.setBackground(backgroudDrawable);

		int colorText = ThemeColors.buttonTextColor;
		loginButton.setTextColor(colorText);
	}
	
	/**
	 * These hold the plain values from the latest attempt, so LoginCallback can save them when the
	 * login succeeds.
	 */
	LoginCallback loginCallback = null;
	String username, password;
	
	private void attemptLogin() 
	{
		username = usernameInput.getText().toString();
		password = passwordInput.getText().toString();
		
		// The username is checked before the password, so each attempt shows at most one dialog,
		// naming the first blank field.
		if ( StringUtils.isBlank(username) ) {
			showMessageDialog(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Hint"), SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_The_username_can_t_be_empty"), SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Confirm"));
		} else if ( StringUtils.isBlank(password) ) {
			showMessageDialog(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Hint"), SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_The_password_can_t_be_empty"), SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Confirm"));
		} else {
			// Only the encrypted password is sent; the entered one is kept for saving
			WiimuNDK ndk = new WiimuNDK();
			String encryptedPassword = ndk.encryptPwd(password);
			
			showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Log_in____"), true, 20000L);
			// One callback is created on the first attempt and reused for every later attempt.
			if ( loginCallback == null ) {
				loginCallback = new LoginCallback();
			}
			
			String token = "";
			DeezerManager.getInstance().login("Deezer", username, encryptedPassword, token, loginCallback);
		}
	}
	
	/**
	 * The dialog has only a confirm button and cannot be closed by the back key or by tapping
	 * outside it; pressing confirm dismisses it.
	 */
	private void showMessageDialog( String header, String content, String buttonText )
	{
		final ConfirmDialog dialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
		dialog.show();
		dialog.setTitleText(header);
		dialog.setMessageText(content);
		dialog.setButtonText(buttonText);
		dialog.setCancelVisible(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setOnConfirmListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Also used with two empty values to clear the stored login after a rejected or failed
	 * attempt.
	 */
	private void saveCredentials( String username, String password )
	{
		DeezerUserStore.getInstance().saveLoginInfo(username, password);
	}
	
	private DeezerUserInfoItem getSavedUserInfo()
	{
		return DeezerUserStore.getInstance().getLoginInfo();
	}
	
	protected void hideKeyboard() 
	{
		InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if ( inputMethodManager != null & inputMethodManager.isActive() )
		{
			inputMethodManager.hideSoftInputFromWindow ( (usernameInput.isActivated() ? usernameInput : passwordInput).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
		}
	}
	
	private void setupSignupLink() 
	{
		// The prompt is set as plain text, and the sign-up text is then appended as a span that
		// covers its whole length. LinkMovementMethod is needed for the span to receive clicks,
		// and the transparent highlight removes the colored flash when it is pressed.
		String text1 = SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Don_t_have_an_account_") ;
		String text2 = SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Sign_up_now");
		
		signupText.setText(text1 + " ");
		signupText.setTextColor(ThemeColors.signupTextColor);
		
		SpannableString ss = new SpannableString(text2);
		ss.setSpan(new ClickableSpan() {
			
			@Override
			public void onClick(View widget) 
			{
				openSignupPage();
			}
			
			@Override
			public void updateDrawState(TextPaint ds) 
			{
				super.updateDrawState(ds);
				// Draws the link in the theme's link color without an underline.
				ds.setColor(ThemeColors.signupLinkColor);
				ds.setUnderlineText(false);
			}
		}, 0, text2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		signupText.append(ss);
		signupText.setHighlightColor(Color.TRANSPARENT);
		signupText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private void openSignupPage()
	{
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://dzr.fm/airable");
			intent.setData(content_url);
			startActivity(intent); 
		} catch ( Exception ex ) {
			
		}
	}
	
	class LoginCallback implements DeezerManager.DeezerCallback
	{
		@Override
		public void onSuccess(DeezerUserInfoItem item) 
		{
			// The item is cast to the login subtype. The login counts as successful only when both
			// error and message are blank.
			final DeezerLoginUserInfoItem userItem = (DeezerLoginUserInfoItem) item;
			
			if ( StringUtils.isBlank(userItem.error) && StringUtils.isBlank(userItem.message) ) {
				// The plain password typed by the user is saved here, not the encrypted one that
				// was sent.
				saveCredentials(username, password);
				DeezerUserStore.getInstance().saveUserInfoForDevice(item);
				WAApplication.instance.showLoading(getActivity(), false, null);
				
				// Navigation is posted to the UI thread and runs only while the fragment is still
				// attached. After the main content page replaces this one, the activity's back
				// stack is cleared.
				if ( getActivity() != null ) {
					getActivity().runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							FragDeezerMainContent frag = new FragDeezerMainContent();
							FragmentNavigator.replace(getActivity(), R.id.vfrag, frag, false);
							((MusicContentPagersActivity) getActivity()).clearBackStack();
						}
					});
				}
			} else {
				// A rejected reply clears the saved login, so the form is empty next time, and
				// shows the server's message as a centered toast.
				saveCredentials("", "");
				WAApplication.instance.showLoading(getActivity(), false, null);
				WAApplication.instance.showToastWithDuration(getActivity(), true, userItem.message, Gravity.CENTER);
			}
		}
		
		@Override
		public void onFailure(Throwable ex) {
			// A failure is handled like a rejected reply, except that a localized login-failed
			// message is shown instead of the server's message.
			saveCredentials("", "");
			WAApplication.instance.showLoading(getActivity(), false, null);
			String errorMsg = SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Login_failed");
			WAApplication.instance.showToastWithDuration(getActivity(), true, errorMsg, Gravity.CENTER);
		}
	}
}
