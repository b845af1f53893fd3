/*
 * Builds a feedback form, checks it, and uploads it with the app's logs. In onActivityCreated the
 * issue-type row is disabled while ticket fields load, and `handler` turns it back on once a
 * non-empty list arrives. Tapping the row opens a `SelectionDialog` with the options of the field
 * titled "Issue Type"; the fields are fetched first if none are cached. The chosen option is
 * stored and its name is shown. Submit checks the inputs, shows a loading indicator and fills a
 * `LogInfoItem`; with a selected device it calls `startFirmwareDownload` before `uploadLogs`, and
 * `toastHandler` reports the result.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.feedback.CustomFieldOption;
import com.galsaza.action.feedback.LocaleHelper;
import com.galsaza.action.feedback.TicketField;
import com.galsaza.action.feedback.ZendeskApi;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.LogInfoManager;
import com.galsaza.action.log.LogUploader;
import com.galsaza.action.log.LogUtils2;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.SelectionDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

import java.util.List;
import java.util.Locale;

public class SubmitFeedbackFragment extends Fragment {

    /**
     * Kept across onCreateView calls, so the layout is inflated only once and text typed into its
     * fields survives when the fragment's view is created again.
     */
    private View rootView;

    public SubmitFeedbackFragment() {
    }

    private EditText etName, etEmail, etDesc;
    private TextView tvTitle, tv_feed_type, tv_feed_type_label, tvDescription, tvRetailer, tv_music_service;
    private EditText tv_music_service_hint, etSubject;
    Button backbtn, morebtn;
    private View vheader;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // initViews, bindListeners and setupTheme still run on every call after this check, so
        // they look up, rebind and restyle the same cached views each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_submit_feedback, null);
        }
        initViews();
        bindListeners();
        setupTheme();
        return rootView;
    }


    /**
     * Null until the first ticket-field load succeeds; openFeedbackTypeDialog uses null to decide
     * whether to fetch before showing the dialog.
     */
    private List<TicketField> issueTypes;
    private SelectionDialog selectItemDialog;
    private CustomFieldOption selectedFeedbackType;
    /**
     * Request id passed through openFeedbackTypeDialog and showIssueTypeDialog; both switch on it,
     * so only this value leads to a dialog and a stored selection.
     */
    private final int feedbackTypeID = 1;

    private RelativeLayout rl_feedback_type;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The row starts disabled and the label gets the secondary color, so it can't be tapped
        // before fields arrive; the load callback below re-enables it through handler.
        setIssueTypeEnabled(false);
        loadIssueTypes();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A null or empty result posts message 1 (row stays disabled), any other result posts 0 (row
     * enabled). Going through handler applies the change on the handler's thread rather than the
     * callback's. onError does nothing, so on failure the row stays disabled and issueTypes is
     * unchanged.
     */
    private void loadIssueTypes() {
        ZendeskApi.getTicketFields(new ZendeskApi.TicketFieldsCallback() {
            @Override
            public void onLoaded(List<TicketField> ticketFieldList) {
                issueTypes = ticketFieldList;

                if (issueTypes == null || issueTypes.size() == 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Assigned in initViews; submitFeedback uses its own local of the same name instead.
     */
    private Resources resources = null;

    public void initViews() {
        resources = WAApplication.instance.getResources();
        vheader = rootView.findViewById(R.id.vheader);
        tvTitle = (TextView) rootView.findViewById(R.id.vtitle);
        backbtn = (Button) rootView.findViewById(R.id.vback);
        morebtn = (Button) rootView.findViewById(R.id.vmore);
        tv_feed_type_label = (TextView) rootView.findViewById(R.id.tv_issue_label);
        tvDescription = (TextView) rootView.findViewById(R.id.tvdescrip);
        tvRetailer = (TextView) rootView.findViewById(R.id.tv_retailer);
        tv_music_service = (TextView) rootView.findViewById(R.id.setting_Music_Service_);
        etName = (EditText) rootView.findViewById(R.id.et_name);
        etEmail = (EditText) rootView.findViewById(R.id.et_email);
        tv_music_service_hint = (EditText) rootView.findViewById(R.id.et_music_service);
        etDesc = (EditText) rootView.findViewById(R.id.et_desc);
        etSubject = (EditText) rootView.findViewById(R.id.et_subject);
        tv_feed_type = (TextView) rootView.findViewById(R.id.tv_issue_type);
        rl_feedback_type = (RelativeLayout) rootView.findViewById(R.id.rl_issue_type);
        // The hint is looked up with a literal sentence as the key; the other labels below use
        // setting_ keys.
        tv_music_service_hint.setHint(SkinHelper.lookupString("Ex:Spotify, music stored on Phone, NAS, etc*"));

        if (tv_music_service != null) {
            tv_music_service.setText(  SkinHelper.lookupString("setting_Music_Service_") );
        }

        etName.setHint(SkinHelper.lookupString("setting_Your_name_"));
        tvDescription.setText(SkinHelper.lookupString("setting_Description_"));
        tv_feed_type_label.setText(SkinHelper.lookupString("setting_Issue_Type_"));
        etDesc.setHint(SkinHelper.lookupString("setting_Please_enter_the_details_of_your_request__A_member_of_our_support_staff_will_respond_as_soon_as_poss"));
        tvTitle.setText(SkinHelper.lookupString("setting_Feedback").toUpperCase());
        etEmail.setHint(SkinHelper.lookupString("setting_Your_email_address")+"*");
        // Strips every asterisk from the localized subject, then appends one, so "*Subject*" and
        // "Subject" both become "Subject*".
        etSubject.setHint(SkinHelper.lookupString("setting_Subject").replaceAll("\\*", "")+"*");

        // The header's right-hand button acts as the Submit button, shown as plain text with its
        // background removed.
        morebtn.setVisibility(View.VISIBLE);
        morebtn.setText(SkinHelper.lookupString("setting_Submit"));
        morebtn.setBackground(null);
    }

    /**
     * Also schedules the 2-second re-enable of Submit and the loading timeout posted in
     * submitFeedback.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    setIssueTypeEnabled(true);
                    break;
                case 1:
                    setIssueTypeEnabled(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The label color marks the state: primary text color when the row is clickable, secondary
     * when it is not.
     */
    private void setIssueTypeEnabled(boolean isEnabled) {
        if (isEnabled) {
            if (rl_feedback_type != null) {
                rl_feedback_type.setClickable(true);
            }
            if (tv_feed_type_label != null) {
                tv_feed_type_label.setTextColor(ThemeColors.primaryTextColor);
            }
        } else {
            if (rl_feedback_type != null) {
                rl_feedback_type.setClickable(false);
            }
            if (tv_feed_type_label != null) {
                tv_feed_type_label.setTextColor(ThemeColors.secondaryTextColor);
            }
        }
    }


    public void bindListeners() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume all touches on the page
                return true;
            }
        });
        backbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With entries on the back stack, FragmentNavigator.goBack handles the return;
                // with none, this fragment is the only page, so the whole activity is finished.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    FragmentNavigator.goBack(getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });
        morebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Submit is disabled and re-enabled 2000 ms later whether or not validation
                // passed, which blocks rapid repeated taps.
                morebtn.setEnabled(false);
                submitFeedback();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        morebtn.setEnabled(true);
                    }
                }, 2000);
            }
        });
        rl_feedback_type.setOnClickListener(feedbackTypeClickListener);

    }
    /**
     * Dispatches on view id; only rl_issue_type opens a dialog, and other ids are ignored.
     */
    private View.OnClickListener feedbackTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.rl_issue_type:
                    openFeedbackTypeDialog(feedbackTypeID);
                    break;

                default:
                    break;
            }
        }
    };


    public void setupTheme() {
        applyTheme();
    }

    private void applyTheme() {
        applyThemeColors();
    }

    /**
     * Only vheader and tvTitle are null-checked; the other views are used directly, so the layout
     * must contain them.
     */
    private void applyThemeColors() {
        if (vheader != null)
            vheader.setBackgroundColor(ThemeColors.headerBackgroundColor);
        if (tvTitle != null)
            tvTitle.setTextColor(ThemeColors.headerTextColor);
        etName.setTextColor(ThemeColors.primaryTextColor);
        etEmail.setTextColor(ThemeColors.primaryTextColor);
        etDesc.setTextColor(ThemeColors.primaryTextColor);
        tv_music_service_hint.setTextColor(ThemeColors.primaryTextColor);
        etSubject.setTextColor(ThemeColors.primaryTextColor);
        tv_feed_type.setTextColor(ThemeColors.valueTextColor);
        tv_feed_type_label.setTextColor(ThemeColors.primaryTextColor);
        tvDescription.setTextColor(ThemeColors.primaryTextColor);
        {
            // The back icon is tinted with a pressed-state color list built from the header and
            // secondary text colors; the button is restyled only when both the list and the icon
            // are non-null.
            Drawable backIcon = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
            backIcon = SkinHelper.mutateDrawable(backIcon);
            ColorStateList list = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.secondaryTextColor);
            if (list != null && backIcon != null) {
                backIcon = SkinHelper.tintDrawableWithList(backIcon, list);
                backbtn.setTextColor(list);
                backbtn.setBackground(backIcon);
            }
        }
        {
            // The same header and secondary color pair is applied to the Submit text, so both
            // header buttons react alike to presses.
            ColorStateList list = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.secondaryTextColor);
            if (morebtn != null && list != null) {
                morebtn.setTextColor(list);
            }
        }
    }

    /**
     * A null list triggers a fetch that calls this method again once the fields load. A non-empty
     * list without a field titled exactly "Issue Type" shows nothing.
     */
    private void openFeedbackTypeDialog(int requestId) {
        if (issueTypes == null) {
            fetchIssueTypes(requestId);
        } else {
            switch (requestId) {
                case feedbackTypeID:
                    TicketField requestType = findIssueTypeByName("Issue Type");
                    if (requestType != null) {
                        showIssueTypeDialog(requestId, requestType.getCustomFieldOptions());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Linear scan that returns the first field whose title matches exactly, case included, or null
     * when none does.
     */
    private TicketField findIssueTypeByName(String title) {
        TicketField tmp = null;
        for (int i = 0; i < issueTypes.size(); i++) {
            if (issueTypes.get(i).getTitle().equals(title)) {
                tmp = issueTypes.get(i);
                break;
            }
        }
        return tmp;
    }

    /**
     * Shows a loading indicator that is hidden after 15000 ms even if no callback arrives. On
     * load, the result is cached and openFeedbackTypeDialog is re-entered with the same request
     * id. On error, the indicator is hidden and no dialog opens.
     */
    private void fetchIssueTypes(final int requestId) {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("playview_Loading____"));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);

        ZendeskApi.getTicketFields(new ZendeskApi.TicketFieldsCallback() {
            @Override
            public void onLoaded(List<TicketField> ticketFieldList) {
                issueTypes = ticketFieldList;
                WAApplication.instance.showLoading(getActivity(), false, null);
                openFeedbackTypeDialog(requestId);
            }
            @Override
            public void onError(Throwable error) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });

    }

    /**
     * A new dialog is built on each call. Picking an option dismisses it, stores the option for
     * submitFeedback and writes its display name into tv_feed_type.
     */
    private void showIssueTypeDialog(final int requestId, List<CustomFieldOption> customFieldOptions) {
        selectItemDialog = new SelectionDialog(getActivity(), customFieldOptions);
        selectItemDialog.setSelectionListener(new SubmitRequestFragment.SelectionListener() {
            @Override
            public void onSelected(CustomFieldOption fieldOption) {
                selectItemDialog.dismiss();
                switch (requestId) {
                    case feedbackTypeID:
                        selectedFeedbackType = fieldOption;
                        tv_feed_type.setText(fieldOption.getName());
                        break;
                    default:
                        break;
                }
            }
        });
        if (!selectItemDialog.isShowing()) {
            selectItemDialog.show();
        }
    }

    /**
     * Fields are checked in this order: name, email, subject, issue type, description, then email
     * format. The first failure shows a toast and stops. For an empty name, the toast is "Please
     * enter" + separator + the name label with asterisks removed. Nothing runs when the fragment
     * is detached.
     */
    private void submitFeedback() {
        String etName_str = etName.getText().toString();
        String etEmail_str = etEmail.getText().toString();
        String etSubject_str = etSubject.getText().toString();
        String tv_feed_type_str = tv_feed_type.getText().toString();
        // Read along with the other fields but not copied into the item below.
        String et_field1_type_str = tv_music_service_hint.getText().toString();
        String etDesc_str = etDesc.getText().toString();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            String sep = StringUtils.getLocaleSeparator();
            if (TextUtils.isEmpty(etName_str)) {
                WAApplication.instance.showToast(activity, true, SkinHelper.lookupString("setting_Please_enter") + sep+
                        SkinHelper.lookupString("setting_Your_name_").replace("*",""));
                return;
            }
            if (TextUtils.isEmpty(etEmail_str)) {
                WAApplication.instance.showToast(activity, true, SkinHelper.lookupString("setting_Please_enter") +sep+
                        SkinHelper.lookupString("setting_Your_email").replace("*",""));
                return;
            }
            if (TextUtils.isEmpty(etSubject_str)) {
                WAApplication.instance.showToast(activity, true, SkinHelper.lookupString("setting_Please_enter") +sep+
                        SkinHelper.lookupString("setting_Subject").replace("*",""));
                return;
            }
            // Issue type is judged by tv_feed_type's text, which is set only when an option is
            // picked in the dialog.
            if (TextUtils.isEmpty(tv_feed_type_str)) {
                WAApplication.instance.showToast(activity, true, SkinHelper.lookupString("setting_Please_enter") +sep+
                        SkinHelper.lookupString("setting_Issue_Type_").replace("*",""));
                return;
            }
            if (TextUtils.isEmpty(etDesc_str)) {
                WAApplication.instance.showToast(activity, true, SkinHelper.lookupString("setting_Please_enter") +sep+
                        SkinHelper.lookupString("setting_Description_").replace("*",""));
                return;
            }
            if (!StringUtils.isEmail(etEmail_str)) {
                WAApplication.instance.showToast(activity, true, SkinHelper.lookupString("setting_Please_enter_a_valid_email_address_"));
                return;
            }
            WAApplication.instance.showLoading(activity, true, SkinHelper.lookupString("playview_Loading____"));// 等待加载

            // hide the loading indicator after 2 minutes
            handler.postDelayed(timeoutRunnable, (60 * 1000) * 2);
            // The uploaded item uses the fixed type "FeedbackDebug" plus the user's entries.
            final LogInfoItem item = new LogInfoItem();
            item.feedback_type = "FeedbackDebug";
            item.subject = etSubject_str;
            item.email = etEmail_str;
            item.desc = etDesc_str;
            item.name = etName_str;
            // Sends the option's value, while tv_feed_type shows its name.
            item.issueType = selectedFeedbackType.getValue();
            Resources resources = WAApplication.instance.getResources();
            // The current locale is saved, the resources are switched to "es" to look up app_name,
            // and then the saved locale is restored. appName keeps the looked-up text. appNameES
            // gets it lowercased with spaces turned into underscores, so "My App" becomes
            // "my_app".
            Locale currentLocale = resources.getConfiguration().locale;
            LocaleHelper.setLocale(resources,"es");
            String appName_ES=SkinHelper.lookupString("app_name");
            item.appName = appName_ES;
            appName_ES=appName_ES.toLowerCase().replaceAll(" ", "_");
            AppLogger.log("MUZO-UI", "APP NAME EN: " + appName_ES);
            item.appNameES = appName_ES;
            LocaleHelper.setLocale(resources,currentLocale);


            // With a selected device, its project is recorded and the collected device list goes
            // to startFirmwareDownload first. uploadLogs runs on both success and failure, so the
            // feedback is sent either way. Without a device, it is sent at once.
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            if (deviceItem != null){
                item.project = deviceItem.devStatus.project;
                List<DeviceInfoParam> deviceList = LogUtils2.collectDeviceList();
                LogUploader.getInstance().startFirmwareDownload(deviceList, new LogUploader.UploadCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {// 上传log
                        uploadLogs(item);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        uploadLogs(item);
                    }
                });
            }else {
                uploadLogs(item);
            }


        }
    }

    /**
     * On success: a thanks toast (message 1), the loading indicator is hidden, and the back stack
     * is popped if the fragment is still attached. On failure: the item is saved through
     * LogInfoManager, any exception message is logged, a failure toast (message -1) is shown, and
     * the indicator is hidden.
     */
    private void uploadLogs(final LogInfoItem item) {
        LogUploader.getInstance().uploadLog(item, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                toastHandler.sendEmptyMessage(1);

                WAApplication.instance.showLoading(getActivity(), false, null);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    fm.popBackStack();
                }

                AppLogger.log("FEEDBACK", "uploadLogs onSuccess: " + response.body);
            }

            @Override
            public void onFailure(Exception e) {
                LogInfoManager.getInstance().saveLogInfo(item);

                if (e != null){
                    AppLogger.log("FEEDBACK", "uploadLogs onFailure: " + e.getMessage());
                }
                toastHandler.sendEmptyMessage(-1);

                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the loading timeout is removed; other posts on handler, such as the Submit
        // re-enable, can still run.
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Posted by submitFeedback as a fallback that hides the loading indicator two minutes after
     * submitting.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * Message -1 shows the failure text and 1 shows the thanks text; any other code shows a toast
     * with an empty string.
     */
    @SuppressLint("HandlerLeak")
    private Handler toastHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String msgString = "";
            switch (msg.what) {
                case -1:
                    msgString = SkinHelper.lookupString("setting_Submit_unsucceeded");
                    break;
                case 1:
                    msgString = SkinHelper.lookupString("setting_Thanks_for_your_feedback_");
                    break;
                default:
                    break;
            }
            Toast.makeText(getActivity(), msgString, Toast.LENGTH_SHORT).show();
        }
    };
}
