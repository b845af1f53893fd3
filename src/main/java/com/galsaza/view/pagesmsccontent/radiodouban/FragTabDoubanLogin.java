/*
 * Shows a login form for a radio account, fills it with any credentials DoubanSessionManager has
 * stored, and checks that both fields are non-blank before calling DoubanLoginManager.login. The
 * login targets the alarm's temporary device in alarm mode and the selected device otherwise.
 * While the request runs, a loading indicator is shown, and a delayed task hides it after 60
 * seconds. loginCallback receives the result: it hides the loading indicator and shows a toast
 * chosen from the result code. On success it saves the credentials, cancels the timeout and
 * replaces the page with FragTabDoubanAppChls after clearing the back stack. onCreateView reuses
 * one cached view and then runs initView, bindSlots and initUtils in that order, because the last
 * two use the views that initView looks up.
 */
package com.galsaza.view.pagesmsccontent.radiodouban;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.galsaza.action.douban.DoubanLoginManager;
import com.galsaza.action.douban.DoubanSessionManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaService;
import com.galsaza.utils.InputMethodUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

public class FragTabDoubanLogin  extends FragTabDoubanBase
{
	private Button backButton = null;
	private Button confirmButton = null;
	private Button moreButton;
	private TextView titleView = null;
	private EditText nameEdit = null;
	private EditText passwordEdit = null;
	private TextView registerView = null;
	
	/**
	 * Filled from DoubanSessionManager.getCredentials: index 0 is the user name and index 1 the
	 * password, and either may be null.
	 */
	private String[] savedCredentials;
	private DoubanLoginManager loginHelper = null;
	/**
	 * Created with the fragment and shared by the loading timeout and the post-login navigation,
	 * so removeCallbacksAndMessages(null) cancels whatever is still pending on it.
	 */
	Handler handler = new Handler();
	private Resources resources = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Created once per fragment instance, so it exists before any click on the confirm button
		// can use it.
		loginHelper = new DoubanLoginManager();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		InputMethodUtils.clearInputMethodLeak(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// The view is inflated only once and kept in cview. A View can have only one parent, so a
		// cached view is detached from its previous parent before it is returned again; otherwise
		// attaching it would throw IllegalStateException.
		if(cview == null)
		{
			cview =  inflater.inflate(R.layout.frag_douban_login, null);
		}
		else
		{
			if(cview.getParent() != null)
			{
				ViewGroup p = (ViewGroup)cview.getParent();
				p.removeView(cview);
			}
		}
		// These three calls run on every onCreateView, even when the view is cached, so fields,
		// listeners and the stored credentials are applied again each time.
		initView();
		
		bindSlots();
		
		initUtils();

		
		return cview;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
    {
		// Returning true consumes every touch that reaches the root view, so touches do not pass
		// through to views lying under this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		super.onViewCreated(view, savedInstanceState);
		
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void initView() 
	{
		resources = WAApplication.instance.getResources();
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton=(Button)cview.findViewById(R.id.vmore);
		confirmButton = (Button)cview.findViewById(R.id.vdouban_login_confirm);
		nameEdit = (EditText)cview.findViewById(R.id.vdouban_login_edit_name);
		passwordEdit = (EditText)cview.findViewById(R.id.vdouban_login_edit_pwd);
		
		
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		registerView = (TextView)cview.findViewById(R.id.vdouban_login_register);
		
		moreButton.setVisibility(View.INVISIBLE);
		initPageView(cview);
		
              passwordEdit.setHint(SkinHelper.lookupString("douban_Please_input_your_password"));
		// The name hint is two looked-up strings joined by "/".
		nameEdit.setHint(SkinHelper.lookupString("douban_Login_in_with_Douban_account")+"/"+SkinHelper.lookupString("douban_Email_Username"));
		confirmButton.setText(SkinHelper.lookupString("douban_Login"));
		titleView.setText(SkinHelper.lookupString("douban_Douban_FM_login").toUpperCase());
		registerView.setText(SkinHelper.lookupString("douban_Don_t_have_an_account__Sign_up_now"));
		
		savedCredentials = DoubanSessionManager.getCredentials();
		
		// Only non-null entries are written, so a null entry leaves whatever text the field
		// already holds, which matters when the cached view is reused.
		if (savedCredentials[0] != null) 
		{
			nameEdit.setText(savedCredentials[0]);
		}
		
		if (savedCredentials[1] != null) 
		{
			passwordEdit.setText(savedCredentials[1]);
		}
		
	}
	
	@Override
	public void bindSlots() 
	{
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Focus is cleared and the keyboard hidden for both fields before navigating, so
				// the soft keyboard does not stay open over the next page.
				hideKeyboard(nameEdit);
				hideKeyboard(passwordEdit);
				handleBack();
			}
		});
		
