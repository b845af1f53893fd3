package com.galsaza.view.pagesdevcenter.local;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

public class AboutCompanyFragment extends Fragment {
    private View rootView;
    private Resources resources;

    private TextView introText;
    private TextView copyrightText;
    private ImageView logoImage;
    private ImageView backButton;
    private TextView titleText;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated once; a reused root is removed from its old parent before being returned
            // again.
            rootView = inflater.inflate(R.layout.frag_about_company, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // resources must be set before bindViews, because the title text and the link color both
        // read it.
        resources = WAApplication.instance.getResources();

        bindViews();
        initListeners();
        loadContent();

        return rootView;
    }

    public void bindViews() {
        introText = (TextView) rootView.findViewById(R.id.txt_introduction);
        copyrightText = (TextView) rootView.findViewById(R.id.txt_copyright);
        logoImage = (ImageView) rootView.findViewById(R.id.vimg_company);
        backButton = (ImageView) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);

        titleText.setText(resources.getString(R.string.app_title).toUpperCase());
        Drawable logoDr= SkinHelper.getDrawableByName(WAApplication.instance, 0, "ggmm_logo");

        // If the skin has no logo image, the logo view keeps whatever the layout gives it.
        if(logoDr != null) {
            logoImage.setImageDrawable(logoDr);
        }

        setupIntroText();
    }

    private void setupIntroText() {
        if((introText != null)){

            String introStr= SkinHelper.lookupString("setting_About_ggmm_note_001");
            String strLink= SkinHelper.lookupString("ggmm_www_ggmm_com");
            SpannableString ss=new SpannableString(introStr);
            // The link is located by searching for the link string inside the intro text, so the
            // intro string must contain it. For example, link text found at index 10 with length
            // 11 gets a span from 10 to 21.
            int start = introStr.indexOf(strLink);
            int end = start + strLink.length();

            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link is drawn in the bg_theme color with its underline turned off.
                    ds.setColor(resources.getColor(R.color.bg_theme));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {

                    openWebsite();

                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            introText.setText(ss);
            // A transparent highlight hides the colored box that would otherwise flash when the
            // link is tapped.
            introText.setHighlightColor(Color.TRANSPARENT);
            // LinkMovementMethod is what passes taps on to the ClickableSpan; without it, onClick
            // would never fire.
            introText.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

    private void openWebsite(){
        Intent it=new Intent();
        it.setAction(Intent.ACTION_VIEW);
        // The target address comes from its own string key, separate from the link text shown in
        // the intro.
        String www=SkinHelper.lookupString("ggmm_http___www_ggmm_com");
        it.setData(Uri.parse(www));
        getActivity().startActivity(it);
    }

    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });
    }

    public void loadContent() {
        setCopyrightText();
    }

    private void setCopyrightText() {
        copyrightText.setText(SkinHelper.lookupString("setting_About_ggmm_note_002"));
    }
}
