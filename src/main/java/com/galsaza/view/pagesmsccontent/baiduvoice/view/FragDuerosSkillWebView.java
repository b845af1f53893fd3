/*
 * Hosts a WebView that loads a skills-store URL looked up from skin strings and shows a loading
 * overlay while pages load. It also sets the static RUDY_ViewPagerCompat.bScrollLeftRight flag
 * from the current page and the fragment's visibility. onCreateView inflates the layout, then runs
 * initView, bindSlots and initUtils in that order. onResume triggers the store load once and
 * installs the back-key listener. SkillWebViewClient stores each finished URL in currentUrl and
 * uses the shared loadStarted and reloadPending flags to decide when to show or hide the overlay.
 * finishPage and updateScrollLock are package-visible so SkillWebViewKeyListener can call them.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;
import config.ThemeColors;

public class FragDuerosSkillWebView extends FragDuerosBase
{
    TextView titleView;
    Button backButton;
    Button closeButton;
    WebView webView;

	private RelativeLayout loadingLayout = null;
	private ImageView loadingImage = null;
	private TextView loadingText = null;

    WebSettings webSettings = null;

	private boolean visible = false;

    /**
     * Holds the last URL reported by onPageFinished. It starts empty, so updateScrollLock sets the
     * flag to true until a page has finished.
     */
    private String currentUrl = "";

	/**
	 * Holds whether the store page still needs its first load; onResume clears it after that load.
	 */
	private boolean needsLoad = true;
	
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // rootView must be assigned before initView, because initView looks up every child view
        // from it.
        rootView = inflater.inflate(R.layout.frag_dueros_skills, container, false);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    	// The flag is cleared even when loadSkillsStoreUrl returns early for a missing dataInfo or
    	// deviceItem, so later resumes never retry the load.
    	if (needsLoad) {
    		loadSkillsStoreUrl();
    		needsLoad = false;
    	}
    	// Runs on every resume, so the WebView regains focus and keeps receiving back-key events
    	// after the fragment returns.
    	initKeyListener();
    }

    private void initKeyListener()
    {
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.requestFocus(); // 如果有多个WebView，调用在需要响应键盘的WebView上调用requestFocus
        webView.setOnKeyListener(SkillWebViewKeyListener.create(this));
    }

    /**
     * Returns without loading when dataInfo or its deviceItem is null. loadStarted is set before
     * loadUrl, so the onPageStarted for this load marks reloadPending instead of starting the
     * overlay, and the matching onPageFinished then hides the overlay.
     */
    private synchronized void loadSkillsStoreUrl() {
    	if (dataInfo == null || dataInfo.deviceItem == null) {
    		return;
    	}
    	loadStarted = true;
    	String url = SkinHelper.lookupString("dueros_skills_store_url");
		AppLog.logger.log("DUEROS_TAG", "Dueros skills url:  " +  url);
    	webView.loadUrl(url);
		setLoadingVisible(true);
    }

    /**
     * Set by any page start that follows a started load and cleared by shouldOverrideUrlLoading.
     * onPageFinished hides the overlay only while this is true.
     */
    public boolean reloadPending = false;
    public boolean loadStarted = false;

    @Override
    public void initView()
    {
        webView = (WebView) rootView.findViewById(R.id.id_webView);
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout);
		loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
		loadingText = (TextView) rootView.findViewById(R.id.txt_loading);
        this.titleView = (TextView) rootView.findViewById(R.id.vtitle);
        this.backButton = (Button) rootView.findViewById(R.id.vback);
        this.closeButton = (Button) rootView.findViewById(R.id.vclose);

		loadingText.setText(SkinHelper.lookupString("adddevice_Please_wait"));
		// The cast requires the loading image's background to be an AnimationDrawable;
		// setOneShot(false) makes the animation loop until the overlay is hidden.
		AnimationDrawable anim = (AnimationDrawable) loadingImage
				.getBackground();
		anim.setOneShot(false);
		anim.start();

		// Both flags are reset whenever the view is rebuilt, so overlay handling starts fresh with
		// the new WebView.
		reloadPending = false;
		loadStarted = false;
        initPageView(rootView);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 启用Javascript
		webSettings.setDomStorageEnabled(true);  // support localStorage

        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new SkillWebViewClient());
        updateTitleBar();
    }

    public void updateTitleBar()
    {
        Resources r = WAApplication.instance.getResources();
        Drawable backIndicator = r.getDrawable(R.drawable.select_icon_close);
        backIndicator = SkinHelper.mutateDrawable(backIndicator);
        ColorStateList backIndicatorColorList = SkinHelper.createPressedColorList(
                ThemeColors.normalColor,
                ThemeColors.pressedColor);
        // The tint is applied only when both the drawable and the color list are non-null.
        // Otherwise the button keeps the background from its layout.
        if (backIndicatorColorList != null && backIndicator != null) {
            backIndicator = SkinHelper.tintDrawableWithList(backIndicator, backIndicatorColorList);
            backButton.setBackground(backIndicator);
        }
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        if (titleView != null) {
            FontManager.setTextWithStyle(titleView, SkinHelper.lookupString("dueros_skills_store"), 0);
        }
    }

    @Override
    public void bindSlots()
    {
        backButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons lead to finishPage. The close button is still wired even though
            // updateTitleBar hides it.
            if (v == backButton) {
            	finishPage();
            } else if (v == closeButton) {
            	finishPage();
            }
        }
    };

    /**
     * Sets the scroll flag to true first, then leaves according to dataInfo.fromAddr. A value of 0
     * shows the left page, but only when the host is a MusicContentPagersActivity. Any other value
     * finishes the activity. Nothing happens while the fragment is detached.
     */
    final void finishPage()
    {
    	updateScrollLock(true);
    	FragmentActivity activity = getActivity();
    	if (activity != null) {
            if (dataInfo.fromAddr == 0) {
                if (activity instanceof MusicContentPagersActivity) {
                	((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                }
            } else if (dataInfo.fromAddr == 1) {
                activity.finish();
            } else {
                activity.finish();
            }
    	}
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        updateScrollLock(true);
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
    	super.setUserVisibleHint(isVisibleToUser);
    	// When the fragment is hidden, the lock is passed as true and the flag becomes true. When
    	// it is shown, the outcome depends on currentUrl.
    	updateScrollLock(!isVisibleToUser);
    }
    
    /**
     * Passing true sets bScrollLeftRight to true. The flag becomes false only when locked is false
     * and currentUrl is non-blank, contains the skills-store URL and contains "#/?_k=". For
     * example, on a visible page finished at the store URL followed by "#/?_k=abc", the flag is
     * false; after navigating to a URL without that marker, it is true again.
     */
    final void updateScrollLock(boolean locked) 
    {
    	String url = SkinHelper.lookupString("dueros_skills_store_url");
        if (locked
        		|| StringUtils.isBlank(currentUrl)
        		|| !currentUrl.contains(url)
        		|| !currentUrl.contains("#/?_k=")) {
            RUDY_ViewPagerCompat.bScrollLeftRight = true;
    	} else {
    		RUDY_ViewPagerCompat.bScrollLeftRight = false;
    	}
    }

	private void setLoadingVisible(boolean b) {
		loadingLayout.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	final class SkillWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A page start with no load in progress shows the overlay and marks a load as begun.
            // Any later start only records reloadPending.
            if (!loadStarted) {
            	loadStarted = true;
    			setLoadingVisible(true);
            } else {
            	reloadPending = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	// If no second page start occurred after a load began, the overlay stays visible after
        	// the finish.
        	if (reloadPending) {
        		setLoadingVisible(false);
        	}

            // currentUrl is updated before the lock is recomputed, so the decision is based on the
            // page that just finished.
            currentUrl = url;
            updateScrollLock(!getUserVisibleHint());
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Leaves the certificate decision to the user. Continue calls handler.proceed and
            // Cancel calls handler.cancel.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            builder.setMessage(SkinHelper.lookupString("Need_to_verify_certificate_information"));
            builder.setPositiveButton(SkinHelper.lookupString("Continue"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(SkinHelper.lookupString("content_Cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.create().show();
        }

        @Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			AppLog.logger.log("DUEROS_TAG", "Dueros onReceivedError:");
			// Hides the overlay on a load error so the spinner does not stay on screen over a
			// failed page.
			setLoadingVisible(false);
		}

		/**
		 * Loads every link inside this same WebView and returns true to mark the navigation as
		 * handled. It also clears reloadPending.
		 */
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // loading web urls directly
            view.loadUrl(url);
            reloadPending = false;
            return true;
        }
    }
}
