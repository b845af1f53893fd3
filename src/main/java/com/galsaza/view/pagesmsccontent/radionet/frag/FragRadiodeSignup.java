/*
 * Runs a sign-up form for a radio.net account: it builds or reuses a cached view, looks up four
 * text fields and three checkboxes, and re-checks the form after each edit to enable or disable
 * the sign-up button. All text watchers and the two required checkboxes call updateSignupButton,
 * so the button state follows the current input. Tapping the button validates again, shows a
 * loading indicator and posts a form through registerUser. A non-null response is broadcast on
 * RadioMessageBus with the chosen login and password, and the screen goes back. onCreateView must
 * run initView before bindSlots and initUtils, because both use the views initView looks up.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioMessageBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

/**
 * A fragment in the radio.net tab that reuses the cview field and the initView/bindSlots/initUtils
 * hooks of FragTabRadioNetBase.
 */
public class FragRadiodeSignup extends FragTabRadioNetBase {

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleText = null;
    private TextView nameText = null;
    private EditText emailEdit = null;
    private EditText passwordEdit = null;
    private Resources resources32 = null;
    private TextView continueText;
    private TextView signupText;
    private TextView newsletterText;
    private TextView termsText;
    private TextView dataProtectText;
    private EditText usernameEdit;
    private EditText confirmPasswordEdit;
    private Button signupButton;
    /**
     * Package-private; onOff1 is the newsletter option, onOff2 data protection and onOff3 terms,
     * and only the last two gate the sign-up button.
     */
    CheckBox newsletterCheckBox, dataProtectCheckBox, termsCheckBox;
    /**
     * Captured once in onCreate and used for navigation and the loading indicator, while other
     * calls ask getActivity() each time.
     */
    private FragmentActivity activity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken after super.onCreate so later click handlers can reach the host even where
        // getActivity() is not called.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built once per instance and kept in cview; on later calls it is detached
        // from its old parent first, since a view that already has a parent cannot be attached to
        // a new container.
        if (cview == null) {
            // Inflated with no root, so the container's layout params are not applied here; the
            // fragment manager attaches the returned view.
            cview = inflater.inflate(R.layout.frag_radiode_signup, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }
        // Order matters: bindSlots and initUtils dereference the buttons, fields and checkboxes
        // that initView assigns, and would throw on null if run first.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView() {
        resources32 = WAApplication.instance.getResources();

        backButton = (Button) cview.findViewById(R.id.vback);
        titleText = (TextView) cview.findViewById(R.id.vtitle);
        nameText = (TextView) cview.findViewById(R.id.vtxt_name);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // The more button is hidden, and its click branch below does nothing.
        moreButton.setVisibility(View.GONE);
        initPageView(cview);
        continueText = (TextView) cview.findViewById(R.id.continuewithoutregistration);
        signupText = (TextView) cview.findViewById(R.id.signup);
        newsletterText = (TextView) cview.findViewById(R.id.vName1);
        termsText = (TextView) cview.findViewById(R.id.vName2);
        dataProtectText = (TextView) cview.findViewById(R.id.vName3);
        emailEdit = (EditText) cview.findViewById(R.id.email);
        usernameEdit = (EditText) cview.findViewById(R.id.username);
        passwordEdit = (EditText) cview.findViewById(R.id.veditpwd);
        confirmPasswordEdit = (EditText) cview.findViewById(R.id.comfirmpass);
        // The watchers are attached before the setText("") calls further down, so those calls
        // already run updateSignupButton; the checkboxes and signupButton are therefore looked up
        // before those calls.
        emailEdit.addTextChangedListener(textWatcher);
        usernameEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        confirmPasswordEdit.addTextChangedListener(textWatcher);
        newsletterCheckBox = (CheckBox) cview.findViewById(R.id.onOff1);
        dataProtectCheckBox = (CheckBox) cview.findViewById(R.id.onOff2);
        termsCheckBox = (CheckBox) cview.findViewById(R.id.onOff3);
        signupButton = (Button) cview.findViewById(R.id.btn_signup);


        continueText.setText(SkinHelper.lookupString("radiode_Continue_without_registration"));
        signupButton.setText(SkinHelper.lookupString("radionet_Sign_Up"));
        // The title is a fixed brand prefix plus the skin's localized word for register.
        titleText.setText("radio.net " + SkinHelper.lookupString("radionet_register"));
        newsletterText.setText(SkinHelper.lookupString("radionet_I_would_like_to_get_the_newsletter_"));
        termsText.setText(SkinHelper.lookupString("radionet_By_creating_an_account_you_agree_to_the_following_Terms_and_conditions_"));
        dataProtectText.setText(SkinHelper.lookupString("radionet_I_agree_to_the_processing_of_my_personal_data_for_the_purposes_set_out_in_the_Privacy_Policy_"));
        // The empty-result view from the base class gets a message but is hidden straight away,
        // since this screen never lists results.
        setEmptyText(cview, SkinHelper.lookupString("radionet_No_Result"));
        showEmptyView(false);
        emailEdit.setText("");
        passwordEdit.setText("");

        emailEdit.setHint(SkinHelper.lookupString("radionet_Email"));
        usernameEdit.setHint(SkinHelper.lookupString("radionet_Username"));
        passwordEdit.setHint(SkinHelper.lookupString("radionet_Password"));
        confirmPasswordEdit.setHint(SkinHelper.lookupString("radionet_Confirm_your_password"));


    }

