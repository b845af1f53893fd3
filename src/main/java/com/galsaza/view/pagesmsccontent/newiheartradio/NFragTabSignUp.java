/*
 * Checks an email address and a password, posts them to create an account, and reads the reply.
 * bindSlots validates the input and calls signUp. Its callback parses the reply into the shared
 * NIHRSignUpItem. Then, on the base class handler, it opens the login page on success or shows an
 * error dialog with the first error. Every error dialog has one button that only closes it, so the
 * user corrects the input and taps sign up again. The back button opens the index page instead of
 * popping back.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iheart.IHeartApiUrls;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NIHRSignUpItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a radio account from an email address and a password. A created account is not signed
 * in here: the page hands on to the login page, which signs in through the speaker.
 */
public class NFragTabSignUp extends IHeartRadioBase {

    private Button backButton;
    private TextView titleView;
    private EditText accountEdit;
    private EditText passwordEdit;
    private Button signUpButton;

    /**
     * One listener for every error dialog: its Retry button only closes the dialog and sends
     * nothing.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogHelper.dismissDialog();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Built once; later calls return the kept view.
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
        FragMenuContentCT.setFooterHidden(true);
    }

    @Override
    public void initView() {
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        accountEdit = (EditText) cview.findViewById(R.id.iheart_accont_edit);
        passwordEdit = (EditText) cview.findViewById(R.id.iheart_password_edit);
        // The layout's login button id serves as the sign-up button here.
        signUpButton = (Button) cview.findViewById(R.id.btn_iheart_login);

        titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Sign_Up").toUpperCase());
        accountEdit.setHint(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Email_Address"));
        passwordEdit.setHint(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Password"));
        signUpButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Sign_Up"));
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIndexPage();
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is trimmed before it is checked and sent; the password is sent as
                // typed.
                String account = accountEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                // matches() tests the whole string: at least one character, an @, then at least
                // one more character. Example: "a@b" passes, while "@b" and "ab" fail.
                if (!account.matches(".+[@].+")) {
                    showErrorDialog(
                            SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Invalid_Email_Address"),
                            SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Please_enter_a_valid_address"));
                } else if (StringUtils.isBlank(password) || password.trim().length() < 4 || password.trim().length() > 32) {
                    // Length is counted after trimming, but the untrimmed password is sent.
                    // Example: "  abc  " counts 3 and fails, " abcd " counts 4 and is sent with
                    // its spaces, and 33 characters fail.
                    showErrorDialog(
                            SkinHelper.formatTitle(SkinHelper.lookupString("iheartradio_Invalid_Password")),
                            SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Password_must_be_4_32_characters_long__consisting_of_letters_or_numbers__with_no_spaces_"));
                } else {
                    // Reached only with an address that has an @ and a password of 4 to 32 trimmed
                    // characters.
                    signUp(account, password);
                }
            }
        });
    }

    private void signUp(String account, String password) {
        // Both callbacks hide this loading overlay before any dialog or page change.
        showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Loading____"), true, 20000);

        List<HttpClient.Param> params = new ArrayList<HttpClient.Param>();
        params.add(new HttpClient.Param("userName", account));
        params.add(new HttpClient.Param("password", password));
        // The create account request carries userName and password as form fields.
        HttpClient2.getInstance().postForm(IHeartApiUrls.getCreateUserUrl(), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Parsing runs in the callback; only the view work is posted to the handler.
                final NIHRSignUpItem item = parseSignUpResult(result);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(null, false, 0);
                        // A created account goes to the login page; nothing signs in here.
                        if (item.success) {
                            showLoginPage();
                        } else {
                            showErrorDialog(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Sign_Up"),
                                    item.firstError_description);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(null, false, 0);
                        showErrorDialog(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Sign_Up"),
                                e.getLocalizedMessage());
                    }
                });
            }
        }, params);
    }

    /**
     * Reads the reply into the shared sign-up item. The account is created when the reply holds
     * a session; otherwise the first error tells why.
     */
    private NIHRSignUpItem parseSignUpResult(Object result) {
        // The item is a shared instance, so success and the error text are reset before each
        // parse. sessionId and the other fields are set only when the body parses as JSON.
        NIHRSignUpItem item = NIHRSignUpItem.getInstance();
        item.success = false;
        item.firstError_description = SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Fail");
        // A result that is not an HttpResponse, or has no body, counts as a failure with the
        // generic Fail text.
        if (!(result instanceof HttpResponse) || ((HttpResponse) result).body == null) {
            return item;
        }
        try {
            JSONObject json = new JSONObject(((HttpResponse) result).body);
            // Missing keys give "", 0 or false, so sessionId is a string for the length check
            // below.
            item.sessionId = json.optString("sessionId", "");
            item.profileId = json.optString("profileId", "");
            item.countryCode = json.optString("countryCode", "");
            item.accountType = json.optString("accountType", "");
            item.newUser = json.optBoolean("newUser", false);
            JSONObject firstError = json.optJSONObject("firstError");
            if (firstError != null) {
                // A firstError without a description keeps the generic Fail text.
                item.firstError_description = firstError.optString("description", item.firstError_description);
                item.firstError_code = firstError.optInt("code", 0);
                item.firstError_debugInfo = firstError.optString("debugInfo", "");
                item.firstError_httpCode = firstError.optInt("httpCode", 0);
            }
            // Success needs both no firstError and a non-empty sessionId. Example:
            // {"sessionId":"s1"} succeeds. The same reply with a firstError fails, and so does
            // {"newUser":true} alone.
            item.success = firstError == null && item.sessionId.length() > 0;
        } catch (JSONException e) {
            // Only the JSONObject constructor in this block throws, so a body that is not JSON
            // leaves success false and the Fail text in place.
            e.printStackTrace();
        }
        return item;
    }

    private void showLoginPage() {
        NFragTabLoginRequestPage fragment = new NFragTabLoginRequestPage();
        fragment.setItemInfo(itemInfo);
        // Shown in the activity and container taken from itemInfo, with the same itemInfo handed
        // on.
        FragmentNavigator.showFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), fragment, false);
    }

    private void showIndexPage() {
        NFragTabIndexPage fragment = new NFragTabIndexPage();
        fragment.setItemInfo(itemInfo);
        FragmentNavigator.showFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), fragment, false);
    }

    private void showErrorDialog(String title, String body) {
        // The dialog's one button is labelled Retry and runs dismissListener.
        DialogHelper.showDialog(itemInfo.getFragmentActivity(), title, body,
                SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Retry"), dismissListener);
    }

    @Override
    protected boolean useBlurBackground() {
        return false;
    }

    /**
     * Left empty, so the base class background update does nothing for this page.
     */
    @Override
    protected void updateBackground() {
    }
}