		// Returning false lets the touch continue to other handlers after any focus has been
		// cleared and the keyboard hidden.
		cview.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(cview.hasFocus())
				{
					cview.clearFocus();
					
					hideKeyboard(nameEdit);
					hideKeyboard(passwordEdit);
				}
				return false;
			}
		});
		registerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyboard(nameEdit);
				hideKeyboard(passwordEdit);
				// Opens the sign-up page through an ACTION_VIEW intent, which the system resolves
				// to an app able to show the URI.
				Intent intent = new Intent();
		        intent.setAction("android.intent.action.VIEW");
		        Uri content_url = Uri.parse("https://accounts.douban.com/register");
		        intent.setData(content_url);
		        startActivity(intent);
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String name = nameEdit.getText().toString();
				String pwd = passwordEdit.getText().toString();
				
				// The name is checked before the password, so when both are blank only the name
				// dialog appears; the dialog's only button just dismisses it.
				if(StringUtils.isBlank(name))
				{
					MessageDlgItem item = new MessageDlgItem();
					item.activity=getActivity();
					item.title=SkinHelper.lookupString("douban_Hint");
					item.message=SkinHelper.lookupString("douban_The_username_can_t_be_empty");
					item.btnConfimText=SkinHelper.lookupString("douban_Confirm");
					item.btnConfimColor= ThemeColors.dialogConfirmColor;
					MessageDialog.show(item,new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MessageDialog.dismiss();
						}
					});
					return;
				}
				
				if(StringUtils.isBlank(pwd))
				{
					MessageDlgItem item = new MessageDlgItem();
					item.activity=getActivity();
					item.title=SkinHelper.lookupString("douban_Hint");
					item.message=SkinHelper.lookupString("douban_The_password_can_t_be_empty");
					item.btnConfimText=SkinHelper.lookupString("douban_Confirm");
					item.btnConfimColor= ThemeColors.dialogConfirmColor;
					MessageDialog.show(item,new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MessageDialog.dismiss();
						}
					});
					return;
				}
				
				// The delayed task hides the loading indicator after 60000 ms (60 s) unless a
				// callback cancels it first with removeCallbacksAndMessages.
				WAApplication.instance.showLoading(getActivity(), true,SkinHelper.lookupString("douban_Waiting"));
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false,null);
					}
				}, 60000);
				
				hideKeyboard(nameEdit);
				hideKeyboard(passwordEdit);

				// bAlarmMode comes from the base class and selects
				// WAApplication.instance.tempDevice instead of selectedDevice.
				DeviceItem item = bAlarmMode ? WAApplication.instance.tempDevice : WAApplication.instance.selectedDevice;
				// The result arrives through loginCallback, either as onLoginResult or as
				// onFailure.
				loginHelper.login(item,name, pwd, 1, 10, loginCallback);
			}
		});
	}
	
	/**
	 * Clears the view's focus and asks InputMethodManager to hide the soft input for that view's
	 * window; it returns quietly if the service is unavailable and hides only when isActive
	 * reports true.
	 */
	private void hideKeyboard(View v)
	{
		v.clearFocus();
		InputMethodManager imm = (InputMethodManager) v
    			.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm == null)return;
        if(true == imm.isActive())
        {
        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
	}

	@Override
	public void initUtils()
	{
		initDrawables();
	}
	
	/**
	 * Applies the theme: the confirm button gets a background tinted with a normal/pressed color
	 * list, and the two field icons are tinted with the text color. Each drawable is applied only
	 * if it is non-null, while text colors are set in every case.
	 */
	private void initDrawables()
	{
		Drawable normalDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
		normalDrawable = SkinHelper.mutateDrawable(normalDrawable);
		ColorStateList csl = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor,ThemeColors.buttonPressedColor);
		normalDrawable = SkinHelper.tintDrawableWithList(normalDrawable, csl);
		if(normalDrawable != null)
		{
			confirmButton.setBackground(normalDrawable);
		}
		
		normalDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_003);
		normalDrawable = SkinHelper.tintDrawable(WAApplication.instance, normalDrawable,ThemeColors.textColor);
		if(normalDrawable != null)
		{
			nameEdit.setCompoundDrawables(normalDrawable, null, null, null);
		}
		nameEdit.setTextColor(ThemeColors.textColor);
		
		normalDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_005);
		normalDrawable = SkinHelper.tintDrawable(WAApplication.instance, normalDrawable,ThemeColors.textColor);
		if(normalDrawable != null)
		{
			passwordEdit.setCompoundDrawables(normalDrawable, null, null, null);
		}
		passwordEdit.setTextColor(ThemeColors.textColor);
		
		registerView.setTextColor(ThemeColors.textColor);
	}
	
	DlnaService.DoubanLoginCallback loginCallback = new DlnaService.DoubanLoginCallback() {
		
		@Override
		public void onLoginResult(SourceItemDouban item)
		{	
			// The fragment may have been detached before the result arrives; in that case nothing
			// happens here and the 60-second task is left to clear the loading indicator.
			if(getActivity() == null)
			{
				return;
			}
			WAApplication.instance.showLoading(getActivity(), false,null);
			SourceItemDouban loginInfo = item;
			// Maps the trimmed result code to a string key: "1" success, "2" fail, "3" wrong email
			// or password, "4" internal error, "6" invalid login. Any other code, such as "5",
			// leaves title empty, and no toast is shown.
			String markSearch = loginInfo.MarkSearch.trim();
			String title = "";
			if(markSearch.equals("1"))
			{
				title = "douban_Success";
			}
			else if(markSearch.equals("2"))
			{
				title = "douban_Fail";
			}
			else if(markSearch.equals("3"))
			{
				title ="douban_Wrong_email_address_or_password";
			}
			else if(markSearch.equals("4"))
			{
				title = "douban_Internal_error";
			}
			else if(markSearch.equals("6"))
			{
				title = "douban_Invalid_Pandora_login";
			}
			

			if(!StringUtils.isBlank(title))
				WAApplication.instance.showToast(getActivity(), true,  SkinHelper.lookupString(title));

			// The toast is shown before this check, but success is decided by isLoginOK rather
			// than by the code above.
			if(!loginInfo.isLoginOK())
			{
				return;
			}
			
			// Saves the user name and password carried back in the result item; initView reads
			// them back into the form the next time it runs.
			DoubanSessionManager.saveCredentials(loginInfo.Login_username, loginInfo.Login_password);
			
			if(handler != null){
				// Cancels the pending 60-second task, since the loading indicator was already
				// hidden above.
				handler.removeCallbacksAndMessages(null);
			}
            // The navigation runs later on the handler's thread, so getActivity is checked again
            // inside the task in case the fragment detached in the meantime.
            handler.post(new Runnable() {
                @Override
                public void run() {
                	FragTabDoubanAppChls fragment = new FragTabDoubanAppChls();
                	if(fragment == null || getActivity() == null){
						return;
					}
        			fragment.setSourceItem(item);
					// Both branches clear the back stack and then replace R.id.vfrag without
					// adding to the back stack, so pressing back from the channel list does not
					// return to this login page. Alarm mode casts the activity to
					// AlarmMusicSelectActivity to use its own clearBackStack.
					if(bAlarmMode)
					{
						((AlarmMusicSelectActivity)getActivity()).clearBackStack();
						FragmentNavigator.replace(getActivity(), R.id.vfrag, fragment,false);
					}
					else
					{
						FragmentNavigator.clearBackStack(getActivity());
						FragmentNavigator.replace(getActivity(), R.id.vfrag, fragment,false);	
					}
                }
            });

		}
		
		@Override
		public void onFailure(Throwable throwable) {
			if(getActivity() == null){
				return;
			}
			// Hides the loading indicator and cancels the 60-second task before the failure toast
			// is shown.
			WAApplication.instance.showLoading(getActivity(), false,null);
			
			if(handler != null){
				handler.removeCallbacksAndMessages(null);
			}
			WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("douban_Fail"));
		}
	};
	
	/**
	 * Pops one fragment if the activity's back stack has entries and otherwise defers to goBack;
	 * when the fragment is detached it does nothing.
	 */
	private void handleBack() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
				FragmentNavigator.popBackStack(getActivity());
			} else {
				goBack();
			}
		}
	}
}
