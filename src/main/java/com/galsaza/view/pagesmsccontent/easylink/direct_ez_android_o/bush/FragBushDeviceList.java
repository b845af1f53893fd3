/*
 * Shows a list of compatible speaker names read from the skin's string array, and moves the
 * add-device flow on when a row is tapped. onCreateView reuses one inflated root, then runs
 * loadEntries, bindListeners and setupUi in that order, because the listeners and styling need the
 * views that loadEntries looks up. Tapping a row hides the keyboard, calls applyEntry and asks
 * LinkDeviceAddActivity for the select-device step. Cancel goes back by popping the fragment back
 * stack.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.bush;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

public class FragBushDeviceList extends FragDirectLinkBase{

	private View rootView = null;
	
	private TextView cancelButton = null;
	private EditText searchEdit = null;
	private ListView deviceList = null;
	private String[] speakerNames;
	
	public FragBushDeviceList() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is inflated once per fragment instance, with no parent, and kept if the view is
		// created again; the lookups and adapter setup below still run on every call.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.frag_bush_device_list, null);
		}

		loadEntries();
		bindListeners();
		setupUi();

		return rootView;
	}

	public void loadEntries() {
		cancelButton = (TextView)rootView.findViewById(R.id.search_cancel);
		deviceList = (ListView)rootView.findViewById(R.id.vlist);
		searchEdit = (EditText)rootView.findViewById(R.id.et_search);
		
		cancelButton.setText(SkinHelper.lookupString("adddevice_Cancel"));
		searchEdit.setHint(SkinHelper.lookupString("adddevice_Search"));
		
		// Each array entry becomes one row; a null array gives an empty list because the adapter
		// counts a null array as zero rows.
		speakerNames = SkinHelper.getStringArray("compatible_speaker_name");
		DeviceNameAdapter adapter = new DeviceNameAdapter();
		adapter.setNames(speakerNames);
		deviceList.setAdapter(adapter);
	}

	public void bindListeners() {
		cancelButton.setOnClickListener(cancelClickListener);
		
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The keyboard is dismissed before the step change so it does not stay open over
				// the next page.
				hideKeyboard(searchEdit);
				int devIndex = 1;
					applyEntry(devIndex);
				((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
			}
		});
	}
	
	/**
	 * Built when the fragment is constructed, so it already exists when bindListeners attaches it;
	 * it reacts only when the clicked view is the cancel text.
	 */
	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == cancelButton) {
				FragBushDeviceList.this.goBack();
			}
		}
	};

	@Override
	public void goBack() {
		// The base handling runs first, then the keyboard is closed and the fragment back stack
		// popped; the pop is skipped when the fragment is detached.
		super.goBack();
		
		hideKeyboard(searchEdit);
		if(getActivity() != null){
			FragmentNavigator.popBackStack(getActivity());
		}
	}
	
	public void setupUi() {
		setHeaderBackground();
	}
	
	public void setHeaderBackground() {
		rootView.findViewById(R.id.search_head).setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Focus is cleared first, then the soft keyboard is hidden through the view's window token,
	 * but only when the input method service exists and reports itself active.
	 */
	private void hideKeyboard(View view) {
		view.clearFocus();
			InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(inputManager!=null&&inputManager.isActive()){
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
	}
	
	class DeviceNameAdapter extends BaseAdapter{

		private String[] names;
		public void setNames(String[] names){
			this.names = names;
		}

		@Override
		public int getCount() {
			return names == null? 0 : names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is built on every call instead of reusing convertView: white text
			// sized from font_16 in pixels, and width_10 padding on the left, top and bottom with
			// none on the right.
			TextView text = new TextView(getActivity());
			text.setTextColor(Color.WHITE);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_16));
			text.setPadding(getResources().getDimensionPixelSize(R.dimen.width_10), getResources().getDimensionPixelSize(R.dimen.width_10), 0, getResources().getDimensionPixelSize(R.dimen.width_10));
			text.setText(names[position]);
			return text;
		}
	}
	
}
