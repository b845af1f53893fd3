/*
 * Collects a subject, email and description and uploads them as feedback with device logs. Either
 * send button runs validateInput, which shows a hint for a blank subject or description and
 * otherwise asks for confirmation. Confirming posts the send 5 seconds later. sendFeedback starts
 * a 90 second ActionTimer, runs uploadLogs (after a device-info request when a device is
 * selected), and polls uploadSucceeded each second. The poller and ActionTimer post codes to
 * messageHandler, which shows the result. onPause drops a send that has not started, and onResume
 * posts it again from pendingJson.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.feedback.TicketField;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.LogInfoManager;
import com.galsaza.action.log.LogUploader;
import com.galsaza.action.log.LogUtils2;
import com.galsaza.action.log.upload.LogCleaner;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendDebugLogFragment extends Fragment {
    private View rootView;
    private EditText subjectEdit = null;
    private EditText emailEdit = null;
    private EditText descEdit = null;
    private Button sendButton = null;
    private DeviceItem deviceItem = null;
    private boolean pending = false;
    /**
     * Set by the upload callback and read by the polling Timer thread; messageHandler resets it to
     * false after each handled result.
     */
    private boolean uploadSucceeded = false;
    private Resources resources;
    ConfirmDialog dialog;
    private Timer timer;
    /**
     * 30 * 3 * 1000 = 90000 ms, or 90 seconds. This one value is both the ActionTimer countdown
     * and the deadline for the polling loop.
     */
    private final int timeoutMs = (30 * 3 * 1000);
    /**
     * When true, leaving the screen after a result or from back finishes the whole host activity
     * instead of going back one fragment.
     */
    private boolean finishOnDone = false;
    private View headerView;
    private TextView titleText;
    private Button backButton;
    View divider1;
    TextView feedbackLabel;
    View divider2;
    View divider3;
    View editDivider1;
    View editDivider2;
    View editDivider3;
    private TextView bottomText;
    private Button feedbackSendButton;

    /**
     * Carries only the delayed send runnable, so removeCallbacksAndMessages(null) on it cancels
     * just that send.
     */
    private Handler handler = new Handler();
    /**
     * Once true, pressing OK on the single-button dialog leaves the screen; it is set only when an
     * upload returned a non-empty ticket id.
     */
    private boolean ticketCreated = false;
    /**
     * While this list is null, findTicketField returns null for every title.
     */
    private List<TicketField> ticketFields;
    /**
     * Response body of a successful upload, with the empty string meaning no ticket;
     * messageHandler clears it after each message.
     */
    private String ticketId = "";
    /**
     * Holds the ticket JSON from scheduleFeedback until the delayed runnable starts, letting
     * onResume repost a send that onPause removed.
     */
    private String pendingJson = null;

    private static final int UPLOAD_SUCCEEDED = 1;
    private static final int SAVE_AND_CLOSE = -2;
    private static final int UPLOAD_FAILED = -1;

    /**
     * Created on the thread that constructs the fragment, normally the main thread, so these UI
     * updates run there even when posted from the Timer thread. Each message first cancels
     * ActionTimer so its later onFinish posts no extra failure, and hides the loading indicator.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (actionTimer != null) {
                actionTimer.cancel();
            }

            WAApplication.instance.showLoading(getActivity(), false, null);

            switch (msg.what) {
                case SAVE_AND_CLOSE:

                    // Returning here while detached also skips the reset of uploadSucceeded and
                    // ticketId at the end.
                    if (getActivity() == null) {
                        return;
                    }

                    // Saves the three current field values through LogInfoManager before leaving
                    // the screen.
                    LogInfoItem logInfo = new LogInfoItem();
                    logInfo.subject = subjectEdit.getText().toString();
                    logInfo.email = emailEdit.getText().toString();
                    logInfo.desc = descEdit.getText().toString();
                    LogInfoManager.getInstance().saveLogInfo(logInfo);

                    if (finishOnDone) {
                        getActivity().finish();
                    } else {
                        FragmentNavigator.goBack(getActivity());
                    }

                    break;
                case UPLOAD_SUCCEEDED:

                    if (getActivity() == null) {
                        return;
                    }

                    // A success also needs a non-empty ticket id: an upload that succeeded with an
                    // empty body still shows the failure toast.
                    if (!TextUtils.isEmpty(ticketId)) {
                        ticketCreated = true;
                        // Clears the copy that uploadLogs' onFailure stores, then empties the form
                        // once the confirmation dialog is up.
                        LogInfoManager.getInstance().clearSavedLog();
                        showConfirmation(ticketId);
                        subjectEdit.setText("");
                        emailEdit.setText("");
                        descEdit.setText("");
                    } else {
                        String msgError = SkinHelper.lookupString("content_Fail");
                        WAApplication.instance.showToast(getActivity(), true, msgError);
                    }

                    break;
                case UPLOAD_FAILED:

                    if (getActivity() == null) {
                        return;
                    }

                    String msgFaiure = SkinHelper.lookupString("content_Fail");
                    WAApplication.instance.showToast(getActivity(), true, msgFaiure);
                    break;
            }

            // Reset so the next send starts from no result.
            uploadSucceeded = false;
            ticketId = "";
        }
    };

    /**
     * Must be called before the screen is used, since the back button and result dialogs read it.
     */
    public void setFinishOnDone(boolean finishOnDone) {
        this.finishOnDone = finishOnDone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_send_debug_log, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        initViews();
        setupListeners();
        setupContent();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Holds back a pending delayed send while the screen is paused; onResume posts it again.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // pendingJson is still set only if the delayed runnable never ran. Posting it again
        // restarts the full 5 second delay. On a first resume it is null and nothing happens.
        if (pendingJson != null) {
            postSend(pendingJson);
        }
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        headerView = (View) rootView.findViewById(R.id.vheader);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);

        divider1 = (View) rootView.findViewById(R.id.vline1);
        feedbackLabel = (TextView) rootView.findViewById(R.id.tv_feedback_label);
        divider2 = (View) rootView.findViewById(R.id.vline2);
        divider3 = (View) rootView.findViewById(R.id.vline3);
        subjectEdit = (EditText) rootView.findViewById(R.id.et_subject);
        emailEdit = (EditText) rootView.findViewById(R.id.et_email);
        descEdit = (EditText) rootView.findViewById(R.id.et_desc);
        // Two buttons start the send: vmore and feedback_send_audiopro. Both call validateInput.
        sendButton = (Button) rootView.findViewById(R.id.vmore);
        feedbackSendButton = (Button) rootView.findViewById(R.id.feedback_send_audiopro);
        editDivider1 = rootView.findViewById(R.id.vedit_line1);
        editDivider2 = rootView.findViewById(R.id.vedit_line2);
        editDivider3 = rootView.findViewById(R.id.vedit_line3);
        bottomText = (TextView) rootView.findViewById(R.id.tv_feedback_bottom);

        if (feedbackSendButton != null) {
            feedbackSendButton.setText(SkinHelper.lookupString("setting_Send"));
        }

        sendButton.setVisibility(View.VISIBLE);

        // This label is hidden again by showFeedbackScreen, which setupContent runs after
        // initViews.
        feedbackLabel.setText(SkinHelper.lookupString("setting_We_always_listen_to_you__our_users__nIf_you_have_any_feedback_to_help_us_improve_our_app__pl"));

        subjectEdit.setHint(SkinHelper.lookupString("setting_Subject"));
        emailEdit.setHint(SkinHelper.lookupString("setting_Your_email"));
        descEdit.setHint(SkinHelper.lookupString("setting_Please_describe_your_problem_here"));
        // showFeedbackScreen later replaces this title with the setting_Feedback lookup.
        titleText.setText(SkinHelper.lookupString("setting_SEND_US_FEEDBACK").toUpperCase());

        Locale.getDefault().getLanguage();

        sendButton.setText(SkinHelper.lookupString("setting_Send"));
        // With no background drawable, the send button shows only its text.
        sendButton.setBackground(null);
    }

    public void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();

                if (finishOnDone) {
                    getActivity().finish();
                } else {
                    FragmentNavigator.goBack(getActivity());
                }
            }

        });
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                validateInput();
            }
        });
        feedbackSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                validateInput();
            }
        });
    }

    /**
     * Checks the subject first and then the description. Either one blank shows a single-button
     * hint and stops. Otherwise all three values go into a LogInfoItem for the confirmation
     * dialog.
     */
    private void validateInput() {
        String subject = subjectEdit.getText().toString();
        String desc = descEdit.getText().toString();
        String email = emailEdit.getText().toString();

        if (StringUtils.isBlank(subject)) {
            showDialog(getActivity(), SkinHelper.lookupString("setting_Hint"),
                SkinHelper.lookupString("setting_Please_enter_the_subject_of_the_problem"),
                SkinHelper.lookupString("setting_Confirm"));

            return;
        } else if (StringUtils.isBlank(desc)) {
            // Clearing the flag keeps this hint dialog's OK from leaving the screen.
            ticketCreated = false;
            showDialog(getActivity(), SkinHelper.lookupString("setting_Hint"),
                SkinHelper.lookupString("setting_Please_describe_the_problem_you_have_"),
                SkinHelper.lookupString("setting_Confirm"));
            return;
        } else if (StringUtils.isBlank(email)) {
        }

        final LogInfoItem logInfo = new LogInfoItem();
        logInfo.subject = subject;
        logInfo.email = email;
        logInfo.desc = desc;

        showSendConfirmDialog(logInfo, getActivity(),
            SkinHelper.lookupString("setting_Hint"),
            SkinHelper.lookupString("setting_Send_us_feedback"),
            SkinHelper.lookupString("setting_Cancel"),
            SkinHelper.lookupString("setting_Confirm"));
    }

    /**
     * For subject "Crash" and description "Closes", this returns JSON equal to
     * {"ticket":{"subject":"Crash","comment":{"body":"Closes"}}}. On JSONException the object
     * built so far is returned, at worst "{}".
     */
    private String buildTicketJson(LogInfoItem logInfoItem) {
        JSONObject mainJson = new JSONObject();
        JSONObject ticketJson = new JSONObject();
        try {
            JSONObject commentJson = new JSONObject();
            commentJson.put("body", logInfoItem.desc);

            JSONObject requestJson = new JSONObject();
            requestJson.put("locale_id", 1);
            requestJson.put("email", logInfoItem.email);

            buildCustomFields(logInfoItem.subject, logInfoItem.desc);

            ticketJson.put("subject", logInfoItem.subject);
            ticketJson.put("comment", commentJson);
            mainJson.put("ticket", ticketJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mainJson.toString();
    }

    /**
     * Builds four id/value objects: platform "android", the OS release, the selected device's
     * firmware and the app version. The array is filled only after all four are built, so any
     * exception (such as no selected device) returns it empty.
     */
    private JSONArray buildCustomFields(String subject, String desc) {
        JSONArray jsonArray = new JSONArray();
        try {
            TicketField ticketField = findTicketField("Description");
            if (ticketField != null) {
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("id", ticketField.getId());
                jsonObject2.put("value", desc);
            }

            ticketField = findTicketField("Subject");
            if (ticketField != null) {
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("id", ticketField.getId());
                jsonObject2.put("value", subject);
            }

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("id", "27316478");
            jsonRequest.put("value", "android");

            JSONObject jsonVersionOS = new JSONObject();
            jsonVersionOS.put("id", "29881348");
            jsonVersionOS.put("value", Build.VERSION.RELEASE);

            JSONObject jsonFirmware = new JSONObject();
            jsonFirmware.put("id", "27320077");
            jsonFirmware.put("value", WAApplication.instance.selectedDevice.devStatus.firmware);

            JSONObject jsonVersionApp = new JSONObject();
            jsonVersionApp.put("id", "27320128");
            jsonVersionApp.put("value", WAApplication.instance.getVersionName());

            jsonArray.put(jsonRequest);
            jsonArray.put(jsonVersionOS);
            jsonArray.put(jsonFirmware);
            jsonArray.put(jsonVersionApp);

            return jsonArray;


        } catch (Exception ex) {
        }

        return jsonArray;
    }

    /**
     * Linear search by exact, case-sensitive title that returns the first match; it returns null
     * when the list is null or nothing matches.
     */
    private TicketField findTicketField(String title) {
        if (ticketFields != null) {
            for (int i = 0; i < ticketFields.size(); i++) {
                if (ticketFields.get(i).getTitle().equals(title)) {
                    return ticketFields.get(i);
                }
            }
        }

        return null;
    }

    private void sendFeedback(final String ticketJsonStr) {

        // The JSON string is only logged here; uploadLogs reads the three edit fields again when
        // it builds the upload.
        AppLogger.log("FEEDBACK", "FEEDBACK CONTENT: " + ticketJsonStr);

        if (actionTimer != null) {
            actionTimer.cancel();
        }

        // Any earlier countdown is cancelled so only one 90 second ActionTimer runs. Its onFinish
        // posts UPLOAD_FAILED unless messageHandler cancels it first.
        actionTimer = new ActionTimer(timeoutMs, 1000);
        actionTimer.start();

        deviceItem = WAApplication.instance.selectedDevice;
        // With a device selected, a LogUploader request with the collected device list runs first,
        // and both of its outcomes go on to uploadLogs. With no device, the upload starts at once.
        if (deviceItem != null) {

            final List<DeviceInfoParam> deviceInfoParams = LogUtils2.collectDeviceList();
            LogUploader.getInstance().startFirmwareDownload(deviceInfoParams, new LogUploader.UploadCallback() {
                @Override
                public void onSuccess(final HttpResponse result) {
                    uploadLogs();
                }

                @Override
                public void onFailure(Exception exception_) {
                    uploadLogs();
                }
            });
        } else {

            uploadLogs();
        }

        // Any earlier poller is cancelled so only one polls the flag.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        final long startTime = System.currentTimeMillis();

        // Poll once per second for the upload result until the timeout elapses
        timer = new Timer();
        // The Timer runs on its own thread: first check after 3000 ms, then every 1000 ms. If the
        // callback sets the flag at 4.2 s, the check at 5 s posts UPLOAD_SUCCEEDED and stops.
        // Without success, the first check past 90 s posts UPLOAD_FAILED.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Past the deadline, the logs are cleaned, polling stops and the flag's current
                // value picks the message.
                if ((System.currentTimeMillis() - startTime) > timeoutMs) {
                    LogCleaner.clean();
                    AppLogger.log("FEEDBACK", "SendDebugLog send timeout!");
                    timer.cancel();
                    if (uploadSucceeded) {
                        AppLogger.log("FEEDBACK", "SendDebugLog send success!");
                        messageHandler.sendEmptyMessage(UPLOAD_SUCCEEDED);
                    } else {
                        messageHandler.sendEmptyMessage(UPLOAD_FAILED);
                    }
                }

                if (uploadSucceeded) {
                    AppLogger.log("FEEDBACK", "SendDebugLog send success!");
                    timer.cancel();
                    messageHandler.sendEmptyMessage(UPLOAD_SUCCEEDED);
                }
            }
        }, 3000, 1000);
    }

    private void uploadLogs() {

        String appName = WAApplication.instance.getAppName();
        // Spaces are removed from the app name: "My App" becomes "MyApp".
        appName = appName.replaceAll(" ", "");

        final LogInfoItem logInfoItem = new LogInfoItem();
        logInfoItem.feedback_type = "FeedbackDebug";
        logInfoItem.appName = appName;
        logInfoItem.subject = subjectEdit.getText().toString();
        logInfoItem.email = emailEdit.getText().toString();
        logInfoItem.desc = descEdit.getText().toString();
        logInfoItem.issueType = "custom_feedback";

        LogUploader.getInstance().uploadLog(logInfoItem, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess(final HttpResponse result) {
                // Only records the result; the polling Timer notices the flag and does the UI
                // work.
                uploadSucceeded = true;
                ticketId = result.body;
                AppLogger.log("FEEDBACK", "uploadLogs onSuccess: " + result.body);
            }

            @Override
            public void onFailure(Exception exception_) {

                // A failed upload keeps the entry through LogInfoManager. No message is posted
                // here, so the failure is shown when the poll deadline or the ActionTimer runs
                // out.
                LogInfoManager.getInstance().saveLogInfo(logInfoItem);
                if (exception_ != null) {
                    AppLogger.log("FEEDBACK", "uploadLogs onFailure: " + exception_.getMessage());
                }
            }
        });
    }

    private void showConfirmation(String ticketId) {

        boolean checkTicketId = true;
        if (TextUtils.isEmpty(ticketId)) {
            checkTicketId = false;
        }

        String strTicketIdReplace = "";
        if (checkTicketId) {
            strTicketIdReplace = ticketId;
        }

        // The thanks line, a newline, then the confirmation template passed to String.format with
        // the ticket id, or "" when the id is empty.
        String strContent = SkinHelper.lookupString("setting_Thanks_for_your_feedback_") + "\n"
            + String.format(SkinHelper.lookupString("setting_Your_confirmation_ID_is___"), strTicketIdReplace);

        String strTitle = SkinHelper.lookupString("setting_Hint");
        String strButton = SkinHelper.lookupString("OK");

        showDialog(getActivity(), strTitle, strContent, strButton);
    }

    public void setupContent() {
        showFeedbackScreen();
    }

    /**
     * Dividers and the header are colored only when present; the page, the back button and the
     * three edit fields are always colored.
     */
    private void applyColors() {
        rootView.setBackgroundColor(ThemeColors.pageBackground);

        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBackground);
        }

        if (titleText != null) {
            titleText.setTextColor(ThemeColors.headerText);
        }

        Drawable backIcon = SkinHelper.mutateDrawable(WAApplication.instance.getResources()
            .getDrawable(R.drawable.select_icon_menu_back));
        ColorStateList backTextColors = SkinHelper.createPressedColorList(ThemeColors.headerText, ThemeColors.headerTextPressed);

        if ((backTextColors != null) && (backIcon != null)) {
            backIcon = SkinHelper.tintDrawableWithList(backIcon, backTextColors);
            backButton.setTextColor(backTextColors);
            backButton.setBackground(backIcon);
        }

        if (feedbackLabel != null) {
            feedbackLabel.setTextColor(ThemeColors.contentText);
        }

        subjectEdit.setTextColor(ThemeColors.contentText);
        emailEdit.setTextColor(ThemeColors.contentText);
        descEdit.setTextColor(ThemeColors.contentText);

        // The send text uses the same pressed/normal pair as the back button.
        ColorStateList sendTextColors = SkinHelper.createPressedColorList(ThemeColors.headerText, ThemeColors.headerTextPressed);

        if ((sendButton != null) && (sendTextColors != null)) {
            sendButton.setTextColor(sendTextColors);
        }

        if (divider1 != null) {
            divider1.setBackgroundColor(ThemeColors.accent);
        }

        if (divider2 != null) {
            divider2.setBackgroundColor(ThemeColors.accent);
        }

        if (divider3 != null) {
            divider3.setBackgroundColor(ThemeColors.accent);
        }
    }

    /**
     * Runs applyColors before hiding the label and replacing the title, on top of what initViews
     * set.
     */
    private void showFeedbackScreen() {
        applyColors();
        if (feedbackLabel != null) {
            feedbackLabel.setVisibility(View.GONE);
        }
        titleText.setText(SkinHelper.lookupString("setting_Feedback"));
    }

    /**
     * Keeps a single dialog: a showing one is dismissed and replaced. The dialog cannot be
     * cancelled by back or an outside touch, so the button is the only way out. OK leaves the
     * screen only when ticketCreated is set.
     */
    private void showDialog(Context context, String strTitle, String strContent, String strButton) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new ConfirmDialog(context, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(strTitle);
        dialog.setMessageText(strContent);
        dialog.setSingleButton(strButton, ThemeColors.accent);
        dialog.setTwoButtonMode(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setSingleButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (ticketCreated) {
                    if (finishOnDone) {
                        getActivity().finish();
                    } else {
                        FragmentNavigator.goBack(getActivity());
                    }
                }
            }
        });
    }

    /**
     * Cancel only dismisses. Confirm dismisses and schedules the send with the item built by
     * validateInput.
     */
    private void showSendConfirmDialog(final LogInfoItem item, Context context, String strTitle, String strContent, String btnLeft, String btnRight) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new ConfirmDialog(context, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(strTitle);
        dialog.setMessageText(strContent);
        dialog.setCancelButton(btnLeft, ThemeColors.dialogButtonText);
        dialog.setOptionButton(btnRight, ThemeColors.dialogButtonText);
        dialog.setTwoButtonMode(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButtonListener(new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void clickCancel() {
                dialog.dismiss();
            }

            @Override
            public void clickOption() {
                dialog.dismiss();
                scheduleFeedback(item);
            }
        });
    }

    /**
     * Removing earlier callbacks means two quick confirms produce only one send. pendingJson is
     * stored before posting so onResume can restore the send after a pause.
     */
    private void scheduleFeedback(final LogInfoItem item) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        final String json = buildTicketJson(item);
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("setting_Please_wait"));
        pendingJson = json;
        postSend(json);
    }

    /**
     * Clearing pendingJson first stops onResume from reposting a send that has started. Confirm at
     * 0 s leads to sendFeedback at 5 s, the first poll at 8 s, and the poll deadline at about 95
     * s.
     */
    private void postSend(final String json) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                pendingJson = null;
                sendFeedback(json);
            }
        }, 5000);
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so its onFinish does not post a failure after the fragment is
        // destroyed.
        if (actionTimer != null) {
            actionTimer.cancel();
        }
        super.onDestroy();
    }

    protected void hideKeyboard() {
        if (getActivity() != null) {
            // Hides the soft keyboard using the window token of the activity's decor view.
            InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean isOpen = imm.isActive();
            if (isOpen & imm != null) {
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView()
                    .getWindowToken(), 0);
            }
        }
    }

    /**
     * One countdown at a time: replaced in sendFeedback and cancelled by messageHandler and
     * onDestroy.
     */
    private ActionTimer actionTimer;

    /**
     * Only onFinish does work; onTick is empty, so the second interval has no effect.
     */
    class ActionTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public ActionTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            AppLogger.log("FEEDBACK", "SendDebugLog action timeout!");
            // messageHandler then hides the loading indicator and shows the failure toast.
            messageHandler.sendEmptyMessage(UPLOAD_FAILED);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