    /**
     * Enables the button only when all four fields are non-empty, the email passes
     * StringUtils.isEmail, and both the data-protection and terms boxes are checked. For example,
     * with every field filled and terms checked but data protection unchecked, the button stays
     * disabled. The newsletter box and whether the passwords match are not checked here; the
     * mismatch is caught on click.
     */
    private void updateSignupButton() {
        boolean emailEmpty = emailEdit.getText().length() == 0;
        boolean usernameEmpty = usernameEdit.getText().length() == 0;
        boolean passwordEmpty = passwordEdit.getText().length() == 0;
        boolean confirmPasswordEmpty = confirmPasswordEdit.getText().length() == 0;
        boolean emailValid = StringUtils.isEmail(emailEdit.getText().toString());
        if ((emailEmpty || usernameEmpty || passwordEmpty || confirmPasswordEmpty || !emailValid) ||
                !dataProtectCheckBox.isChecked() ||
                !termsCheckBox.isChecked()) {
            signupButton.setEnabled(false);
            // A disabled button gets a separate drawable so its state is visible.
            signupButton.setBackgroundResource(R.drawable.global_button_001_highlighted_an);
        } else {
            signupButton.setEnabled(true);
            // Setting the resource replaces the theme-tinted drawable that applyTheme put on the
            // button with the plain btn_background resource.
            signupButton.setBackgroundResource(R.drawable.btn_background);
        }
    }

