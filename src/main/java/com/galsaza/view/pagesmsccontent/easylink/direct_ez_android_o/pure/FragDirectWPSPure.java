/*
 * Shows a Wi-Fi setup step with an animated image and an instruction text that has some words
 * highlighted. Its continue button leaves this step and then opens the system Wi-Fi settings
 * screen. onCreateView inflates the layout once and keeps it in rootView. It then binds the views
 * in loadEntries, attaches the click listener and applies fonts and colors. That order matters
 * because setListeners and applyColors read fields that loadEntries fills. The base class supplies
 * the navigation: the next arrow is hidden, back is shown, and goBack also pops the fragment
 * through FragmentNavigator.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.zalsabex.FontManager;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.AppConfig;
import config.ThemeColors;

public class FragDirectWPSPure extends FragDirectLinkBase
{
	private View rootView = null;
	TextView titleText;
	TextView subtitleText;
	LinearLayout tipLayout;
	View numberView;
	private Button continueButton = null;

	private ImageView wpsImage;
	private AnimationDrawable animation = null;
	private Resources resources;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppLogger.log("EZLINK", "FragDirectSetup_Android_O onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		// rootView is kept across onCreateView calls, so returning from the back stack reuses the
		// same hierarchy. Inflating with a null parent means no layout params from the container
		// are applied.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.frag_direct_wps_pure, null);
		}
		resources = WAApplication.instance.getResources();

		loadEntries();

        setListeners();

		setupViews();

		setupNavButtons(rootView);

		return rootView;
	}

	public void loadEntries() {
        // Needs rootView to be set already. Of the views found here, only numberView is
        // null-checked, so the others must exist in frag_direct_wps_pure.
        titleText = (TextView)rootView.findViewById(R.id.txt_lable1);
		subtitleText = (TextView) rootView.findViewById(R.id.txt_lable2);
		tipLayout = (LinearLayout) rootView.findViewById(R.id.rl_tip2);
        wpsImage = (ImageView) rootView.findViewById(R.id.vimg_wps);
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        numberView = rootView.findViewById(R.id.txt_num1);

        if (numberView != null)
        {
            numberView.setVisibility(View.GONE);
        }

        // Copies GlideMgtUtil.defConfig and asks for the drawable to be loaded as a GIF, with
        // memory caching left on and SOURCE disk caching.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsGif(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
        GlideMgtUtil.loadResId(getActivity(), wpsImage, R.drawable.pure_wifisetup, config, null);


        continueButton.setText(SkinHelper.lookupString("adddevice_Continue"));

		setTitleText(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_setup"));
        // The step offers only the back arrow; moving forward happens through the continue button.
        setNextVisible(rootView, false);
        setPrevVisible(rootView, true);
	}


	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (animation != null)
		{
			animation.stop();
			animation = null;
			System.gc();
		}
	}

	public void setListeners()
	{

        // Reads continueButton, so loadEntries must have run before this.
        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The step is popped before the settings activity starts, so this step has already
                // been left when the user returns from Wi-Fi settings.
                goBack();
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });
	}



	public void setupViews()
	{
		// Fonts change only when AppConfig.customFontEnabled is set, while colors are applied on
		// every call.
		applyFonts();
		applyColors();
	}

	private void applyFonts()
	{
		if (AppConfig.customFontEnabled)
		{
			if (titleText != null)
			{
				com.zalsabex.font.FontManager.getInstance().setFont(titleText, com.zalsabex.font.FontConfig.getInstance().getRegularFont());
			}
			if (subtitleText != null)
			{
				com.zalsabex.font.FontManager.getInstance().setFont(subtitleText, com.zalsabex.font.FontConfig.getInstance().getRegularFont());
			}
			if (continueButton != null)
			{
				com.zalsabex.font.FontManager.getInstance().setFont(continueButton, com.zalsabex.font.FontConfig.getInstance().getBoldFont());
			}

		}
	}

	private void applyColors() {
		// titleText, subtitleText and continueButton are dereferenced without checks, so the
		// layout must contain all three.
		setStepBackground(rootView, new ColorDrawable(ThemeColors.pageBackgroundColor));

		applyTheme(rootView);
		titleText.setTextColor(ThemeColors.textColor);
		subtitleText.setTextColor(ThemeColors.textColor);
		continueButton.setTextColor(ThemeColors.buttonTextColor);
		Drawable background = WAApplication.instance.getResources()
				.getDrawable(R.drawable.btn_background);
		// The background is mutated before tinting, and the result is tinted with a color list
		// built from the primary and secondary button colors.
		Drawable mutated = SkinHelper.mutateDrawable( background);

		Drawable stateDrawable = SkinHelper.tintDrawableWithList(
				mutated,
				SkinHelper.createPressedColorList(ThemeColors.buttonPrimaryColor, ThemeColors.buttonSecondaryColor));

		continueButton.setBackground(stateDrawable);
		if (titleText != null)
		{
			// The title's text is replaced by the long instruction string, and setTextWithSpans
			// receives three substrings to highlight inside it.
			String holding= SkinHelper.lookupString("adddevice_Press_and_hold_the_Action_button_for_6_seconds_to_connect_your_speaker_to_the_Wi_Fi_network_");
			String highlight1 = SkinHelper.lookupString("adddevice_not");
			String highlight2 = SkinHelper.lookupString("adddevice_Action");
			// When the looked-up "Action" string is exactly "non", the word "absence" is
			// highlighted in its place.
			if (highlight2.equals("non"))
				highlight2 = "absence";
			String highlight3 = SkinHelper.lookupString("adddevice_Continue");
			FontManager.setTextWithSpans(titleText, holding, highlight1, highlight2, highlight3);
		}
	}


	@Override
	public void goBack()
	{
		super.goBack();
		FragmentNavigator.navigateBack(getActivity());
	}

	@Override
	public void goNext()
	{
		super.goNext();
		
	}

	@Override
	protected boolean shouldTranslateHeader() {
		return false;
	}
}
