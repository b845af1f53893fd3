/*
 * Shows one of two static text pages, chosen by the int extra "type". The value 1, which is also
 * the default when the extra is missing, selects the impressum layout; the value 2 selects the
 * declaration layout. onCreate sets the layout first, then looks up the views and fills them from
 * SkinHelper strings. After that it wires the back button to finish the activity.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;

public class ImpressumAndDeclarationInfo extends Activity {

    private Button backButton;
    private TextView toolbarTitle;
    private TextView titleView;
    private TextView detailView;
    private int pageType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // If no "type" extra was passed, the value defaults to 1, so the impressum page is shown.
        pageType = intent.getIntExtra("type", 1);

        if (pageType == 1){
            setContentView(R.layout.layout_impressum);
        } else if (pageType == 2) {
            setContentView(R.layout.layout_declaration);
        }

        // Order matters: initViews needs the layout already set, and setupListeners needs
        // backButton already assigned by initViews.
        initViews();
        setupListeners();
        initExtras();
    }

    public void initViews() {

        backButton = (Button) findViewById(R.id.vback);
        toolbarTitle = (TextView) findViewById(R.id.vtitle);
        titleView = (TextView) findViewById(R.id.title);
        detailView = (TextView) findViewById(R.id.detail);

        if (pageType == 1){
            toolbarTitle.setText(SkinHelper.lookupString("setting_IMPRESSUM_001"));
            titleView.setText(SkinHelper.lookupString("setting_IMPRESSUM_001"));
            detailView.setText(SkinHelper.lookupString("setting_IMPRESSUM_002"));
        } else if (pageType == 2) {
            // The declaration branch sets only the toolbar and the detail text; titleView keeps
            // whatever text the layout gives it.
            toolbarTitle.setText(SkinHelper.lookupString("setting_DECLARATION_001"));
            detailView.setText(SkinHelper.lookupString("setting_DECLARATION_002"));
        }
    }

    public void initExtras() {

    }

    public void setupListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
