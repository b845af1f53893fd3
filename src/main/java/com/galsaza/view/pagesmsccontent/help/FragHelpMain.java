/*
 * Shows a help page with a themed header, a back button and a one-row list whose row opens a
 * contact web page through a view intent. onCreateView inflates the layout only while cview is
 * unset, then runs initView, bindSlots and initUtils in that order, so each runs once per inflated
 * view. initView fills the items list and hands it to a new HelpMainAdapter. bindSlots then
 * attaches the row-click handler to that adapter, so it needs initView to have run first.
 * initUtils applies theme colours and the back icon to the inflated view.
 */
package com.galsaza.view.pagesmsccontent.help;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import java.util.ArrayList;
import java.util.List;

public class FragHelpMain extends FragTabBackBase {
	TextView titleView;
	Button backButton, moreButton;
	ListView listView;
	HelpMainAdapter adapter;
	Resources resources = WAApplication.instance.getResources();
	List<HelpMainItem> items = new ArrayList<HelpMainItem>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing cview also keeps the list from gaining a second copy of its row, since loadItems
		// appends on each call.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_help_main, null);

			initView();
			bindSlots();
			initUtils();
		}

		return cview;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initView() {
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		listView = (ListView) cview.findViewById(R.id.vlist);
		
		titleView.setText(SkinHelper.lookupString("setting_Help"));
		moreButton.setVisibility(View.GONE);
		
		loadItems();
		
		adapter = new HelpMainAdapter(getActivity());
		adapter.setItems(items);
		listView.setAdapter(adapter);
	}
	
	private void loadItems() {
		if(items == null) {
			items = new ArrayList<HelpMainItem>();
		}
		
		HelpMainItem item = new HelpMainItem();
		String web = SkinHelper.lookupString("title_dev_add");
		// The localized template gets the looked-up title as its %s argument, and the formatted
		// text becomes the row's label.
		web = String.format(SkinHelper.getLocalizedString(WAApplication.instance, 0, "Fabriq_Website"), web);
		item.name = web;
		items.add(item);
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		adapter.setOnItemClickListener(new HelpMainAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				// Only row 0 has an action, and it is the single row loadItems adds.
				if(position == 0) {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);   
	                Uri content_url = Uri.parse("https://www.vendor.example/contact-us");   
	                intent.setData(content_url);   
	                startActivity(intent);
				}
			}
		});
	}

	@Override
	public void initUtils() {
		super.initUtils();
		applyTheme();
	}

	private void applyTheme() {
		View vheader = cview.findViewById(R.id.vheader);
		vheader.setBackgroundColor(config.ThemeColors.helpHeaderColor);

		cview.setBackgroundColor(config.ThemeColors.helpPageBackground);

		// The back background combines an idle and a pressed image, each tinted with its own theme
		// colour; when no drawable comes back, the layout's own background stays.
		Drawable backIdle = SkinHelper.getCombinedDrawable(WAApplication.instance, "global_back_default_an", config.ThemeColors.helpBackIconColor,
				"global_back_highlighted_an", config.ThemeColors.helpBackIconPressedColor);
		if (backIdle != null) {
			backButton.setBackground(backIdle);
		}
	}
}
