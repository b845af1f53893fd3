/*
 * Shows help as a web page inside a WebView, with a looping loading animation and text covering it
 * until the page is nearly loaded. onCreateView inflates once and then runs initView, bindSlots
 * and initUtils; only initView does any work. initView hides the header, starts the animation,
 * configures the WebView and loads the address built by buildHelpUrl. getHelpLanguage picks the
 * language path segment from the app's current locale, and it is static so other code can call it
 * without an instance.
 */
package com.galsaza.view.pagesmsccontent.help;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonBase;

import java.util.Locale;

public class FragHelpPure extends FragAmazonBase {
	
	DataInfo info = null;
	private RelativeLayout progressLayout = null;
	private ImageView loadingIcon = null;
	private TextView loadingText = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_pure_help, null);

			initView();
			bindSlots();
			initUtils();
		}

		return cview;
	}

	@Override
	public void initView() {
		
		cview.findViewById(R.id.id_header).setVisibility(View.GONE);

		progressLayout = (RelativeLayout) cview.findViewById(R.id.vlayout);
		loadingIcon = (ImageView) cview.findViewById(R.id.iv_loading);
		loadingText = (TextView) cview.findViewById(R.id.txt_loading);
		
		loadingText.setText(SkinHelper.lookupString("content_Please_wait"));
		
		// The cast needs the loading icon's background to be an AnimationDrawable;
		// setOneShot(false) makes it loop until the overlay is hidden.
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getBackground();
		animationDrawable.setOneShot(false);
		animationDrawable.start();
		
		
		WebView webView = (WebView) cview.findViewById(R.id.id_webView);
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to another app.
		webView.setWebViewClient(new WebViewClient());
		// 启动JavaScript支持的方式是
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 开启 DOM storage API 功能
		webSettings.setDomStorageEnabled(true);
		webView.requestFocus();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// For example, 94 leaves the overlay shown and 95 hides it; a later value below
				// 95, as when a new page starts, shows it again.
				if (newProgress >= 95) {// 隐藏界面
					progressLayout.setVisibility(View.GONE);
				} else {
					progressLayout.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		String url = buildHelpUrl();
		webView.loadUrl(url);
	}

	@Override
	public void bindSlots() {
		
	}

	@Override
	public void initUtils() {
		applyUtils();
	}
	
	private void applyUtils() {
		
	}
	
	private String buildHelpUrl() {
		String url = "https://help.vendor.example/app/help/android/%s/index.html";
		String language = getHelpLanguage();
		// The language code fills the single %s, so the address varies only in that path segment.
		url = String.format(url, language);
		return url;
	}
	
	public static String getHelpLanguage() {
		String language = "en-gb";
		Locale locale = WAApplication.instance.getResources().getConfiguration().locale;
		
		String lang = locale.getLanguage();
		Log.d(FragHelpPure.class.getSimpleName(), "getCurrentLanguage: language " + lang);

		// The listed English and Chinese locales must match in full, country included, and all of
		// them give en-gb; any other locale is judged by its language code alone.
		if(Locale.ENGLISH.equals(locale)) {
			language = "en-gb";
		} else if(Locale.UK.equals(locale)) {
			language = "en-gb";
		} else if(Locale.US.equals(locale)) {
			language = "en-gb";
		} else if(Locale.SIMPLIFIED_CHINESE.equals(locale)) {
			language = "en-gb";
		} else if(Locale.TRADITIONAL_CHINESE.equals(locale)) {
			language = "en-gb";
		} else {
			// For example, fr_FR matches none of the listed locales, has language fr and gives fr,
			// while ja_JP falls through to en-gb.
			if(TextUtils.equals("fr", lang)) {
				language = "fr";
			} else if(TextUtils.equals("de", lang)) {
				language = "de";
			} else if(TextUtils.equals("es", lang)) {
				language = "es";
			} else if(TextUtils.equals("it", lang)) {
				language = "it";
			} else {
				language = "en-gb";
			}
		}
		
		return language;
	}
}
