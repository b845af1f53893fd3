/*
 * Shows a feedback form, checks it and sends it as a support ticket. The ticket field definitions
 * are fetched once the activity is created and cached in options. Tapping the issue type or
 * retailer row opens a SelectionDialog built from the matching field's choices, and fetches the
 * fields first if they are not there yet. Submit validates the inputs, builds ticket JSON whose
 * custom fields combine both picks, the typed values and device details, and posts it through
 * ZendeskApi.createTicket. Success is judged by whether the reply echoes the subject, and
 * resultHandler shows the outcome as a toast.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.feedback.CustomFieldOption;
import com.galsaza.action.feedback.TicketField;
import com.galsaza.action.feedback.ZendeskApi;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.SelectionDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.ThemeColors;

public class SubmitRequestFragment extends Fragment
{
	public interface SelectionListener
    {
		void onSelected(CustomFieldOption option);
    }
	
	/**
	 * Selector codes that tell showSelector and the dialog callback which picker is open; as final
	 * fields with constant initializers they can serve as switch case labels.
	 */
	private final int issueTypeCode = 1;
	private final int retailerCode = 2;
	
	private Resources resources = null;
	private TextView titleView;
	private Button backButton;
	private Button submitButton;
	private TextView issueTypeText;
	private TextView retailerText;
	private EditText subjectInput;
	private EditText nameInput;
	private EditText emailInput;
	private EditText musicServiceInput;
	private EditText descriptionInput;
	private RelativeLayout issueTypeRow;
	private RelativeLayout retailerRow;
	
	/**
	 * Null until a ticket field fetch succeeds; showSelector uses null to decide whether to fetch
	 * before it shows a picker.
	 */
	private List<TicketField> options;
	/**
	 * Kept across onCreateView calls, so a later call returns the same view tree instead of
	 * inflating a new one.
	 */
	private View rootView;
	private SelectionDialog selectionDialog;
	/**
	 * The user's picks; both must be non-null before submitRequest sends anything, and
	 * buildCustomFields reads their id and value.
	 */
	private CustomFieldOption selectedIssueType;
	private CustomFieldOption selectedRetailer;
	
	View headerView;
	TextView issueTypeLabel;
	TextView retailerLabel;
	TextView musicServiceLabel;
	TextView descriptionLabel;
	
	/**
	 * initViews must run before setListeners and applyTheme, which use the views it looks up; all
	 * three run on every call, even when rootView is reused.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.frag_submit_request, null);
		}
		
		initViews();
		
		setListeners();
		
		applyTheme();
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
        // Starting the fetch here means options are often loaded before the user taps a picker
        // row.
        loadOptions();
    }

    /**
     * On error options stays null, so the first picker tap fetches again through
     * loadOptionsAndShow.
     */
    private void loadOptions()
    {
    	ZendeskApi.getTicketFields(new ZendeskApi.TicketFieldsCallback()
		{
            @Override
            public void onLoaded(final List<TicketField> options)
            {
                SubmitRequestFragment.this.options = options;
            }

            @Override
            public void onError(final Throwable error)
            {
            }
        });
    }

	/**
	 * The four labels are null-checked, so a layout without those ids still works; the inputs,
	 * header and buttons are used without checks.
	 */
	public void initViews()
	{
		resources = WAApplication.instance.getResources();
		
		headerView = rootView.findViewById(R.id.vheader);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		submitButton = (Button)rootView.findViewById(R.id.vmore);
		backButton = (Button) rootView.findViewById(R.id.vback);
		
		issueTypeText = (TextView)rootView.findViewById(R.id.tv_issue_type);
		retailerText = (TextView)rootView.findViewById(R.id.tv_retailer);
		
		subjectInput = (EditText)rootView.findViewById(R.id.et_subject);
		nameInput = (EditText)rootView.findViewById(R.id.et_name);
		emailInput = (EditText)rootView.findViewById(R.id.et_email);
		musicServiceInput = (EditText)rootView.findViewById(R.id.et_music_service);
		descriptionInput = (EditText)rootView.findViewById(R.id.et_desc);

		issueTypeRow = (RelativeLayout)rootView.findViewById(R.id.rl_issue_type);
		retailerRow = (RelativeLayout)rootView.findViewById(R.id.rl_retailer);
		  
		issueTypeLabel = (TextView) rootView.findViewById(R.id.setting_Issue_Type_);
		retailerLabel = (TextView) rootView.findViewById(R.id.setting_Retailer_);
		musicServiceLabel = (TextView) rootView.findViewById(R.id.setting_Music_Service_);
		descriptionLabel = (TextView) rootView.findViewById(R.id.setting_Description_);
		
		if (issueTypeLabel != null)
			issueTypeLabel.setText(SkinHelper.lookupString("setting_Issue_Type_"));
		if (retailerLabel != null)
			retailerLabel.setText(SkinHelper.lookupString("setting_Retailer_"));
		if (musicServiceLabel != null)
			musicServiceLabel.setText(SkinHelper.lookupString("setting_Music_Service_"));
		if (descriptionLabel != null)
			descriptionLabel.setText(SkinHelper.lookupString("setting_Description_"));

		subjectInput.setHint(SkinHelper.lookupString("setting_Subject"));
		nameInput.setHint(SkinHelper.lookupString("setting_Your_name_"));
		emailInput.setHint(SkinHelper.lookupString("setting_Your_email"));
		
		// Lookup keys are passed as they stand; a missing key falls to whatever SkinHelper
		// returns for it.
		descriptionInput.setHint(SkinHelper.lookupString("setting_Please_enter_the_details_of_your_request__A_member_of_our_support_staff_will_respond_as_soon_as_poss"));
		musicServiceInput.setHint(SkinHelper.lookupString("Ex:Spotify, music stored on Phone, NAS, etc*"));
		  
		// toUpperCase with no argument uses the default locale.
		titleView.setText(SkinHelper.lookupString("setting_Feedback").toUpperCase());
		submitButton.setVisibility(View.VISIBLE);

		// With its background cleared, the Submit button shows only its text in the header.
		submitButton.setBackground(null);
		submitButton.setText(SkinHelper.lookupString("setting_Submit"));
	}

	/**
	 * The back view is found again by R.id.vback here, the same id initViews stored in backButton.
	 */
	public void setListeners()
	{
		// consume touches so they don't reach the views underneath
		rootView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentNavigator.goBack(getActivity());
			}
		});
		
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Disabling the button for 2000 ms stops a double tap from sending two tickets; it
				// comes back after that whether validation failed or the request is still running.
				submitButton.setEnabled(false);
				submitRequest();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						submitButton.setEnabled(true);
					}
				}, 2000);
			}
		});
		
		issueTypeRow.setOnClickListener(this.rowClickListener);
		retailerRow.setOnClickListener(this.rowClickListener);
	}

	public void applyTheme()
	{
		applyColors();
	}

    /**
     * The back drawable is tinted and set only when both the mutated drawable and the color list
     * are non-null; otherwise the button keeps its layout look.
     */
    private void applyColors()
    {
		if (headerView != null)
		{
			headerView.setBackgroundColor(ThemeColors.headerBackgroundColor);
		}
		
		if (titleView != null)
		{
			titleView.setTextColor(ThemeColors.headerTextColor);
		}

		//back button
		Drawable backDrawable = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
		ColorStateList backStateList = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.headerTextPressedColor);
		
		if (backStateList != null && backDrawable != null)
		{
			Drawable drawable = SkinHelper.tintDrawableWithList(backDrawable, backStateList);
			backButton.setTextColor(backStateList);
			backButton.setBackground(drawable);
		}
		
		// submit button
		ColorStateList stateList = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.headerTextPressedColor);
		
		if (submitButton != null && stateList != null)
		{
			submitButton.setTextColor(backStateList);
		}
    }

    public boolean isValidEmail(String email) 
    {
    	String emailPattern = "^([a-zA-Z0-9_\\-\\.+]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
    	Matcher emailMatcher = Pattern.compile(emailPattern).matcher(email);
        return emailMatcher.matches();
    }
    
    /**
     * Both picker rows share this listener; the view id picks the selector code, and any other id
     * is ignored.
     */
    private OnClickListener rowClickListener = new OnClickListener() 
    {
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
				case R.id.rl_issue_type:
					showSelector(issueTypeCode);
					break;
				case R.id.rl_retailer:
					showSelector(retailerCode);
					break;
			}
		}
	};
	
	
	/**
	 * Without options it defers to loadOptionsAndShow, which calls back here once the fields
	 * arrive; with options it finds the field by its exact title and shows that field's choices.
	 */
	private void showSelector(int code) 
	{
		if (options == null)
		{
			loadOptionsAndShow(code);
		}
		else
		{
			List<CustomFieldOption> array;
			
			switch (code) 
			{
				case issueTypeCode:
					array = findOption("Issue Type").getCustomFieldOptions();
					showSelectionDialog(code, array);
					break;
					
				case retailerCode:
					array = findOption("Retailer").getCustomFieldOptions();
					showSelectionDialog(code, array);
					break;
			}
		}
	}
	
	/**
	 * Linear search for the first field whose title equals the given one, case-sensitive; returns
	 * null when none matches or the list is empty.
	 */
	private TicketField findOption(String title)
	{
		TicketField option = null;
		
		for (int i = 0; i < options.size(); i++)
		{
			if (options.get(i).getTitle().equals(title))
			{
				option = options.get(i);
				break;
			}
		}
		
		return option;
	}
	
	/**
	 * The loading overlay is also scheduled to close after 15 seconds, so it closes even if
	 * neither callback arrives. On success options is stored before the call back into
	 * showSelector, so that call takes the dialog branch instead of fetching again.
	 */
	private void loadOptionsAndShow(final int code)
	{
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("playview_Loading____"));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 15 * 1000);
		
    	ZendeskApi.getTicketFields(new ZendeskApi.TicketFieldsCallback()
		{
            @Override
            public void onLoaded(final List<TicketField> options)
            {
                SubmitRequestFragment.this.options = options;
                
                WAApplication.instance.showLoading(getActivity(), false, null);
				showSelector(code);
            }

            @Override
            public void onError(final Throwable error)
            {
            	WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
	}
	
	/**
	 * Each call builds a new dialog and replaces the field. Its listener closes the dialog, stores
	 * the pick in the slot named by selectorType, and shows the option's name in that row.
	 */
	private void showSelectionDialog(final int selectorType, List<CustomFieldOption> values)
	{
		selectionDialog = new SelectionDialog(getActivity(), values);
		selectionDialog.setSelectionListener(new SelectionListener() {
			@Override
			public void onSelected(CustomFieldOption option) {
				selectionDialog.dismiss();
				
				switch (selectorType) {
				case issueTypeCode:
					selectedIssueType = option;
					issueTypeText.setText(option.getName());
					break;

				case retailerCode:
					selectedRetailer = option;
					retailerText.setText(option.getName());
					break;
				}
			}
		});
		
		if (!selectionDialog.isShowing())
		{
			selectionDialog.show();
		}
	}

	/**
	 * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
	 * so toasts from the ticket callback are shown on that thread. What 1 sends selects the thanks
	 * text and -1 the failure text.
	 */
	private Handler resultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
    		String message = "";
			
			switch (msg.what) 
			{
				case 1:
					message = SkinHelper.lookupString("setting_Thanks_for_your_feedback_");
					break;
				case -1:
					message = SkinHelper.lookupString("setting_Submit_unsucceeded");
					break;
			}
			
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		};
	};
	
	/**
	 * Stops at the first problem with a single toast, checking in this order: subject, name,
	 * email, music service, description, issue type, retailer, then email format. Empty checks
	 * come first, so an empty email asks for the email instead of calling it invalid. Each prompt
	 * fills the setting_Please_enter format with that field's label, minus any '*'.
	 */
	private void submitRequest()
	{
		final String subject = subjectInput.getText().toString();
		String userName = nameInput.getText().toString();
		String email = emailInput.getText().toString();
		String service = musicServiceInput.getText().toString();
		String desc = descriptionInput.getText().toString();
		
		if (TextUtils.isEmpty(subject)) 
		{
			Toast.makeText(getActivity(), String.format(SkinHelper.lookupString("setting_Please_enter"),SkinHelper.lookupString("setting_Subject").replace("*", "")), Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(userName)) 
		{
			Toast.makeText(getActivity(), String.format(SkinHelper.lookupString("setting_Please_enter"),SkinHelper.lookupString("setting_Your_name_").replace("*", "")), Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(email)) 
		{
			Toast.makeText(getActivity(), String.format(SkinHelper.lookupString("setting_Please_enter"),SkinHelper.lookupString("setting_Your_email").replace("*", "")), Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(service)) 
		{
			Toast.makeText(getActivity(), String.format(SkinHelper.lookupString("setting_Please_enter"),SkinHelper.lookupString("setting_Music_Service_").replace("*", "")), Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(desc)) 
		{
			Toast.makeText(getActivity(), String.format(SkinHelper.lookupString("setting_Please_enter"),SkinHelper.lookupString("setting_Description_").replace("*", "")), Toast.LENGTH_SHORT).show();
		}
		else if (selectedIssueType == null) 
		{
			Toast.makeText(getActivity(), String.format(SkinHelper.lookupString("setting_Please_enter"),SkinHelper.lookupString("setting_Issue_Type_").replace("*", "")), Toast.LENGTH_SHORT).show();
		}
		else if (selectedRetailer == null) 
		{
			Toast.makeText(getActivity(), String.format(SkinHelper.lookupString("setting_Please_enter"),SkinHelper.lookupString("setting_Retailer_").replace("*", "")), Toast.LENGTH_SHORT).show();
		}
		else if (!isValidEmail(email))
		{
			Toast.makeText(getActivity(), SkinHelper.lookupString("setting_Please_enter_a_valid_email_address_"), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The overlay is capped at 15 seconds, as when the options are fetched.
			WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("playview_Loading____"));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			}, 15 * 1000);
			
			// Both pickers are checked above. If a custom field still can't be built,
			// buildCustomFields throws inside its try, and the ticket is sent with an empty or
			// partial custom_fields array.
			String json = buildTicketJson(subject, userName, email, service, desc);
			ZendeskApi.createTicket(json, new EmptyResultCallback()
			{
				@Override
				public void onSuccess(Object result)
				{
					WAApplication.instance.showLoading(getActivity(), false, null);
					
					// A null result, or a body that echoes neither the raw subject nor its parsed
					// ticket.subject, goes to onFailure, so the user sees the same -1 toast as for
					// a request failure.
					if (result == null)
					{
						onFailure(new Exception("error"));
					}
					else
					{
						HttpResponse response = (HttpResponse) result;
						if (response == null)
						{
							onFailure(new Exception("error"));
						}
						// the created ticket echoes the subject back, JSON-escaped
						else if (response.body.contains(subject) || subject.equals(ticketSubject(response.body)))
						{
		    				// The thanks toast is queued before the form closes, and the handler
		    				// shows it against the activity returned by getActivity.
		    				resultHandler.sendEmptyMessage(1);
		    				FragmentNavigator.goBack(getActivity());
		    			}
						else
						{
							onFailure(new Exception("error"));
						}
					}
				}
				
				@Override
				public void onFailure(Exception error)
				{
					// Reached both from the request layer and from onSuccess when the reply is
					// rejected.
					WAApplication.instance.showLoading(getActivity(), false, null);
					resultHandler.sendEmptyMessage(-1);
				}
			});
		}
	}

	/**
	 * Any parse failure or missing key gives null. Validation has already made the subject
	 * non-empty, so a null here can never equal it and the check falls through to failure.
	 */
	private static String ticketSubject(String body)
	{
		try
		{
			return new JSONObject(body).getJSONObject("ticket").getString("subject");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Builds an object holding ticket, which holds subject, comment.body, requester and
	 * custom_fields. Because ticket goes into the outer object last, any JSONException before that
	 * returns just {}.
	 */
	private String buildTicketJson(String subject, String name, String email, String service, String desc)
	{
		JSONObject all = new JSONObject();
		JSONObject ticket = new JSONObject();

		try
		{
			JSONObject comment = new JSONObject();
			comment.put("body", desc);
			
			JSONObject requester = new JSONObject();
			requester.put("locale_id", 1);
			requester.put("name", name);
			requester.put("email", email);
			
			JSONArray customFields = buildCustomFields(subject, service, desc);
			
			ticket.put("subject", subject);
			ticket.put("comment", comment);
			ticket.put("requester", requester);
			ticket.put("custom_fields", customFields);
			
			all.put("ticket", ticket);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return all.toString();
	}

	/**
	 * Each entry is an id and value pair. The first five take their ids from the picks or from
	 * fields found by title in options, and the rest use fixed ids written here.
	 */
	private JSONArray buildCustomFields(String subject, String service, String desc)
	{
		// Every exception, such as a field not found by title, ends the build early. Entries
		// after the one that failed are then never added,
		// because they are put into the array only at the end.
		JSONArray array = new JSONArray();

		try
		{
			JSONObject jIssueType = new JSONObject();
			jIssueType.put("id", selectedIssueType.getId());
			jIssueType.put("value", selectedIssueType.getValue());

			JSONObject jRetailer = new JSONObject();
			jRetailer.put("id", selectedRetailer.getId());
			jRetailer.put("value", selectedRetailer.getValue());
			
			TicketField option = findOption("Music Service");
			JSONObject jService = new JSONObject();
			jService.put("id", option.getId());
			jService.put("value", service);

			option = findOption("Description");
			JSONObject jDesc = new JSONObject();
			jDesc.put("id", option.getId());
			jDesc.put("value", desc);

			option = findOption("Subject");
			JSONObject jSubject = new JSONObject();
			jSubject.put("id", option.getId());
			jSubject.put("value", subject);

			JSONObject jApp = new JSONObject();
			jApp.put("id", "27316478");
			jApp.put("value", "android");

			JSONObject jOperSys = new JSONObject();
			jOperSys.put("id", "29881348");
			jOperSys.put("value", Build.VERSION.RELEASE);

			JSONObject jFirmware = new JSONObject();
			jFirmware.put("id", "27320077");
			// When no device is selected the value is an empty string, so the entry is still sent.
			jFirmware.put("value", WAApplication.instance.selectedDevice == null ? "" : WAApplication.instance.selectedDevice.devStatus.firmware);
			
			JSONObject jModel = new JSONObject();
			jModel.put("id", "27320128");
			jModel.put("value", WAApplication.instance.getVersionName());

			// The order of these puts is the order of custom_fields in the request.
			array.put(jIssueType);
			array.put(jRetailer);
			array.put(jService);
			array.put(jDesc);
			array.put(jSubject);
			array.put(jApp);
			array.put(jOperSys);
			array.put(jFirmware);
			array.put(jModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return array;
	}
}
