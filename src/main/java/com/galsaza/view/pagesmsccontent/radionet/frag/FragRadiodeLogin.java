/*
 * Runs the radio account login form. It checks that both fields are filled, then posts the login,
 * password and API key with an Accept-Language header. On success it saves the credentials and a
 * logged-in state through RadioNetAccount. It then sends a message with what 1 carrying login,
 * pass and state on RadioMessageBus and pops back. "Continue without registration" sends what 3
 * and pops back, and a what 0 message received from the bus pre-fills the fields. The footer is
 * hidden in onResume and onActivityCreated and shown again in onDestroy.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.LanguageUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioMessageBus;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioNetAccount;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioLoginStatus;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Radio login page
 * 
 */
public class FragRadiodeLogin extends FragTabRadioNetBase implements Observer {
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	private TextView nameView = null;

	private EditText usernameEdit = null;
	private EditText passwordEdit = null;

	private TextView continueTextView;
	private TextView signUpTextView;
	private TextView noAccountTextView;

	private Button loginButton;

	private Resources resources = null;

	private FragmentActivity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is captured here, before onCreateView, because initUtils and the login
		// callbacks read it.
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is reused across calls. It is detached from any earlier parent first, because a
		// view can have only one parent when returned again.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_radiode_login, null);
		} else {
			if (cview.getParent() != null)
				((ViewGroup) cview.getParent()).removeView(cview);
		}
		// Unlike the view itself, these steps run on every onCreateView, so listeners are rebound
		// and the stored credentials are reapplied each time.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the addObserver made in bindSlots. The footer hidden while this page was shown is
		// made visible again.
		RadioMessageBus.getInstance().deleteObserver(this);
		FragMenuContentCT.setFooterHidden(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		FragMenuContentCT.setFooterHidden(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragMenuContentCT.setFooterHidden(true);
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		nameView = (TextView) cview.findViewById(R.id.vtxt_name);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.GONE);

		initPageView(cview);

		continueTextView = (TextView) cview
				.findViewById(R.id.continuewithoutregistration);
		signUpTextView = (TextView) cview.findViewById(R.id.signup);
		noAccountTextView = (TextView) cview.findViewById(R.id.left);

		usernameEdit = (EditText) cview
				.findViewById(R.id.veditname);
		passwordEdit = (EditText) cview
				.findViewById(R.id.veditpwd);
		
		loginButton = (Button) cview.findViewById(R.id.vconfirm);

		titleView.setText(SkinHelper.lookupString("radionet_Login"));

		setEmptyText(cview, SkinHelper.lookupString("radionet_No_Result"));
		showEmptyView(false);

		usernameEdit.setHint(SkinHelper.lookupString("radionet_Username"));
		passwordEdit.setHint(SkinHelper.lookupString("radionet_Password"));
		loginButton.setText(SkinHelper.lookupString("radionet_Login"));
		continueTextView.setText(SkinHelper.lookupString("radiode_Continue_without_registration"));
		noAccountTextView.setText(SkinHelper.lookupString("radionet_Don_t_have_an_account_"));
		signUpTextView.setText(SkinHelper.lookupString("radionet_Sign_up_now"));
	}

	@Override
	public void bindSlots() {
		moreButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		continueTextView.setOnClickListener(clickListener);
		signUpTextView.setOnClickListener(clickListener);

		// Returning false lets the touch carry on to child views. Focus is cleared and the
		// keyboard hidden only when the root view holds focus.
		cview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (cview.hasFocus()) {
					cview.clearFocus();
					hideKeyboard(usernameEdit);
					hideKeyboard(passwordEdit);
				}
				return false;
			}
		});
		
		RadioMessageBus.getInstance().addObserver(this);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				cview.clearFocus();
				hideKeyboard(usernameEdit);
				hideKeyboard(passwordEdit);
				goBack();
			} else if (v == moreButton) {

			} else if(v == continueTextView) {
				// what 3 tells bus listeners that the user skipped login. No credentials are
				// attached.
				Message m = new Message();
				m.what = 3;
				RadioMessageBus.getInstance().dispatchMessage(m);
				FragmentNavigator.popBack(activity);
			} else if(v == signUpTextView) {
				FragRadiodeSignup signup = new FragRadiodeSignup();
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, signup, true);
			} else if(v == loginButton) {
				String username = usernameEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				
				// The username is checked before the password, so only one toast appears and no
				// request is sent while either field is blank.
				if(StringUtils.isBlank(username)) {
					WAApplication.instance.showToast(getActivity(), true,
							SkinHelper.lookupString("radionet_The_username_can_t_be_empty"));
				} else if(StringUtils.isBlank(password)) {
					WAApplication.instance.showToast(getActivity(), true,
							SkinHelper.lookupString("radionet_The_password_can_t_be_empty"));
				} else {
					WAApplication.instance.showLoading(activity, true, SkinHelper.lookupString("radionet_Loading____"));
					login(username, password);
				}
			}
		}
	};
	
	/**
	 * The keyboard is hidden only when the input method manager exists and is active, using the
	 * token of the given view's window.
	 */
	private void hideKeyboard(View v) {
		v.clearFocus();
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		if (imm != null && imm.isActive()){
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	private void login(final String username, final String password) {
		String url = String.format("https://%s/info/partner_v3/user/login", RadioNetApi.host);
		List<HttpClient.Param> bodyParam = new ArrayList<HttpClient.Param>();
		bodyParam.add(new HttpClient.Param("login", username));
		bodyParam.add(new HttpClient.Param("password", password));
		bodyParam.add(new HttpClient.Param("apikey", RadioNetApi.apiKey));
		List<HttpClient.Param> headParam = new ArrayList<HttpClient.Param>();
		headParam.add(new HttpClient.Param("Accept-Language", LanguageUtils.getLanguageTag()));
		// The loading indicator started by the login button is hidden first in both success and
		// failure.
		HttpClient2.getInstance().postHeadersAndForm(url, new EmptyResultCallback() {

			@Override
			public void onSuccess(Object obj) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				// A null result is passed over. No account state is saved and the page stays open.
				if(obj == null) {
					
				} else {
					HttpResponse res = (HttpResponse) obj;
					if(res != null) {
						String data = res.body;
						
						// The state is stored as loggedIn, so initUtils on a later visit will not
						// refill the fields from storage.
						RadioNetAccount.saveCredentials(activity, username, password);
						RadioNetAccount.saveState(activity, RadioLoginStatus.loggedIn);
						
						Message m = new Message();
						m.what = 1;
						// The map keys login and pass match the keys read back in update for what
						// 0 messages.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("login", username);
						map.put("pass", password);
						map.put("state", RadioLoginStatus.loggedIn);
						m.obj = map;
						RadioMessageBus.getInstance().dispatchMessage(m);
						FragmentNavigator.popBack(activity);
					}
				}
			}

			@Override
			public void onFailure(Exception error) {
				// A failure only hides the loading indicator and prints the trace. The page stays
				// open with the fields unchanged.
				WAApplication.instance.showLoading(getActivity(), false, null);
				error.printStackTrace();
			}
		}, headParam, bodyParam);
	}

	@Override
	public void initUtils() {
		// loadState must return a non-null string, since equals is called on it directly. Stored
		// credentials are reloaded into the fields only for the failed, logged-out or expired
		// states.
		String state = RadioNetAccount.loadState(activity);
		
		if(state.equals(RadioLoginStatus.loginFailed) ||
			state.equals(RadioLoginStatus.loggedOut) ||
			state.equals(RadioLoginStatus.sessionExpired)) {
			HashMap<String, String> credentials = RadioNetAccount.loadCredentials(activity);
			// Stored credentials use the keys username and password, unlike the login and pass
			// keys in bus messages.
			String username = credentials.get("username");
			String password = credentials.get("password");
			usernameEdit.setText(username);
			passwordEdit.setText(password);
		}
		
		applyTextColors();
	}
	
	private void applyTextColors() {
		usernameEdit.setTextColor(ThemeColors.contentTextColor);
		passwordEdit.setTextColor(ThemeColors.contentTextColor);
		nameView.setTextColor(ThemeColors.contentTextColor);
		signUpTextView.setTextColor(ThemeColors.accentColor);

		Drawable drawable = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
		// The login button background is tinted with a list built from the normal and pressed
		// button colours.
		drawable = SkinHelper.tintDrawableWithList(drawable, SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
		loginButton.setBackground(drawable);
	}

	@Override
	public void updateThemeWisound() {

	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// Skin change messages go to updateThemeWisound, which has no body in this class.
		if(data instanceof SkinInstaller.SkinMessage) {
			updateThemeWisound();
		}
		
		if(data instanceof Message) {
			Message m = (Message) data;
			// A what 0 message must carry a HashMap with login and pass entries in obj. They are
			// copied straight into the edit fields.
			if(m.what == 0) {
				HashMap<String, String> credentials = (HashMap<String, String>) m.obj;
				String username = credentials.get("login");
				String password = credentials.get("pass");
				usernameEdit.setText(username);
				passwordEdit.setText(password);
			}
		}
	}

}
