/*
 * Shows a terms-of-use page as a support Fragment. It inflates frag_eula once and reuses that root
 * when the view is recreated, fills txt_group with 26 TextViews whose text comes from SkinHelper
 * string keys, and applies ThemeColors. onCreateView drives the order: initViews looks up the
 * child views and builds the rows on the first pass, bindBackClick wires the back button to
 * FragmentNavigator.goBack, and setupContent applies the colours.
 */
package com.galsaza.view.pagesdevcenter.local.virtuoz;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class EULAFragment extends Fragment {

    private View rootView;
    private View headerView;
    private LinearLayout textGroup;
    private Button backButton;
    private TextView titleView;
    /**
     * Set after the first addContentViews run. rootView and its rows outlive view recreation, so
     * this flag is what stops the rows being appended twice.
     */
    private boolean contentAdded;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept in a field, so later calls reuse the cached tree. It must first be
        // detached from its old parent, because Android refuses to add a view that already has
        // one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_eula, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // This runs on every onCreateView; the 26 rows are added to txt_group only the first time.
        initViews();
        bindBackClick();
        setupContent();
        return rootView;
    }

    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        textGroup = (LinearLayout) rootView.findViewById(R.id.txt_group);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        if (!contentAdded) {
            addContentViews();
            contentAdded = true;
        }
        titleView.setText(SkinHelper.lookupString("setting_Conditions_G_n_rales_d_Utilisation__CGU_"));
    }

    /**
     * Row i 0 is the centred heading at font_17 and row 1 a centred note at font_13. Even i from 2
     * to 24 are underlined titles at font_15 from articleKeys[i/2-1], so 2 maps to 0 and 24 to 11,
     * and all 12 keys are used. Odd i from 3 to 25 are body texts at font_13.
     */
    private void addContentViews() {
        for (int i = 0; i < 26; i++)
        {
            String string = "";
            TextView textView = new TextView(getActivity());
            if (i == 0) {
                string = SkinHelper.lookupString("setting_CONDITIONS_GENERALES_D_UTILISATION___APPLICATION_MOBILE_VIRTUOZ__");
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SkinHelper.getDimension(WAApplication.instance,0,"font_17"));
            }else if (i == 1) {
                string = SkinHelper.lookupString("setting_CONDITIONS_Note_String");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SkinHelper.getDimension(WAApplication.instance,0,"font_13"));
                textView.setGravity(Gravity.CENTER);
            } else if (i % 2 == 0) {
                string = SkinHelper.lookupString(articleKeys[i / 2 - 1]);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SkinHelper.getDimension(WAApplication.instance,0,"font_15"));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//产生下划线
            }else {
                // Maps odd i to 1..12: i=3 gives 4/2-1=1, and i=25 gives 12. Suffixes up to 9 get
                // a "0" between noteKey and the number, so i=3 looks up noteKey+"01", while i=21
                // (suffix 10) looks up noteKey+"10".
                int suffix = (i +1) / 2 - 1;
                string = suffix > 9 ? SkinHelper.lookupString(noteKey + suffix) :    SkinHelper.lookupString(noteKey + "0" + suffix);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SkinHelper.getDimension(WAApplication.instance,0,"font_13"));
            }
            textView.setText(string);
            textView.setPadding(0, 0, 0, (int) dpToPx(20));
            textView.setTextColor(ThemeColors.contentTextColor);
            // Rows are skipped without error if the layout has no txt_group.
            if (textGroup != null)
                textGroup.addView(textView);
        }
    }
    private String[] articleKeys = {
            "setting_Art_1__D_finitions",
            "setting_Art_2__Objet_de_l_Application",
            "setting_Art_3__Acc_s___l_Application",
            "setting_Art_4__Conditions_financi_res",
            "setting_Art_5__Propri_t__Intellectuelle",
            "setting_Art_6__Droits_d_Utilisation",
            "setting_Art_7__Obligations_de_l_Utilisateur",
            "setting_Art_8__Responsabilit_",
            "setting_Art_9__Protection_des_donn_es_Personnelles",
            "setting_Art_10__R_siliation",
            "setting_Art_11__Service_client_le",
            "setting_Art_12__Loi_applicable"
    };

    /**
     * Prefix for the body-text keys; addContentViews appends a two-digit suffix to it.
     */
    private String noteKey = "setting_CONDITIONS_Note_0";

    public void bindBackClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });
    }

    public void setupContent() {
        applyTheme();
    }

    /**
     * The header and title are null-checked but rootView is not, so this relies on onCreateView
     * having set it.
     */
    private void applyColors() {
        rootView.setBackgroundColor(ThemeColors.backgroundColor);
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBackgroundColor);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.titleTextColor);
        }
    }

    private void applyTheme() {
        applyColors();
    }


    /**
     * Adds 0.5 so the caller's int cast rounds to the nearest pixel. With density 1.5, 20dp gives
     * 30.5, which is cast to 30; with density 2.75 it gives 55.5, which becomes 55.
     */
    private float dpToPx(int dp) {
        return dp * WAApplication.instance.getResources().getDisplayMetrics().density + 0.5F;
    }
}
