/*
 * Hosts a web page in a WebView from which the user either sets up or skips voice-assistant
 * pairing for a device. onCreateView inflates and initializes the view only once, so profileInfo
 * must be set before then: initView builds the page address from it and loads it, and without a
 * profile nothing is loaded. A loading overlay follows page progress, and a failed request shows
 * the header again after initView has hidden it. The page calls back through JavascriptBridge,
 * registered under the name AlexaSplashScreen. Skip routes by flow and host activity, while setup
 * checks the profile fields and then opens FragAmazonAlexaLogin.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure.FragSpotifyReadyInfo;

public class FragAlexaSplash extends FragAmazonBase {
    /** The Alexa splash page's address; a setting (system property "alexa.splash.page.url"). */
    public static String splashPageUrl = System.getProperty("alexa.splash.page.url", "https://alexa-voice-service-setup.amazon.com/splash-screen?");



    View headerView;
    Button nextButton;
    Button prevButton;

    /**
     * Device context passed on to whichever page follows; navigateSetup also takes the target
     * container from its frameId.
     */
    DataInfo dataInfo = null;
    /**
     * Chooses the skip route: true follows the device-linking steps, false returns to the content
     * pager or closes the activity.
     */
    private boolean linkFlowEnabled = false;

    private RelativeLayout loadingLayout = null;
    private ImageView loadingImage = null;
    private TextView loadingText = null;

    /**
     * Source of the splash address and of the credentials checked in navigateSetup; it is read
     * when the view is first built and again when the page asks for setup.
     */
    private AlexaProfileInfo profileInfo;

    public void setDataInfo(DataInfo data) {
        dataInfo = data;
    }

    public void setLinkFlowEnabled(boolean linkFlowEnabled) {
        this.linkFlowEnabled = linkFlowEnabled;
    }

    public boolean isLinkFlowEnabled() {
        return linkFlowEnabled;
    }

    public void setProfileInfo(AlexaProfileInfo profileInfo) {
        this.profileInfo = profileInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is kept across view recreations, so setup runs once per fragment instance, and a
        // later change to profileInfo does not reload the page.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_amazon_login, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.id_header);
        // Hidden while the page is shown; onReceivedError makes it visible again.
        headerView.setVisibility(View.GONE);

        loadingLayout = (RelativeLayout) cview.findViewById(R.id.vlayout);
        loadingImage = (ImageView) cview.findViewById(R.id.iv_loading);
        loadingText = (TextView) cview.findViewById(R.id.txt_loading);
        prevButton = (Button) cview.findViewById(R.id.veasy_link_prev);
        nextButton = (Button) cview.findViewById(R.id.veasy_link_next);
        // Next stays invisible but keeps its layout space; moving on happens through the bridge
        // callbacks instead.
        if (nextButton != null) {
            nextButton.setVisibility(View.INVISIBLE);
        }

        loadingText.setText(SkinHelper.lookupString("content_Please_wait"));

        // The cast requires the layout to give the loading image an AnimationDrawable background;
        // setOneShot(false) repeats it for as long as loading takes.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();

        WebView webView = (WebView) cview.findViewById(R.id.id_webView);
        webView.setWebViewClient(new WebViewClient());
        // JavaScript must be on for the page to reach the bridge object, which
        // addJavascriptInterface exposes to it as window.AlexaSplashScreen.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavascriptBridge(getActivity()), "AlexaSplashScreen");
        {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The overlay shows for any progress below 100 and hides at 100, so each new
                    // navigation inside the WebView brings it back.
                    if (newProgress == 100) {
                        loadingLayout.setVisibility(View.GONE);
                    } else {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });

            // Replaces the plain client set above; this overload is called for failed subresources
            // as well as the main page, and either case shows the header.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    headerView.setVisibility(View.VISIBLE);
                }
            });

            // With no profile the page is never loaded and the WebView stays blank.
            if(profileInfo !=null) {
                String url = buildSplashUrl(profileInfo);
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void bindSlots() {
        if (prevButton != null) {
            prevButton.setOnClickListener(new View.OnClickListener() {
                // Back leaves the flow by finishing LinkDeviceAddActivity or by switching the
                // pager to its left page; under any other host the click does nothing.
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        if (getActivity() instanceof LinkDeviceAddActivity) {
                            getActivity().finish();
                        } else if (getActivity() instanceof MusicContentPagersActivity) {
                            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void initUtils() {
        initPlaceholder();
    }

    private void initPlaceholder() {

    }

    /**
     * Appends query parameters to splashPageUrl, whose default already ends in '?'. For example,
     * client_id "c1", name "p1" and dsn "d1" give "...?client_id=c1&scope_data=..." with p1 placed
     * as productID and d1 as deviceSerialNumber, and each key and value wrapped in the prefix
     * string.
     */
    private String buildSplashUrl(AlexaProfileInfo data) {
        String url = splashPageUrl;
        url += "client_id=" + data.client_id;

        String prefix = "%22";
        url += "&scope_data=%7B" + prefix + "alexa:all" + prefix + ":%7B" + prefix + "productID" + prefix + "%3A" + prefix + data.name + prefix + "," + prefix + "productInstanceAttributes" + prefix + "%3A%7B" + prefix + "deviceSerialNumber" + prefix + "%3A" + prefix + data.dsn + prefix + "%7D%7D%7D";

        return url;
    }

    public class JavascriptBridge {
        Context context;

        JavascriptBridge(Context context) {
            this.context = context;
        }

        /**
         * The data argument is ignored in both callbacks; only the call itself selects the route.
         */
        @JavascriptInterface
        public void skipAlexa(String data) {
            navigateSkip();
        }

        @JavascriptInterface
        public void setUpAlexa(String data) {
            navigateSetup();
        }

        /**
         * In the link flow inside LinkDeviceAddActivity, an online app continues to
         * FragSpotifyReadyInfo and an offline one to FragDirectSwitchNetwork_Android_O; a link
         * flow under another host does nothing. Outside the link flow the pager shows its left
         * page, or else the activity finishes.
         */
        private void navigateSkip() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isLinkFlowEnabled()) {
                        if (getActivity() instanceof LinkDeviceAddActivity) {
                            if (WAApplication.instance.isOnline) {
                                FragSpotifyReadyInfo fragSpotifyReadyInfo = new FragSpotifyReadyInfo();
                                fragSpotifyReadyInfo.setDataInfo(dataInfo);
                                fragSpotifyReadyInfo.setFromEzlink(isLinkFlowEnabled());
                                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragSpotifyReadyInfo, true);
                            } else {
                                FragDirectSwitchNetwork_Android_O fragAmazeOption = new FragDirectSwitchNetwork_Android_O();
                                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragAmazeOption, false);
                            }
                        }
                    } else {
                        if (getActivity() instanceof MusicContentPagersActivity) {
                            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            });
        }

        private void navigateSetup() {
            // Snapshot of profileInfo so that the posted runnable uses the same value checked
            // here. A null profile does nothing; a null or empty name, client_id, client_secert or
            // url shows a retry toast and stays on the page.
            final AlexaProfileInfo data = profileInfo;
            if(data !=null){
                if (TextUtils.isEmpty(data.name) ||
                        TextUtils.isEmpty(data.client_id) ||
                        TextUtils.isEmpty(data.client_secert) ||
                        TextUtils.isEmpty(data.url)) {
                    Toast.makeText(getActivity(), SkinHelper.lookupString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The login page receives the profile, the device data and the link-flow
                        // flag, and is shown in dataInfo.frameId.
                        FragAmazonAlexaLogin fragAlexaLogin = new FragAmazonAlexaLogin();
                        fragAlexaLogin.setProfileInfo(data);
                        fragAlexaLogin.setDeviceData(dataInfo);
                        fragAlexaLogin.setEasyLinkMode(isLinkFlowEnabled());
                        FragmentNavigator.showFragment(getActivity(), dataInfo.frameId, fragAlexaLogin, true);
                    }
                });
            }
        }
    }
}