    @Override
    public void bindSlots() {
        // The more button shares the listener but falls into an empty branch.
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        signupButton.setOnClickListener(clickListener);
        continueText.setOnClickListener(clickListener);
        signupText.setOnClickListener(clickListener);
        // The newsletter box gets no listener because it has no effect on whether the button is
        // enabled.
        dataProtectCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        termsCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each change to any of the four fields, since all four share this one
            // watcher.
            updateSignupButton();
        }
    };

    CheckBox.OnCheckedChangeListener checkedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateSignupButton();
        }
    };

    /**
     * Clears focus first, then hides the soft keyboard through the view's window token, and only
     * if the input manager exists and is active.
     */
    private void hideKeyboard(View v) {
        v.clearFocus();
        InputMethodManager inputMgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null && inputMgr.isActive()) {
            inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The branches compare the clicked view by identity against the fields, so each view
            // maps to exactly one action.
            if (v == backButton) {
                cview.clearFocus();
                // Only the email and password fields are passed here, then the screen goes back.
                hideKeyboard(emailEdit);
                hideKeyboard(passwordEdit);
                FragmentNavigator.goBack(activity);

            } else if (v == moreButton) {

            } else if (v == continueText) {
                // Leaves the screen without registering and without the keyboard handling that the
                // back branch does.
                FragmentNavigator.goBack(activity);
            } else if (v == signupText) {
                // Pushes a fresh instance of this same fragment into R.id.vfrag, passing true to
                // showFragment.
                FragRadiodeSignup frag = new FragRadiodeSignup();
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, frag, true);
            } else if (v == signupButton) {
                final String email = emailEdit.getText().toString();
                final String username = usernameEdit.getText().toString();
                final String password = passwordEdit.getText().toString();
                String confirmpassword = confirmPasswordEdit.getText().toString();
                // Checks run in order and the first failure shows one toast and stops; a blank
                // email shows the same message key as a blank username.
                if (StringUtils.isBlank(email)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("radionet_The_username_can_t_be_empty"));
                } else if (StringUtils.isBlank(username)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("radionet_The_username_can_t_be_empty"));
                } else if (StringUtils.isBlank(password)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("radionet_The_password_can_t_be_empty"));
                } else if (StringUtils.isBlank(confirmpassword)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("radionet_The_password_can_t_be_empty"));
                } else if (!confirmpassword.equals(password)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("radionet_The_passwords_don_t_match__Please_enter_same_password_in_both_fields_and_try_again_"));
                } else {
                    boolean newsletter = newsletterCheckBox.isChecked();
                    // If either required box is unchecked nothing happens and no message is shown;
                    // normally the disabled button already prevents this.
                    if (dataProtectCheckBox.isChecked() && termsCheckBox.isChecked()) {
                        WAApplication.instance.showLoading(activity, true, SkinHelper.lookupString("radionet_Registering____"));
                        // newsletterhtml is always sent as false, and dataprotect and termsofuse
                        // as true, because this point is only reached with both boxes checked.
                        registerUser(email, password, username, newsletter, false, true, true, new EmptyResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                // The loading indicator is dismissed on both success and failure.
                                // On failure nothing else happens and the form keeps its input.
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                if (result != null) {
                                    HttpResponse res = (HttpResponse) result;
                                    if (res != null) {
                                        String content = res.body;
                                        // Listeners on RadioMessageBus receive what 0 with a map
                                        // holding the login, the password and state "logout".
                                        Message msg = new Message();
                                        msg.what = 0;
                                        HashMap<String, Object> dd = new HashMap<>();
                                        dd.put("login", username);
                                        dd.put("pass", password);
                                        dd.put("state", "logout");
                                        msg.obj = dd;
                                        RadioMessageBus.getInstance().dispatchMessage(msg);
                                        FragmentNavigator.goBack(activity);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Exception error) {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                            }
                        });
                    }
                }

            }
        }
    };

    /**
     * Builds the register URL from RadioNetApi.host and posts eight form parameters through
     * HttpClient2, with booleans sent as the strings "true" or "false" and the API key appended
     * last. The callback is handed to postForm unchanged and the result is reported only through
     * it.
     */
    private void registerUser(String email, String password, String login,
                              boolean newsletter, boolean newsletterhtml,
                              boolean dataprotect, boolean termsofuse,
                              EmptyResultCallback callback) {

        String url = String.format("https://%s/info/partner_v3/user/register", RadioNetApi.host);

        List<HttpClient.Param> ps = new ArrayList<HttpClient.Param>();
        ps.add(new HttpClient.Param("email", email));
        ps.add(new HttpClient.Param("password", password));
        ps.add(new HttpClient.Param("login", login));
        ps.add(new HttpClient.Param("newsletter", newsletter ? "true" : "false"));
        ps.add(new HttpClient.Param("newsletterhtml", newsletterhtml ? "true" : "false"));
        ps.add(new HttpClient.Param("dataprotect", dataprotect ? "true" : "false"));
        ps.add(new HttpClient.Param("termsofuse", termsofuse ? "true" : "false"));
        ps.add(new HttpClient.Param("apikey", RadioNetApi.apiKey));
        HttpClient2.getInstance().postForm(url, callback, ps);
    }

    @Override
    public void initUtils() {
        // Theme colors are applied after initView, because applyTheme reads fields that initView
        // sets.
        applyTheme();
    }

    private void applyTheme() {
        // Only the email, password and name text take the content color; the username and confirm
        // fields keep their layout colors.
        emailEdit.setTextColor(config.ThemeColors.contentTextColor);
        passwordEdit.setTextColor(config.ThemeColors.contentTextColor);
        nameText.setTextColor(config.ThemeColors.contentTextColor);
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable colored = SkinHelper.mutateDrawable(drawable);
        // The button background gets a color list built from the theme's normal and pressed button
        // colors, so it changes color while pressed.
        colored = SkinHelper.tintDrawableWithList(colored, SkinHelper.createPressedColorList(config.ThemeColors.buttonNormalColor, config.ThemeColors.buttonPressedColor));
        signupButton.setBackground(colored);
    }

    @Override
    public void updateThemeWisound() {
        // do nothing
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // After the base class handles the notification, only skin-change messages are sent on to
        // updateThemeWisound.
        if (data instanceof SkinInstaller.SkinMessage) {
            updateThemeWisound();
        }
    }


}
