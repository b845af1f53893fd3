/*
 * Shows a setup page with the device name, a privacy note, an illustration of the device, a
 * tappable line that opens the companion assistant app or its store page, and Next and settings
 * controls. The host sets the device data and the easylink flag before the view is built.
 * onCreateView then runs initView, bindSlots and initUtils; initUtils picks a GIF or static images
 * for the illustration before applying the button colours. A Next tap hands off to login and
 * closes the host, swaps in a network-switch fragment, pages the music view, or closes a
 * device-settings host, depending on network state and host type.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.LinkedText;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FabriqDevSettingActivity;
import config.AppConfig;
import config.ThemeColors;

public class FragAmazonAlexaOption_FraField extends FragAmazonBase {

	private View rootView = null;
	private Resources resources = null;
	private Button nextButton;
	private TextView learnMoreText = null;
	private TextView privacyText = null;
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that built the
	 * fragment. The icon listener uses it to delay the image swap by 500 ms.
	 */
	private Handler handler = new Handler();
	/**
	 * Chooses whether the success icon is set as the image content or as the view background.
	 */
	private boolean useImageViewMode = false;
	private TextView deviceNameText;
	private ImageView settingImage;

	/**
	 * Read in initView, setupAnimation and the settings tap. When it is null there is no device
	 * name and no illustration, and the settings tap is ignored.
	 */
	DataInfo dataInfo = null;

	public void setDataInfo(DataInfo dataInfo) {
		this.dataInfo = dataInfo;
	}

	private boolean fromEasylink = false;

	public void setFromEasylink(boolean fromEasylink) {
		this.fromEasylink = fromEasylink;
	}

	public boolean isFromEasylink() {
		return this.fromEasylink;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.resources = WAApplication.instance.getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated tree is reused on later onCreateView calls, while the three init steps run
		// again each time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_amazon_alexa_option_far_field, null);
		}

		initView();
		bindSlots();
		initUtils();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initView() {

		nextButton = (Button) this.rootView.findViewById(R.id.vbtn1);

		deviceNameText = (TextView) this.rootView.findViewById(R.id.device_name);
		learnMoreText = (TextView) this.rootView.findViewById(R.id.tv_learnMore);
		privacyText = (TextView) this.rootView.findViewById(R.id.vtxt1);

		settingImage = (ImageView) this.rootView.findViewById(R.id.alexa_setting);

		// These three views must be found here, before initUtils, because setupAnimation,
		// showGifAnimation and setupStaticImages all use them.
		primaryImage = (ImageView) this.rootView.findViewById(R.id.vimg1);
		tertiaryImage = (ImageView) this.rootView.findViewById(R.id.vimg3);
		secondaryImage = (ImageView) this.rootView.findViewById(R.id.vimg2);

		privacyText.setText(SkinHelper.lookupString("alexa_We_value_your_privacy__so_you_can_disable_your_microphone_as_shown_in_the_image_above_"));
		FontManager.setTextWithStyle(nextButton, SkinHelper.lookupString("alexa_Next"),0);

		if (dataInfo != null && dataInfo.deviceItem != null) {
			String deviceName = dataInfo.deviceItem.Name;
			if (StringUtils.isBlank(deviceName)) {
				deviceName = dataInfo.deviceItem.ssidName;
			}

			if (deviceNameText != null) {
				FontManager.setTextWithStyle(deviceNameText, deviceName,0);
			}
		}

		initPageView(rootView);
		this.setupLearnMore();
	}

	private void setupLearnMore() {

		if (learnMoreText != null) {
			int linkColor = ThemeColors.primaryColor;
			int textColor = ThemeColors.linkTextColor;
			// Both the hex colour in the markup and the later highlight use linkTextColor.
			String linkColorHex = HtmlTips.toHexColor(textColor);
			String appName = SkinHelper.lookupString("alexa__Amazon_Alexa_App");

			Spanned html;
			if (launchAmazonAppIfPresent(false)) {

				html =  Html.fromHtml(String.format("%s %s", (SkinHelper.lookupString("alexa_To_learn_more_and_access_additional").trim() + " " + SkinHelper.lookupString("alexa__features__open_the").trim()) + " "
						,	"<font color=" + linkColorHex + ">" + appName + "</font>"));

			} else {
				html = Html.fromHtml(String.format("%s %s", (SkinHelper.lookupString("alexa_To_learn_more_and_access_additional").trim() + " " + SkinHelper.lookupString("alexa__features__download_the").trim()) + " ", "<font color=" + linkColorHex + ">" + appName + "</font>"));
			}


			LinkedText LinkedText = new LinkedText();
			// Only plain text survives toString, so the highlight, not the font tag, supplies the
			// app-name colour.
			LinkedText.setText(html.toString());
			LinkedText.setHighlight(appName, textColor);
			LinkedText.setUnderlined(false);

			LinkedText.applyClickableSpan(new LinkedText.ClickCallback() {
				@Override
				public void onClick2() {
					// Installation is re-checked at tap time, so the tap opens the app or the
					// store page according to the current state.
					if (launchAmazonAppIfPresent(false)) {
						launchAmazonAppIfPresent(true);

					} else {

						openPlayStore();
					}

				}

			});
			FontManager.setTextWithStyle(learnMoreText, LinkedText.getSpannable(), -1);
			// The period is appended to the view after the styled text is set, rather than being
			// part of the formatted string.
			learnMoreText.append(".");
			// The transparent highlight hides the tap box, and LinkMovementMethod lets the
			// clickable span receive taps.
			learnMoreText.setHighlightColor(0);
			learnMoreText.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	@Override
	public void bindSlots() {
		if (nextButton != null)
			nextButton.setOnClickListener(clickListener);

		if (settingImage != null)
			settingImage.setOnClickListener(clickListener);

	}


	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == nextButton) {
				if (getActivity() != null) {
					if (isFromEasylink()) {
						if (WAApplication.instance.isOnline) {

							// Login is started only when the app config allows it, the device
							// reports mqtt_support exactly "1", and no access token is stored.
							if (FragAmazonAlexaOption_FraField.this.dataInfo != null 
									&& FragAmazonAlexaOption_FraField.this.dataInfo.deviceItem != null
									&& AppConfig.iotLoginEnabled 
									&& TextUtils.equals(FragAmazonAlexaOption_FraField.this.dataInfo.deviceItem.devStatus.mqtt_support, "1")) {
								
								if (StringUtils.isBlank(IOTLocalPreference.Companion.getAccessToken())) {
									Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
									intent.putExtra("IOT_CURRENT_DEVICE", FragAmazonAlexaOption_FraField.this.dataInfo.deviceItem);
									intent.putExtra("FRAGMENT_TAG", "BEFORE LOGIN");
									intent.putExtra("iot from easylink", isFromEasylink());
									startActivity(intent);
								}
							}
							
							// Runs whether or not login was started. On this path the host is
							// closed without requesting the device list.
							getActivity().finish();
						} else {

							// The offline path casts the host to LinkDeviceAddActivity, so it
							// requires that host.
							FragDirectSwitchNetwork_Android_O fragDirectSwitchNetwork_Android_O = new FragDirectSwitchNetwork_Android_O();
							((LinkDeviceAddActivity) getActivity()).replaceFragment(fragDirectSwitchNetwork_Android_O, false);
						}


					} else if (getActivity() instanceof MusicContentPagersActivity) {
						((MusicContentPagersActivity) getActivity()).showRightPage(true);

					} else if(getActivity() instanceof FabriqDevSettingActivity){
						// Only a FabriqDevSettingActivity host is closed here; any other host
						// leaves the Next tap without effect.
						getActivity().finish();
					}

				}
			} else if (v == settingImage && dataInfo != null) {
				// The device goes to the settings screen through a static setter, because the
				// intent carries no extras.
				AlexaSettingsActivity.setDevice(dataInfo.deviceItem);
				Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
				startActivity(intent);

			}

		}
	};

	@Override
	public void initUtils() {
		// The illustration is chosen before the button is styled, and both rely on initView having
		// run.
		setupAnimation();
		applyStyles();
	}

	// Prefer a GIF resource by name, then a device-specific GIF, else fall back to static images
	private void setupAnimation() {
		if (dataInfo != null) {
			// getIdentifier returns 0 when no drawable of that name exists in the app package, so
			// each step falls through to the next. For example, with no "alexa_anim_far" but an
			// "amazon_alexa_001", the second is shown as a GIF.
			int gifId = WAApplication.instance.getResources().getIdentifier("alexa_anim_far", "drawable", WAApplication.instance.getPackageName());
			if (gifId != 0) {
				showGifAnimation(gifId);
			} else {
				gifId = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001", "drawable", WAApplication.instance.getPackageName());
				if (gifId != 0) {
					showGifAnimation(gifId);
				} else {
					if (dataInfo != null) {
						// A device drawable id of 0 means none was found. A non-zero id returns
						// early, so the static images are skipped.
						int deviceGifId = AlexaDeviceUtils.getDeviceDrawableId(dataInfo.deviceItem);
						if (deviceGifId != 0) {
							showGifAnimation(deviceGifId);
							return;
						}
					}

					if (dataInfo != null) {
						setupStaticImages();
					}

				}
			}
		}
	}

	private void applyStyles() {
		int textColor = ThemeColors.contentTextColor;
		// The privacy note takes contentTextColor. The button background is a mutated copy tinted
		// with a list built from buttonColor and buttonPressedColor.
		privacyText.setTextColor(textColor);

		int rippleColor = ThemeColors.buttonColor;
		int TextColor = ThemeColors.buttonPressedColor;

		Drawable button1 = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
		Drawable mutatedButton = SkinHelper.mutateDrawable(button1);
		ColorStateList pressedColorList = SkinHelper.createPressedColorList(rippleColor, TextColor);
		Drawable tintedDrawable = SkinHelper.tintDrawableWithList(mutatedButton, pressedColorList);
		nextButton.setBackground(tintedDrawable);
		nextButton.setTextColor(ThemeColors.buttonTextColor);
	}


	ImageView primaryImage = null;
	ImageView tertiaryImage = null;
	ImageView secondaryImage = null;

	Animation fadeInAnimation = null;
	Animation fadeOutAnimation = null;
	Animation blinkAnimation = null;

	/**
	 * Flips after each successful swap, so the success icon alternates between the blue and red
	 * drawables.
	 */
	boolean useBlueIcon = true;

	/**
	 * When this animation ends, tertiaryImage starts blinkAnimation, and 500 ms later primaryImage
	 * shows the next colour of the success icon. The flag flips only when the drawable was found,
	 * so a missing drawable retries the same colour next time.
	 */
	private Animation.AnimationListener iconAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			tertiaryImage.startAnimation(blinkAnimation);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Drawable drawable;
					if (useBlueIcon) {
						drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_success_01_blue");
					} else {
						drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_success_01_red");
					}
					if (drawable != null) {
						if (useImageViewMode) {
							primaryImage.setImageDrawable(drawable);
						} else
							primaryImage.setBackgroundDrawable(drawable);

						useBlueIcon = !useBlueIcon;
					}
				}
			}, 500);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	/**
	 * When the secondary animation ends, fadeInAnimation restarts on secondaryImage; the tertiary
	 * listener below does the same, which chains the fades.
	 */
	private Animation.AnimationListener secondaryAnimListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			secondaryImage.startAnimation(fadeInAnimation);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	private Animation.AnimationListener tertiaryAnimListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			secondaryImage.startAnimation(fadeInAnimation);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};


	/**
	 * Hides the three static images and shows the layout's GifView playing the given resource. The
	 * swap is done by visibility, so the static views stay in the tree.
	 */
	private void showGifAnimation(int gifId) {
		primaryImage.setVisibility(View.GONE);
		secondaryImage.setVisibility(View.GONE);
		tertiaryImage.setVisibility(View.GONE);

		GifView gifView = (GifView) rootView.findViewById(R.id.gif);
		gifView.setVisibility(View.VISIBLE);
		gifView.setMovieResource(gifId);
	}

	/**
	 * Passes the device and the three image views to AlexaDeviceUtils.showSingleSuccessImage to
	 * fill in the static illustration.
	 */
	private void setupStaticImages() {
		if (dataInfo != null) {
			AlexaDeviceUtils.showSingleSuccessImage(dataInfo.deviceItem, primaryImage, secondaryImage, tertiaryImage);
		}
	}

	private void openPlayStore() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri data = Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app");
		intent.setData(data);
		startActivity(intent);
	}

	/**
	 * Returns whether the package has a launch intent, which is null when it is not installed or
	 * has no launcher entry. Only when launch is true does it also start the app, so a call with
	 * false is a pure probe.
	 */
	private boolean launchAmazonAppIfPresent(boolean launch) {
		Context context = WAApplication.instance.getApplicationContext();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage("com.amazon.dee.app");

		if (intent != null) {

			if (launch) {
				startActivity(intent);
			}
			return true;
		}
		return false;
	}
}
