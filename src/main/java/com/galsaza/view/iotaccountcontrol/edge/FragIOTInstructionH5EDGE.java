/*
 * Shows a help page in a WebView inside the account login flow. onCreateView builds the view once.
 * initViews hides the back button and shows the more button, and initIcons gives that button a
 * close icon. The page loads on the first onResume only. Tapping the close button finishes the
 * hosting activity after a 500 ms delay.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class FragIOTInstructionH5EDGE extends FragIOTAccountLoginBase {
    private View rootView = null;
    private TextView titleText = null;
    private Button backButton = null;
    private Button moreButton = null;
    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is cached, so a recreated view returns the same WebView without inflating
        // it or loading the page again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_instruction_h5, null);
            initViews();
            initListeners();
            initIcons();
            bindNavigationButtons(rootView);
        }

        return rootView;
    }

    public void initViews(){
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        webView = (WebView) rootView.findViewById(R.id.webview_instruction);

        titleText.setText("");
        backButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);

        setTitle(rootView, SkinHelper.lookupString("Help").toUpperCase());
    }

    public void initListeners() {
    }

    @Override
    public void onMoreClicked() {
        super.onMoreClicked();

        // The activity is finished about 500 ms later on the main thread. getActivity() is read
        // and checked again at that time, in case the fragment was detached during the delay.
        if(getActivity() != null) {
            // close the page after a short delay
            Flowable.just(true)
                    .delay(500, TimeUnit.MILLISECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(b -> {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void initIcons() {
        Resources res = getResources();
        // The drawable combines a normal close icon tinted white with a pressed one tinted
        // color_BBBBBB. If it cannot be built, the button keeps its layout background.
        Drawable img = SkinHelper.getCombinedDrawable(WAApplication.instance,
            "icon_close_f", res.getColor(R.color.white),
            "icon_close_p", res.getColor(R.color.color_BBBBBB));
        if (img != null) {
            moreButton.setBackground(img);
        }
    }

    /**
     * The loaded flag is set on the first onResume, so returning to this fragment later does not
     * reload the help page.
     */
    boolean loaded = false;
    @Override
    public void onResume() {
        super.onResume();

        if(!loaded) {
            loaded = true;
            loadHelpPage();
        }
    }

    private void loadHelpPage() {
        // The loading indicator is timed to at most 10 seconds (10 * 1000 = 10000 ms).
        WAApplication.instance.showLoadingTimed(getActivity(), 10 * 1000L, null);
        // The page address comes from a skin string lookup, not from code.
        String url = SkinHelper.lookupString("http_iot_general_helpter_h5");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
