/*
 * First page of this add-device branch; it offers two speaker categories with labels from the
 * skin. One button applies entry 0 and goes straight to the select-device step. The other opens
 * FragBushDeviceList so a model can be picked by name. Views are looked up in loadEntries before
 * bindListeners and applyStyle use them, and back leaves through exitToSearchOrFinish.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.bush;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.ThemeColors;

public class FragBushLinkStartPage extends FragDirectLinkBase{

	private View rootView = null;
	
	private Button muzoButton = null;
	private Button otherButton = null;
	private TextView labelText;
	
	public FragBushLinkStartPage() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once per instance and reused if the view is created again.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.frag_bush_link_start_page, null);
		}

		loadEntries();
		bindListeners();
		setupUi();

		return rootView;
	}

	public void loadEntries() {
		muzoButton = (Button)rootView.findViewById(R.id.btn_muzo);
		otherButton = (Button)rootView.findViewById(R.id.btn_other);
		labelText = (TextView)rootView.findViewById(R.id.tv_label1);
		
		otherButton.setText(SkinHelper.lookupString("adddevice_Add_other_MUZO_compatible_speakers"));
		muzoButton.setText(SkinHelper.lookupString("adddevice_MUZO_Cobblestone"));
		labelText.setText(SkinHelper.lookupString("adddevice_Please_select_the_category_of_speakers_you_want_to_add"));
		
	}

	public void bindListeners() {
		muzoButton.setOnClickListener(clickListener);
		otherButton.setOnClickListener(clickListener);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// One listener serves both buttons, so they are told apart by comparing view identity.
			if(v == muzoButton) {
				int devIndex = 0;
				applyEntry(devIndex);
				((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
			} else if(v == otherButton) {
				// show the device name list page.
				FragBushDeviceList  listPage = new FragBushDeviceList ();
				((LinkDeviceAddActivity)getActivity()).replaceFragment(listPage, true);
			}
			
		}
	};

	@Override
	public void goBack() {
		super.goBack();
		
		exitToSearchOrFinish();
	}
	
	public void setupUi() {
		applyStyle();
	}
	
	public void applyStyle() {
		applyTheme(rootView);
		DisplayMetrics dm = new DisplayMetrics();
		
		dm = WAApplication.instance.getResources().getDisplayMetrics();
		// Sizes are converted to pixels with the screen density: at density 2.0 the first button
		// gets 36 px and the second gets 30 px.
		muzoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18*dm.density);
		otherButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15*dm.density);
		
		Drawable background = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
		// Only otherButton gets this tinted background, built from the theme's normal and pressed
		// colours; muzoButton keeps its layout background. If no colour list is built, the
		// untinted copy is used.
		Drawable btnBkg = SkinHelper.mutateDrawable(background);
		ColorStateList clrState = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
		if(clrState != null) {
			btnBkg = SkinHelper.tintDrawableWithList(btnBkg, clrState);
		}
		if(btnBkg != null) {
			if(otherButton != null) {
				otherButton.setBackground(btnBkg);
			}
		}
	}
}
