/*
 * Shows a finished-setup page with a congratulation title, a subtitle, a "Go to:" label, a logo
 * image and a single dashboard button that finishes the hosting activity. onCreateView inflates
 * the layout once and reuses it, then runs initViews, bindListeners and setup on each call. That
 * order matters because the listener is bound to the button that initViews finds. Texts come from
 * SkinHelper lookups, and the logo is decoded from a drawable found by name.
 */
package com.galsaza.view.pagesmsccontent.amazon.fabriq;

import com.zalsabex.ResourceHelper;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtils;

public class FragAmazonAlexaVilloCompletion extends Fragment {

    private TextView titleText;

    private TextView subtitleText;

    /**
     * The rootView is the basic view of the Fragment
     */
    private View rootView = null;

    /**
     * The resources is used to get the resource files
     */
    private Resources resources = null;

    /**
     * The "Go to:" label
     */
    private TextView gotoText = null;

    /**
     * The dashboardButton closes this page
     */
    private Button dashboardButton = null;
    private ImageView logoImage = null;


    public FragAmazonAlexaVilloCompletion() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /**
         * Inflate the rootView only once and reuse it.
         */
        if (rootView == null) {
            // Inflated with no parent and kept, so a recreated view hierarchy reuses this same
            // tree.
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_villo_completion, null);
        }

        initViews();
        bindListeners();
        setup();
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initViews() {
        resources = WAApplication.instance.getResources();
        // Title and subtitle are optional in the layout; a missing view is skipped.
        titleText = (TextView) rootView.findViewById(R.id.vtxt0);
        if (titleText != null) {
            titleText.setText(SkinHelper.lookupString("CONGRATULATIONS"));
        }

        subtitleText = (TextView) rootView.findViewById(R.id.vtxt1);
        if (subtitleText != null) {
            subtitleText.setText(SkinHelper.lookupString("Your speaker is ready!"));
        }

        gotoText = (TextView) rootView.findViewById(R.id.tv_goto);
        // The looked-up label is passed through SkinHelper.formatTitle rather than shown as is.
        gotoText.setText(SkinHelper.formatTitle(SkinHelper.lookupString("Go to:")));
        dashboardButton = (Button) rootView.findViewById(R.id.vbtn2);
        if (dashboardButton != null) {
            dashboardButton.setText(SkinHelper.lookupString("DASHBOARD"));
        }
        logoImage = (ImageView) rootView.findViewById(R.id.vimg);
        // Decodes the logo from the drawable id that ResourceHelper finds by name; a null bitmap
        // leaves the image view as the layout set it.
        Bitmap bmp = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceHelper.getDrawableId("sourcemanage_alexa_006"));
        if (bmp != null) {
            logoImage.setImageBitmap(bmp);
        }
    }

    public void bindListeners() {
        // No listener is bound when the layout has no dashboard button.
        if (dashboardButton != null) {
            dashboardButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Finishes only while still attached; a late click after detachment is
                    // ignored.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    public void setup() {
        setupExtras();
    }

    private void setupExtras() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
