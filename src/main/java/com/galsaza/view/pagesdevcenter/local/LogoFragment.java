/*
 * Builds an about screen inside a support Fragment. onCreateView inflates the layout once and
 * keeps it in rootView. On every call it then runs initViews, setupListeners and setupContent, in
 * that order. initViews finds the views and fills the contact lines, version text and title from
 * SkinHelper.lookupString. setupListeners swallows touches and sends the back button to
 * FragmentNavigator. setupContent colors the header, title, version text and back button from
 * ThemeColors, so both later steps depend on the fields that initViews assigns.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.AppConfig;
import config.ThemeColors;
import android.view.Gravity;

public class LogoFragment extends Fragment {
    private View rootView;
    private Resources resources = null;
    private TextView versionText = null;
    private TextView authorText = null;
    private TextView descriptionText = null;
    private TextView websiteText = null;
    private View headerView;
    private TextView titleText;
    private Button backButton;
    private Button moreButton;
    private TextView versionNoteText;
    private Button upgradeButton;
    TextView companyName;
    TextView address;
    TextView city;
    TextView country;
    TextView phone;
    TextView fax;
    TextView email;
    TextView website;
    TextView dunsNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means the inflated tree is not attached to container here; the fragment
        // framework attaches the returned view. A cached view that still has a parent from an
        // earlier pass is removed from it first, because a View can have only one parent and
        // adding it again would throw IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_logo, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // All three steps run on every onCreateView, including when the cached view is reused, so
        // texts, visibility and colors are applied again each time. initViews must come first
        // because the other two read backButton, upgradeButton, titleText and versionText, which
        // it assigns.
        initViews();
        setupListeners();
        setupContent();

        return rootView;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();

        // The nine contact lines are optional in the layout: any lookup may return null, and each
        // setText below is guarded, so a layout lacking some of these ids still loads.
        companyName = (TextView) rootView.findViewById(R.id.vtxt1);
        address = (TextView) rootView.findViewById(R.id.vtxt2);
        city = (TextView) rootView.findViewById(R.id.vtxt3);
        country = (TextView) rootView.findViewById(R.id.vtxt4);
        phone = (TextView) rootView.findViewById(R.id.vtxt5);
        fax = (TextView) rootView.findViewById(R.id.vtxt6);
        email = (TextView) rootView.findViewById(R.id.vtxt7);
        website = (TextView) rootView.findViewById(R.id.vtxt8);
        dunsNumber = (TextView) rootView.findViewById(R.id.vtxt9);

        // Each contact line shows whatever SkinHelper.lookupString returns for the literal text
        // passed to it.
        if (companyName != null) {
            companyName.setText(SkinHelper.lookupString("Example Sound Company"));
        }

        if (address != null) {
            address.setText(SkinHelper.lookupString("Sample Street 1"));
        }

        if (city != null) {
            city.setText(SkinHelper.lookupString("D-00000 Sampletown"));
        }

        if (country != null) {
            country.setText(SkinHelper.lookupString("Germany"));
        }

        if (phone != null) {
            phone.setText(SkinHelper.lookupString("+00 (0)000 / 000 00-0"));
        }

        if (fax != null) {
            fax.setText(SkinHelper.lookupString("+00 (0)000 / 000 00-00"));
        }

        if (email != null) {
            email.setText(SkinHelper.lookupString("info@company.example"));
        }

        if (website != null) {
            website.setText(SkinHelper.lookupString("www.company.example"));
        }

        if (dunsNumber != null) {
            dunsNumber.setText(SkinHelper.lookupString("D-U-N-S\u00AE number 000000000"));
        }

        headerView = (View) rootView.findViewById(R.id.vheader);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        descriptionText = (TextView) rootView.findViewById(R.id.vdescrip);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // moreButton is not null-checked, so the layout must contain vmore. INVISIBLE hides it but
        // keeps its space in the header; the description below uses GONE and gives its space up.
        moreButton.setVisibility(View.INVISIBLE);

        if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
        }

        authorText = (TextView) rootView.findViewById(R.id.txt_author);
        websiteText = (TextView) rootView.findViewById(R.id.txt_website);
        versionText = (TextView) rootView.findViewById(R.id.app_version);
        versionNoteText = (TextView) rootView.findViewById(R.id.app_version_note);
        upgradeButton = (Button) rootView.findViewById(R.id.btn_upgrade);
        upgradeButton.setText(SkinHelper.lookupString("devicelist_Upgrade"));

        String version = WAApplication.instance.getVersionName();

        // Label, colon and version name are joined with no spaces: a lookup result of "Ver" and a
        // version name of "2.1" give "Ver:2.1".
        versionText.setText(SkinHelper.lookupString("setting_Ver") + ":" + version);
        versionText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setText(SkinHelper.lookupString("setting_About"));
        // Fake bold makes the paint draw thicker strokes instead of switching to a bold typeface.
        titleText.getPaint().setFakeBoldText(true);
        upgradeButton.setText(SkinHelper.lookupString("devicelist_Upgrade"));

        // Two config flags decide visibility. With showVersionInfo false, both the note and the
        // upgrade button are hidden whatever showUpgrade says. With it true, the note shows and
        // the button follows showUpgrade. INVISIBLE is used throughout so the surrounding layout
        // does not shift.
        if (!AppConfig.showVersionInfo) {
            versionNoteText.setVisibility(View.INVISIBLE);
            upgradeButton.setVisibility(View.INVISIBLE);
        } else {
            versionNoteText.setVisibility(View.VISIBLE);

            if (AppConfig.showUpgrade) {
                upgradeButton.setVisibility(View.VISIBLE);
            } else {
                upgradeButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setupListeners() {
        // Consume touches so they do not reach the views underneath
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The back view is looked up by id again instead of through backButton; it is the same
        // vback view, and a press asks FragmentNavigator to go back from the host activity.
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(LogoFragment.this.getActivity());
            }
        });
        upgradeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                }
            }
        });
        new BaseAdapter() {

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView txt = null;

                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_logo_menu_setting,
                        null);
                    txt = (TextView) convertView.findViewById(R.id.vitem);
                    convertView.setTag(txt);
                } else {
                    txt = (TextView) convertView.getTag();
                }

                txt.setText(SkinHelper.lookupString("setting_Disclaimer_and_privacy_information"));
                return convertView;
            }
        };
    }

    /**
     * Skinning passes through applySkin to applyColors. It must run after initViews because
     * applyColors uses versionText and backButton without null checks.
     */
    public void setupContent() {
        applySkin();
    }

    private void applyColors() {
        // The header and title are null-guarded, while the page background and version text are
        // always recolored.
        rootView.setBackgroundColor(ThemeColors.pageBackground);

        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBackground);
        }

        if (titleText != null) {
            titleText.setTextColor(ThemeColors.headerText);
        }

        versionText.setTextColor(ThemeColors.contentText);

        Drawable backIcon = SkinHelper.mutateDrawable(WAApplication.instance.getResources()
            .getDrawable(R.drawable.select_icon_menu_back));
        // One pressed/normal color list drives both the tinted back icon and the back text, so
        // both change together on press. If either helper result is null, the button keeps the
        // look from its layout.
        ColorStateList backTextColors = SkinHelper.createPressedColorList(ThemeColors.headerText, ThemeColors.headerTextPressed);

        if ((backTextColors != null) && (backIcon != null)) {
            backIcon = SkinHelper.tintDrawableWithList(backIcon, backTextColors);
            backButton.setTextColor(backTextColors);
            backButton.setBackground(backIcon);
        }
    }

    private void applySkin() {
        applyColors();
    }
}
