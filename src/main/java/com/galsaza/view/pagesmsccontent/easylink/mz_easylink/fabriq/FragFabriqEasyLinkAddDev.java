/*
 * Builds the welcome page of the add-device flow, which must be hosted by LinkDeviceAddActivity
 * because its click handlers and onSearch cast getActivity() to that class. onCreateView inflates
 * the layout once, then runs initViews to find views and set texts, setListeners to send the two
 * buttons to flow steps, and refresh. refresh calls applyTheme, which picks the message and top
 * image from the shared linkMode and skins the buttons and bottom layout. onBack ignores back
 * requests, and onSearch jumps to the search step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.ResourceHelper;
import com.zalsabex.ResourceReader;
import com.zalsabex.SkinHelper;
import com.zalsabex.StateDrawableFactory;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class FragFabriqEasyLinkAddDev extends FragEasyLinkBackBase {
    /**
     * Kept across onCreateView calls, so the same view tree is returned when the view is rebuilt,
     * while initViews, setListeners and refresh run on it again each time.
     */
    private View rootView = null;

    // top image view
    private ImageView imageView = null;

    // bottom layout
    private Button startButton = null;
    TextView titleView;
    TextView messageView;
    TextView descriptionView;
    TextView linkHintView;
    private Button helpButton = null;
    private RelativeLayout bottomLayout = null;

    /**
     * Set in initViews; the transparent-color fallbacks in applyTheme read this field, so
     * initViews must run before refresh.
     */
    private Resources resources = null;

    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        if ( rootView == null )
        {
            // Inflated with no parent, so the layout root's layout_* attributes are not turned
            // into LayoutParams here, and the caller attaches the returned view.
            rootView = inflater.inflate( R.layout.frag_fabriq_link_adddev, null );
        }

        initViews();
        setListeners();

        // Must follow initViews, because applyTheme uses the views and the resources field that
        // initViews fills.
        refresh();
        return rootView;
    }

    /** Initialize views */
    public void initViews()
    {
        resources = WAApplication.instance.getResources();

        titleView = (TextView)rootView.findViewById(R.id.vtxt1);
        messageView = (TextView)rootView.findViewById(R.id.vtxt2);
        descriptionView = (TextView)rootView.findViewById(R.id.vtxt3);
        linkHintView = (TextView)rootView.findViewById(R.id.vtxt4);
        imageView = (ImageView)rootView.findViewById(R.id.vimg1);
        startButton = (Button)rootView.findViewById(R.id.vbtn1);
        helpButton = (Button)rootView.findViewById(R.id.vbtn2);
        bottomLayout = (RelativeLayout)rootView.findViewById(R.id.vbtm_layout);

        // content
        titleView.setText(SkinHelper.lookupString("WELCOME!"));
        // applyTheme replaces this text when linkMode is 1 or 2; for any other mode it stays as
        // set here.
        messageView.setText(SkinHelper.lookupString("Let's setup your %s speaker."));
        descriptionView.setText(SkinHelper.lookupString("In order to setup your speaker, we need to connect your speaker to a Wi-Fi network."));
        startButton.setText(SkinHelper.lookupString("GET STARTED"));
        linkHintView.setText(SkinHelper.lookupString("Already set up your speaker?"));
        helpButton.setText(SkinHelper.lookupString("HELP"));
    }

    /** Set listeners for components */
    public void setListeners()
    {
        // Both buttons ask the host to show a step with true as the second argument: GET STARTED
        // opens the first setup step, HELP opens the help step.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity)getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADD_STEP1, true);
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity)getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_HELP, true);
            }
        });
    }

    /**
     * Back requests end here with no action, so onBack never leaves this page.
     */
    @Override
    public void onBack() {
        // Do nothing.
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onReset()
    {
        super.onReset();
    }

    @Override
    public void onSearch()
    {
        // Runs the base hook, which does nothing, then asks the host to show the search step.
        super.onSearch();
        ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack( LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, true );
    }

    public void refresh()
    {
        applyTheme();
    }

    // Apply the internal theme.
    private void applyTheme()
    {
        // just for safe
        if ( rootView != null )
        {
            // set the top page image view
            Bitmap image = null;
            // Mode 1 and mode 2 differ only in the name filled into the message and the image
            // name. The image is first read from the application bitmap cache by name. On a miss
            // it is decoded from the raw drawable with that name and cached under the same name,
            // so later refreshes reuse it. Example: with linkMode 2 the cache is asked for
            // launchflow_devicesearchfail_fabriq_001_1.
            if(FragEasyLinkBackBase.linkMode == 1)//riff
            {
                messageView.setText(String.format(SkinHelper.lookupString("fabriq_txt_004"), SkinHelper.lookupString("RIFF")));
                image = WAApplication.instance.getBitmap("launchflow_devicesearchfail_fabriq_001");
                if (image == null) {
                    Resources resources = WAApplication.instance.getResources();
                    image = BitmapUtils.decodeRawBitmap(
                            resources, ResourceHelper.getDrawableId("launchflow_devicesearchfail_fabriq_001"));
                    WAApplication.instance.cacheBitmap("launchflow_devicesearchfail_fabriq_001", image);
                }
            }
            else if(FragEasyLinkBackBase.linkMode == 2)//chorus
            {
                messageView.setText(String.format(SkinHelper.lookupString("fabriq_txt_004"), SkinHelper.lookupString("CHORUS")));
                image = WAApplication.instance.getBitmap("launchflow_devicesearchfail_fabriq_001_1");
                if (image == null) {
                    Resources resources = WAApplication.instance.getResources();
                    image = BitmapUtils.decodeRawBitmap(
                            resources, ResourceHelper.getDrawableId("launchflow_devicesearchfail_fabriq_001_1"));
                    WAApplication.instance.cacheBitmap("launchflow_devicesearchfail_fabriq_001_1", image);
                }
            }

            // When linkMode is neither 1 nor 2, or no bitmap is found, the image view gets a
            // transparent background instead of a bitmap.
            if (image != null) {
                imageView.setImageBitmap(image);
            }
            else
            {
                imageView.setBackgroundColor(resources.getColor(R.color.transparent));
            }

            // Start button
            Drawable startDrawable = resources.getDrawable( R.drawable.alexa_button8 );
            startDrawable = SkinHelper.mutateDrawable( startDrawable);
            ColorStateList list = SkinHelper.createPressedColorList( ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor );
            if ( list != null )
            {
                startDrawable = SkinHelper.tintDrawableWithList( startDrawable, list );
            }
            if ( startDrawable != null && startButton != null )
            {
                startButton.setBackgroundDrawable( startDrawable );
            }

            // Help button
            StateDrawableFactory bgFactory = StateDrawableFactory.getInstance( getActivity() );
            StateListDrawable helpBg = bgFactory.createStateListDrawable( getResources(),
                    ResourceReader.getPackageName(), "launchflow_devicesearchfail_fabriq_003_default",
                    "launchflow_devicesearchfail_fabriq_003_highlighted" );
            if ( helpButton != null && helpBg != null )
            {
                helpButton.setBackgroundDrawable( helpBg );
            }

            // set the background image for bottom layout
            Drawable icon = SkinHelper.getDrawableByName(WAApplication.instance, 0, "launchflow_devicesearchfail_fabriq_002");
            Drawable newbg = SkinHelper.tintDrawable(WAApplication.instance, icon, ThemeColors.highlightColor);
            if (newbg != null) {
                bottomLayout.setBackgroundDrawable(newbg);
            } else {
                bottomLayout.setBackgroundColor(resources.getColor(R.color.transparent));
            }

            // applyTheme runs after initViews, so this text replaces the WELCOME! title that
            // initViews set, and the title also takes the highlight color.
            titleView.setText( SkinHelper.lookupString("CONGRATULATIONS"));
            titleView.setTextColor(ThemeColors.highlightColor);
        }
    }
}
