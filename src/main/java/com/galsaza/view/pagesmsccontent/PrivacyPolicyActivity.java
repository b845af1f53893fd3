/*
 * Shows the privacy policy text with an Accept button. Tapping Accept saves the accepted status as
 * true and closes the screen. The back key is ignored, so the screen cannot be left with it before
 * Accept is tapped.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.PrivacyPolicyStatus;

public class PrivacyPolicyActivity extends Activity {
    private TextView acceptButton, policyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_privacy_policy);

        acceptButton = (TextView) findViewById(R.id.accept);
        policyText = (TextView) findViewById(R.id.privacy_policy);

        acceptButton.setText(SkinHelper.lookupString("Accept"));
        // The string lookup is keyed by the full policy text, line breaks and padding included.
        policyText.setText(SkinHelper.lookupString("PRIVACY POLICY:\n\n\n                                    When using the app your personal data will be collected and used by Technaxx Germany GmbH &amp; Co. KG. Type and scope of data collection can be found in the declaration, which can be accessed at any time in the app.\n\n"));

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is saved before finish, so whatever runs after this screen already
                // sees it as accepted.
                PrivacyPolicyStatus.savePrivacyPolicyStatus(true);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {

    }
}
