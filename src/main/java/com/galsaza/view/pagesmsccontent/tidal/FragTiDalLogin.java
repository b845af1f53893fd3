/*
 * Login form that sends the typed user name and password to the speaker chosen by selectedUUID.
 * When the reply carries a session id, the form replaces itself with FragTidalInit and sets a flag
 * so that page knows a login just happened. The keyboard is hidden on back, on confirm and on a
 * touch of the focused page. Work that follows a reply is posted through handler and skipped once
 * getActivity() is null.
 */
package com.galsaza.view.pagesmsccontent.tidal;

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
import com.galsaza.action.tidal.TidalAccountService;
import com.galsaza.action.tidal.TidalUrls;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalLoginItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

/**
 * Tidal login page. The user name and password go to the speaker (PlayQueue UserLogin through
 * TidalAccountService); on success the start page reloads the account and opens the main page.
 */
public class FragTiDalLogin extends FragTidalBase {
	private TextView titleView = null;
	private Button confirmButton = null;
	private Button backButton = null;
	private Button moreButton = null;
	/**
	 * Created along with the fragment, so the runnables posted from the login callbacks run on
	 * that thread's looper.
	 */
	private Handler handler = new Handler();
	private EditText usernameEdit = null;
	private EditText passwordEdit = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The footer stays hidden while this page is shown.
		FragMenuContentCT.setFooterHidden(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (cview == null) {
			// The login form layout with the user name, password and confirm views.
			cview = inflater.inflate(R.layout.frag_qobuz_login, null);
		}
		// Unlike the inflate, these three calls run on every onCreateView, so views are looked up
		// and listeners bound again on the kept layout.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Focus is dropped and the keyboard closed before leaving, so the keyboard does not
			// stay over the previous page.
			if (v == backButton) {
				cview.clearFocus();
				hideKeyboard(usernameEdit);
				hideKeyboard(passwordEdit);
				goBack();
			} else if (v == confirmButton) {
				String username = usernameEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				// A blank user name or password does nothing: no request and no message.
				if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
					return;
				}
				hideKeyboard(usernameEdit);
				hideKeyboard(passwordEdit);
				// Both callbacks below close this loading dialog.
				WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tidal_Loading____"));
				TidalAccountService.getInstance().loginWithCredentials(selectedUUID, TidalUrls.countryCode,
						username, password, "", new TidalAccountService.LoginCallback() {

					@Override
					public void onSuccess(TiDalLoginBaseItem response) {
						WAApplication.instance.showLoading(getActivity(), false, null);
						// A reply of another type, or a TiDalLoginItem with a blank sessionId,
						// goes to this callback's own onFailure, which shows the same toast as a
						// failed request.
						if (!(response instanceof TiDalLoginItem)
								|| StringUtils.isBlank(((TiDalLoginItem) response).sessionId)) {
							onFailure(new Exception("User Login Failed."));
							return;
						}
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Skips the page change if the fragment has left its activity by
								// the time the runnable runs.
								if (getActivity() == null) return;
								// The start page reads the account from the speaker on its next
								// resume and opens the main page.
								FragTidalInit.isReturningFromLogin = true;
								FragTidalInit frag = new FragTidalInit();
								// FragTidalInit goes into R.id.vfrag, and then this login page is
								// removed, so the form does not remain after a successful login.
								FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, false);
								FragmentNavigator.removeFragment(getActivity(), FragTiDalLogin.this);
							}
						});
					}

					@Override
					public void onFailure(Throwable error) {
						WAApplication.instance.showLoading(getActivity(), false, null);
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (getActivity() == null) return;
								// Every failure shows the same message; the error itself is not
								// shown.
								WAApplication.instance.showToastWithDuration(getActivity(), true,
										SkinHelper.lookupString("tidal_Please_login_tidal_"), Gravity.CENTER);
							}
						});
					}
				});
			}
		}
	};

	@Override
	public void initView() {
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		usernameEdit = (EditText) cview.findViewById(R.id.veditname);
		passwordEdit = (EditText) cview.findViewById(R.id.veditpwd);
		confirmButton = (Button) cview.findViewById(R.id.vconfirm);
		confirmButton.setText(SkinHelper.lookupString("tidal_Login"));

		// The title is the login label in upper case.
		titleView.setText(SkinHelper.lookupString("tidal_Login").toUpperCase());
		initPageView(cview);

		// INVISIBLE rather than GONE, so the hidden more button still takes up space in the
		// header.
		moreButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		cview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch continue to other handlers after the keyboard is
				// hidden.
				if (cview.hasFocus()) {
					cview.clearFocus();
					hideKeyboard(usernameEdit);
					hideKeyboard(passwordEdit);
				}
				return false;
			}
		});
	}

	@Override
	public void initUtils() {
		// The button background is tinted with normal and pressed colours from ThemeColors, and
		// the text takes the theme's button text colour.
		Drawable confirmDraw = SkinHelper.tintDrawableWithList(SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background)), SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
		confirmButton.setBackground(confirmDraw);
		confirmButton.setTextColor(ThemeColors.buttonTextColor);
	}

	private void hideKeyboard(View view) {
		view.clearFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method manager exists and is active.
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
