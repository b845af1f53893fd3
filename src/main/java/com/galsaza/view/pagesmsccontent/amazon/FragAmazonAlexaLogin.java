package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galsaza.model.amazon.AlexaLoginResult;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;

/**
 * Fragment that opens the Alexa sign-in page in an embedded WebView, builds the authorization URL
 * from the supplied profile, catches the redirect that carries the authorization code and then
 * hands the result to the next page.
 */
public class FragAmazonAlexaLogin extends FragAmazonBase
{
    /** The sign-in page's address; a setting (system property "alexa.signin.url"). */
    public static String signInUrl = System.getProperty("alexa.signin.url", "https://www.amazon.com/ap/oa?client_id=%s");


    /**
     * Inflated once and kept, so onCreateView reuses the same view tree when the fragment's view
     * is created again.
     */
    public View rootView = null;

    public Resources resources = null;
    public View header;
    private RelativeLayout loadingLayout = null;
    private ImageView loadingIcon = null;
    private TextView loadingText = null;
    private WebView webView = null;
    WebSettings webSettings = null;

    // 授权结果
    AlexaLoginResult authResult = null;

    /**
     * Must be set before the fragment resumes; startAuthorization does nothing while this or its
     * deviceItem is null, and its frameId picks the container for the next page.
     */
    DataInfo deviceData = null;

    /**
     * When true, the next page is shown by casting the host activity to LinkDeviceAddActivity, so
     * the fragment must then be hosted by that activity.
     */
    private boolean easyLinkMode = false;
    private boolean frameMode = false;

    public void setDeviceData(DataInfo deviceData)
    {
        this.deviceData = deviceData;
    }

    public void setEasyLinkMode(boolean easyLinkMode)
    {
        this.easyLinkMode = easyLinkMode;
    }

    public boolean isEasyLinkMode()
    {
        return easyLinkMode;
    }

    public void setFrameMode(boolean frameMode)
    {
        this.frameMode = frameMode;
    }

    public boolean isFrameMode()
    {
        return frameMode;
    }

    /**
     * Supplies client_id, name, dsn and url for the sign-in address; if it is still null when
     * authorization starts, the failure page is shown instead of loading anything.
     */
    AlexaProfileInfo profileInfo = null;

    public void setProfileInfo(AlexaProfileInfo profileInfo)
    {
        this.profileInfo = profileInfo;
    }

    /**
     * Only message 1 does work: startAuthorization posts it, and the handler either shows the
     * failure page or builds and loads the sign-in URL; message 2 is ignored.
     */
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (msg.what == 1)
            {
                // With no profile there is nothing to build a URL from, so the loading dialog is
                // dismissed and the next page gets null token and profile data.
                if (profileInfo == null)
                {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    FragAmazonAlexaLoginFailed fragment = new FragAmazonAlexaLoginFailed();
                    fragment.setDataInfo(deviceData);
                    fragment.setTokenInfo((AlexaLoginResult) null);
                    fragment.setProfileInfo((AlexaProfileInfo) null);
                    fragment.setFromLinkFlow(isEasyLinkMode());

                    if (isEasyLinkMode())
                    {
                        ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragment, true);
                    }
                    else
                    {
                        if (isFrameMode())
                        {
                            FragmentNavigator.showFragment(getActivity(), deviceData.frameId, fragment, false);
                        } else
                        {
                            FragmentNavigator.showFragment(getActivity(), deviceData.frameId, fragment, false);
                        }
                    }
                }
                else
                {
                    // The %s in signInUrl is replaced by client_id, and the query parts below are
                    // appended to it in a fixed order.
                    String url = String.format(signInUrl, profileInfo.client_id);

                    StringBuffer sbScope = new StringBuffer();
                    sbScope.append("&scope=alexa%3Aall");
                    String scope = sbScope.toString();

                    StringBuffer sbScopeData = new StringBuffer();
                    sbScopeData.append("&scope_data=%7B%22alexa%3Aall%22%3A%7B%22productID%22%3A%22");
                    String productId = "";
                    // Opens the percent-encoded JSON of scope_data and puts the raw profile name
                    // right after the productID key, e.g. a name "P" ends this part with
                    // ...productID%22P.
                    productId = sbScopeData.append(productId).append(profileInfo.name).toString();

                    StringBuffer sbInstanceAttribute = new StringBuffer();
                    sbInstanceAttribute.append("%22,%22productInstanceAttributes%22%3A%7B%22deviceSerialNumber%22%3A%22");
                    String instanceAttribute = "";
                    instanceAttribute = sbInstanceAttribute.toString();
                    // The device serial number is appended without encoding, so for dsn "D" this
                    // part ends with deviceSerialNumber%22D.
                    instanceAttribute = instanceAttribute + profileInfo.dsn;

                    StringBuffer sbInstance = new StringBuffer();
                    sbInstance.append("%22%7D%7D%7D");
                    String instanceSerial = "";
                    // Appending the empty string changes nothing; this part only closes the quote
                    // and the three nested JSON objects opened above.
                    instanceSerial = sbInstance.append(instanceSerial).toString();

                    StringBuffer sb = new StringBuffer();
                    sb.append("&response_type=code&redirect_uri=");

                    String redirectUrl = sb.toString();
                    try
                    {
                        // The stored redirect address is percent-decoded before use, e.g. "a%2Fb"
                        // becomes "a/b"; if UTF-8 is rejected the redirect_uri value stays empty
                        // but the URL is still loaded.
                        redirectUrl = redirectUrl + URLDecoder.decode(profileInfo.url, "UTF-8");
                    } catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }

                    // The pieces are joined in this order: sign-in address, scope, productID,
                    // serial number, closing braces, then response_type=code and redirect_uri.
                    String finalUrl = url + scope + productId + instanceAttribute + instanceSerial + redirectUrl;

                    AppLog.log("AMAZON-ALEXA", "FragAmazonAlexaLogin url:  " + finalUrl);
                    webView.loadUrl(finalUrl);
                }
            }
            else if(msg.what == 2)
            {
            }
        }
    };

    /**
     * refresh...
     */
    TextView refreshText;

    /**
     * 返回...
     */
    Button prevButton;

    /**
     * 下一步完成
     */
    Button nextButton;

    TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflating with a null parent means the layout's root layout parameters are not applied
        // from the container.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_amazon_login, null);
        }

        // The views are looked up and configured on every call, even when rootView was reused,
        // which also resets the page-loading flags.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    /**
     * Lets onResume start authorization only once per fragment instance; after that, only the
     * refresh text starts it again.
     */
    private boolean firstResume = true;
    /**
     * Set on onPageStarted when a page starts after loading was already shown; onPageFinished
     * hides the loading overlay only when this is true.
     */
    public boolean pageChanged = false;
    /**
     * Tracks whether the loading overlay has been shown for the current attempt;
     * startAuthorization sets it before loading, so the first page start marks pageChanged.
     */
    public boolean loadingShown = false;

    @Override
    public void onResume()
    {
        super.onResume();

        if (firstResume)
        {
            startAuthorization();
            firstResume = false;
        }
    }

    @Override
    public void initView()
    {
        this.resources = WAApplication.instance.getResources();

        header = rootView.findViewById(R.id.id_header);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout);
        loadingIcon = (ImageView) rootView.findViewById(R.id.iv_loading);
        loadingText = (TextView) rootView.findViewById(R.id.txt_loading);
        prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);

        // The loading icon's background must be an AnimationDrawable for this cast; it is looped
        // continuously while the overlay is visible.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();


        // Alexa
        webView = (WebView) rootView.findViewById(R.id.id_webView);
        webSettings = webView.getSettings();

        // 支持Javascript
        webSettings.setJavaScriptEnabled(true);
        // JavaScript and DOM storage are both switched on for the sign-in pages shown in the
        // WebView.
        webSettings.setDomStorageEnabled(true);

        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);

        // 缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        // The client set here is what detects the redirect with the authorization code or the
        // access-denied error.
        webView.setWebViewClient(new AlexaWebViewClient());

        pageChanged = false;
        loadingShown = false;

        FontManager.setTextWithStyle(prevButton, "", Typeface.NORMAL);

        nextButton = (Button) rootView.findViewById(R.id.veasy_link_next);
        // The next button may be missing from the layout; when present it is hidden because this
        // page has no next step.
        if (nextButton != null)
        {
            nextButton.setVisibility(View.INVISIBLE);
        }

        loadingText.setText(SkinHelper.lookupString("content_Please_wait"));

        // 界面标题
        title = (TextView)rootView.findViewById(R.id.vtxt_title);
        if (title != null)
        {
            FontManager.setTextWithStyle(title,
                    SkinHelper.lookupString("alexa_Amazon_Login").toUpperCase(), Typeface.NORMAL);
        }

        initPageView(rootView);
    }

    @Override
    public void bindSlots()
    {
        // Back pops the navigator's back stack rather than stepping back within the WebView
        // history.
        prevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentNavigator.popBack(getActivity());
            }
        });

        // Shown only after a load error, so tapping it retries the whole authorization from the
        // handler.
        refreshText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startAuthorization();
            }
        });
    }

    /**
     * Shows the loading overlay and defers the URL building to the handler via message 1, so the
     * work runs when the handler processes its queue rather than inside this call.
     */
    private synchronized void startAuthorization()
    {
        // Without device data there is no frame to navigate in, so the call quietly returns with
        // no overlay and nothing loaded.
        if (deviceData == null)
        {
            return;
        }

        if (deviceData.deviceItem == null)
        {
            return;
        }

        // Marks loading as already shown so the first onPageStarted sets pageChanged and the first
        // onPageFinished can hide the overlay.
        loadingShown = true;
        setLoadingVisible(true);

        Message msg = new Message();
        msg.what = 1;
        messageHandler.sendMessage(msg);
    }

    /**
     * Called from the WebView client once a redirect holds a code parameter; the result carries
     * only the code, and profile and device data are passed along unchanged.
     */
    private void handleAuthCode(String code)
    {
        AppLog.log("AMAZON-ALEXA", "FragAmazonAlexaLogin setCode code received");
        authResult = new AlexaLoginResult();
        authResult.authCode = code;

        FragAmazonAlexaLoginFailed fragment = new FragAmazonAlexaLoginFailed();
        fragment.setDataInfo(deviceData);
        fragment.setTokenInfo(authResult);
        fragment.setProfileInfo(profileInfo);
        fragment.setFromLinkFlow(isEasyLinkMode());

        // Same navigation choice as the no-profile case in the handler: the link activity replaces
        // its fragment, otherwise the page is shown in deviceData.frameId.
        if (isEasyLinkMode())
        {
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
        }
        else
        {
            if (isFrameMode())
            {
                FragmentNavigator.showFragment(getActivity(), deviceData.frameId, fragment, false);
            } else
            {
                FragmentNavigator.showFragment(getActivity(), deviceData.frameId, fragment, false);
            }
        }
    }

    private void goBack2()
    {
        FragmentNavigator.popBack(getActivity());
    }

    /**
     * Watches the login pages and picks the authorization code out of the redirect.
     */
    final class AlexaWebViewClient extends WebViewClient
    {
        /**
         * Matched as a plain substring of the redirect URL, so only a denial that is not the first
         * query parameter is detected.
         */
        String errorParam = "&error=access_denied";
        String codeParam = "code";
        String scopeParam = "scope";
        boolean finished = false;
        

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            AppLog.log("AMAZON-ALEXA", "onPageStarted");

            // Any new page start hides the retry text left visible by an earlier error.
            refreshText.setVisibility(View.GONE);

            super.onPageStarted(view, url, favicon);

            // If loading was not yet shown for this attempt, the first page start shows it; later
            // starts only mark that a page change happened.
            if (!loadingShown)
            {
                loadingShown = true;
                setLoadingVisible(true);
            }
            else
            {
                pageChanged = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            AppLog.log("AMAZON-ALEXA", "onPageFinished");

            if (pageChanged)
            {
                setLoadingVisible(false);
            }

            AppLog.log("AMAZON-ALEXA", "onPageFinished   " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);

            AppLog.log("AMAZON-ALEXA", "onReceivedError：" + errorCode + ", description: " + description +
            ", failingUrl : " + failingUrl);

            // On an error the overlay is hidden and the retry text is shown, so the user can
            // restart authorization.
            setLoadingVisible(false);
            refreshText.setVisibility(View.VISIBLE);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // the query may carry the authorization code, so it is left out of the log
            int queryStart = url.indexOf('?');
            String loggedUrl = queryStart >= 0 ? url.substring(0, queryStart) : url;
            AppLog.log("AMAZON-ALEXA", "shouldOverrideUrlLoading: " + loggedUrl);

            // A cheap substring check first: both "code=" and "&scope=" must appear, e.g.
            // "...?code=abc&scope=alexa%3Aall" passes.
            if (url.contains(codeParam + "=") && url.contains("&" + scopeParam + "="))
            {
                Uri uri = Uri.parse(url);
                Set<String> keys = uri.getQueryParameterNames();
                // The exact parameter name is then checked, so a URL matching only through a
                // longer name such as "encode=" is not taken as a code and falls through to the
                // default handling.
                for(String key : keys)
                {
                    if(key.equals(codeParam))
                    {
                        String code = uri.getQueryParameter(codeParam);
                        handleAuthCode(code);
                        return true;
                    }
                }

                // A match without a real code parameter leaves loading to the default WebView
                // behaviour.
                return super.shouldOverrideUrlLoading(view, url);
            }
            else if (url.contains(errorParam))
            {
                // On access denied the page is popped off the back stack and the URL is not
                // loaded.
                goBack2();
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Hiding uses GONE, so the overlay takes no layout space while hidden.
     */
    private void setLoadingVisible(boolean visible)
    {
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initUtils()
    {
        this.applyTheme();
    }

    /**
     * Header and title are checked for null because the layout may lack them, while rootView is
     * always set once onCreateView has run.
     */
    private void applyTheme()
    {
        if (header != null)
        {
            header.setBackgroundColor(ThemeColors.headerBackground);
        }

        if (title != null)
        {
            title.setTextColor(ThemeColors.headerText);
        }

        rootView.setBackgroundColor(ThemeColors.pageBackground);

        // The back icon is tinted with a colour list built from the header text colour and the
        // pressed tint, then placed on the left of the back button.
        Drawable prevDrawable = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
        ColorStateList csl = SkinHelper.createPressedColorList(ThemeColors.headerText, ThemeColors.pressedTint);
        prevDrawable = SkinHelper.tintDrawableWithList(prevDrawable, csl);
        if (prevButton != null)
        {
            prevButton.setCompoundDrawablesWithIntrinsicBounds(prevDrawable, null, null, null);
        }
    }
}
