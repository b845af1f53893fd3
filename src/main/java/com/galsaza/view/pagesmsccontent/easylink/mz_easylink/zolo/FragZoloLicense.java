/*
 * Displays the end-user license agreement and the privacy policy, both assembled from skin
 * strings, under a themed header with a back button. onCreateView inflates the layout once and
 * reads the arguments. initViews then fills the texts and picks which sections and which title to
 * show, setListeners wires the back button, and refresh applies the theme colors. The TYPE_HINT
 * argument selects the mode: TYPE_PRIVCAY shows only the privacy section, any other non-blank
 * value shows only the license, and a missing or blank value shows both under the legal title.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

public class FragZoloLicense extends Fragment {
    private View rootView = null;
    private View header;
    private Button backButton;
    private Button moreButton;
    private TextView titleText;

    private TextView contentTitleText = null;
    private TextView contentText = null;

    private TextView privacyTitleText = null;
    private TextView privacyText = null;

    private Bundle arguments;
    private Resources resources;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only on the first call. Later calls rerun initViews, which sets the body text
        // again with setText before appending, so clauses are not duplicated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_zolo_license, null);
        }

        // The arguments must be read before initViews, because they decide which sections are
        // visible and which title is used.
        arguments = this.getArguments();
        initViews();
        setListeners();
        refresh();
        return rootView;
    }

    public void initViews(){
        // Application resources are used here only to read the title's font dimension.
        this.resources = WAApplication.instance.getResources();
        this.header = rootView.findViewById(R.id.vheader);
        this.titleText = (TextView)rootView.findViewById(R.id.vtitle);
        this.backButton = (Button)rootView.findViewById(R.id.vback);
        this.moreButton = (Button)rootView.findViewById(R.id.vmore);
        this.contentText = (TextView)rootView.findViewById(R.id.hint_content);
        this.contentTitleText = (TextView)rootView.findViewById(R.id.hint_content_title);
        this.privacyTitleText = (TextView)rootView.findViewById(R.id.hint_privacy_title);
        this.privacyText = (TextView)rootView.findViewById(R.id.hint_privacy);

        // The unused header button is hidden with INVISIBLE, so it still takes up space and the
        // header layout stays balanced.
        this.moreButton.setVisibility(View.INVISIBLE);
        String note = SkinHelper.lookupString("setting_END_USER_LICENSE_AGREEMENT_NOTE");
        // getDimensionPixelSize already returns pixels, so the size is applied in COMPLEX_UNIT_PX
        // to avoid a second density scaling.
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimensionPixelSize(R.dimen.font_20));
        this.contentText.setText(note);
        this.contentText.append("\n");
        this.contentText.append("\n");
        // Builds the license body from the note followed by 17 numbered clauses, each a heading
        // key and a body key separated by blank lines. Adding a clause means raising the bound and
        // adding a matching case; without a case, the heading for that number stays an empty
        // string.
        for(int i=1;i<=17;i++){
            String item = "";
            switch (i){
                case 1:
                    item = SkinHelper.lookupString("setting_1__License_");
                    break;
                case 2:
                    item = SkinHelper.lookupString("setting_2__Restrictions_");
                    break;
                case 3:
                    item = SkinHelper.lookupString("setting_3__Automatic_Software_Updates_");
                    break;
                case 4:
                    item = SkinHelper.lookupString("setting_4__Ownership_");
                    break;
                case 5:
                    item = SkinHelper.lookupString("setting_5__Open_Source_");
                    break;
                case 6:
                    item = SkinHelper.lookupString("setting_6__Term_and_Termination_");
                    break;
                case 7:
                    item = SkinHelper.lookupString("setting_7__Warranty_Disclaimer_");
                    break;
                case 8:
                    item = SkinHelper.lookupString("setting_8__Limitation_of_Liability_");
                    break;
                case 9:
                    item = SkinHelper.lookupString("setting_9__Limitations_of_Product_Software_");
                    break;
                case 10:
                    item = SkinHelper.lookupString("setting_10__Confidentiality_");
                    break;
                case 11:
                    item = SkinHelper.lookupString("setting_11__Export_Compliance_");
                    break;
                case 12:
                    item = SkinHelper.lookupString("setting_12__Governing_Law__Venue_");
                    break;
                case 13:
                    item = SkinHelper.lookupString("setting_13__Assignment_");
                    break;
                case 14:
                    item = SkinHelper.lookupString("setting_14__Feedback_");
                    break;
                case 15:
                    item = SkinHelper.lookupString("setting_15__Severability_");
                    break;
                case 16:
                    item = SkinHelper.lookupString("setting_16__Waiver_");
                    break;
                case 17:
                    item = SkinHelper.lookupString("setting_17__General_");
                    break;
            }
            // Body keys use a three-digit number padded with zeros: i=7 gives
            // setting_Legal_About_007 and i=12 gives setting_Legal_About_012.
            String content = SkinHelper.lookupString("setting_Legal_About_0" +((i<10)?"0":"")+ i);
            this.contentText.append(item);
            this.contentText.append("\n");
            this.contentText.append("\n");
            this.contentText.append(content);
            this.contentText.append("\n");
            this.contentText.append("\n");
        }
        // Section titles and the privacy text are always filled, even when their sections end up
        // hidden, so any mode can show them.
        this.contentTitleText.setText(SkinHelper.lookupString("setting_END_USER_LICENSE_AGREEMENT"));


        this.privacyTitleText.setText(SkinHelper.lookupString("setting_Anker_Privacy_Policy"));
        this.privacyText.setText(SkinHelper.lookupString("setting_Privacy_Policy_String"));


        // A mode is chosen only when TYPE_HINT is present and non-blank; otherwise the combined
        // legal view is used.
        if (arguments != null
                && !StringUtils.isBlank(arguments.getString("TYPE_HINT"))) {
            // The comparison is exact and case-sensitive, so only this spelling selects the
            // privacy-only view.
            if (arguments.getString("TYPE_HINT").equals("TYPE_PRIVCAY")) {
                contentText.setVisibility(View.GONE);
                contentTitleText.setVisibility(View.GONE);
                privacyText.setVisibility(View.VISIBLE);
                privacyTitleText.setVisibility(View.VISIBLE);
                titleText.setText(SkinHelper.lookupString("setting_Anker_Privacy_Policy").toUpperCase());
            } else {
                contentText.setVisibility(View.VISIBLE);
                contentTitleText.setVisibility(View.VISIBLE);
                privacyText.setVisibility(View.GONE);
                privacyTitleText.setVisibility(View.GONE);
                titleText.setText(SkinHelper.lookupString("setting_Terms_of_Use").toUpperCase());
            }

        } else {
            // With no mode given, both sections are shown, and the title uses the combined legal
            // key.
            titleText.setText(SkinHelper.lookupString("setting_Legal___about").toUpperCase());
            contentText.setVisibility(View.VISIBLE);
            contentTitleText.setVisibility(View.VISIBLE);
            privacyText.setVisibility(View.VISIBLE);
            privacyTitleText.setVisibility(View.VISIBLE);
        }
    }

    public void setListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            // When the host is a ContainerActivity, back finishes that activity. In any other
            // host, back pops the back stack through FragmentNavigator.
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ContainerActivity) {
                    getActivity().finish();
                } else {

                    FragmentNavigator.popBackStack(getActivity());
                }
            }
        });
    }

    /**
     * Delegates to refreshIfCreated, so callers can request theming at any time without touching a
     * null rootView.
     */
    public void refresh(){
        refreshIfCreated();
    }

    public void refreshIfCreated(){
        if(rootView!=null){
            applyTheme();
        }
    }

    /**
     * Colors the page, the header and the title; header and title are skipped if the layout lacks
     * them.
     */
    private void applyTheme(){
        rootView.setBackgroundColor(ThemeColors.contentBackgroundColor);

        if(header != null)
            header.setBackgroundColor(ThemeColors.headerBackgroundColor);

        if(titleText != null)
            titleText.setTextColor(ThemeColors.headerTextColor);

        // The back icon is passed through SkinHelper.mutateDrawable and tinted with a
        // normal/pressed list of the header colors. The button's text and background change only
        // when both the color list and the drawable are non-null.
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        Drawable sDrawable = SkinHelper.mutateDrawable(drawable);
        ColorStateList csl = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.headerPressedColor);
        if (csl != null && sDrawable!=null){
            sDrawable = SkinHelper.tintDrawableWithList(sDrawable, csl);
            backButton.setTextColor(csl);
            backButton.setBackground(sDrawable);
        }
    }
}
