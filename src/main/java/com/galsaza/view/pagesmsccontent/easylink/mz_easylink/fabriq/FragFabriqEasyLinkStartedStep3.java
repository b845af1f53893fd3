/*
 * Builds the screen after Step2 in the same flow and in the same way: onCreateView inflates
 * frag_fabriq_link_started3 once, then initViews binds the views and sets skinned text,
 * setListeners wires two tappable images, and setupContent loads the images. These stages run in
 * that order because each later stage uses fields that the first one sets. Tapping vimg2 asks the
 * host to show LINK_ALEXA_2, and tapping vimg3 asks for LINK_ALEXA_4. The background is shared
 * through the application bitmap cache under its own key.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.ResourceHelper;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragFabriqEasyLinkStartedStep3 extends FragEasyLinkBackBase {

    /**
     * Held across onCreateView calls so the layout is inflated only once per fragment instance;
     * setup still reruns on every call against those same views.
     */
    private View rootView = null;

    private ImageView backgroundImage = null;
    private ImageView linkButton1 = null;
    private ImageView linkButton3 = null;
    private ImageView imageView4 = null;
    private ImageView imageView5 = null;
    private ImageView imageView6 = null;
    private ImageView imageView7 = null;
    private TextView titleText = null;
    private TextView descriptionText = null;
    private Resources resources = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_fabriq_link_started3, null);
        initViews();
        setListeners();
        setupContent();

        return rootView;
    }

    public void initViews()
    {
        // Stored for loadImages, which needs it for the transparent fallback colour.
        resources = WAApplication.instance.getResources();
        backgroundImage = (ImageView) rootView.findViewById(R.id.vimg1);
        linkButton1 = (ImageView) rootView.findViewById(R.id.vimg2);
        linkButton3 = (ImageView) rootView.findViewById(R.id.vimg3);
        imageView4 = (ImageView) rootView.findViewById(R.id.vimg4);
        imageView5 = (ImageView) rootView.findViewById(R.id.vimg5);
        imageView6 = (ImageView) rootView.findViewById(R.id.vimg6);
        imageView7 = (ImageView) rootView.findViewById(R.id.vimg7);
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        descriptionText = (TextView) rootView.findViewById(R.id.vtxt2);

        // Unlike Step2, this screen has no third text view, and imageView6's visibility is left to
        // the layout.
        titleText.setText(SkinHelper.lookupString("MULTIROOM CONNECTIVITY"));
        // String.format puts the skinned value of title_dev_add into the %s of the looked-up
        // sentence.
        descriptionText.setText(String.format(SkinHelper.lookupString("Pair multiple %s speakers together for synchronized playback throughout your home."), SkinHelper.lookupString("title_dev_add")));
    }

    public void setListeners()
    {
        // Both handlers cast getActivity() to LinkDeviceAddActivity, so the host must be that
        // activity.
        linkButton1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                ((LinkDeviceAddActivity)getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_2, true);
            }
        });

        linkButton3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                ((LinkDeviceAddActivity)getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_4, true);
            }
        });
    }

    public void setupContent()
    {
        loadImages();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void loadImages()
    {
        // Nothing is loaded if the root view was never inflated.
        if (rootView != null)
        {
            // Looks up the cache under alexa_007; on a miss the same-named drawable resource is
            // decoded and stored, so the decode happens once until Step4's onDestroy evicts it.
            Bitmap backgroundBmp = WAApplication.instance.getBitmap("sourcemanage_alexa_007");
            if (backgroundBmp == null) {
                backgroundBmp = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceHelper.getDrawableId("sourcemanage_alexa_007"));
                WAApplication.instance.cacheBitmap("sourcemanage_alexa_007", backgroundBmp);
            }
            BitmapUtils.scaleImageView(backgroundImage, backgroundBmp, 0.5f);
            // When decoding returns null, the view shows a transparent background rather than an
            // image.
            if (backgroundBmp != null) backgroundImage.setImageBitmap(backgroundBmp);
            else backgroundImage.setBackgroundColor(resources.getColor(R.color.transparent));


            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button11);
            if (drawable != null)
            {
                // Bounds are set to the drawable's minimum size before it becomes the background
                // of the tappable image.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                linkButton1.setBackgroundDrawable(drawable);
            }

            drawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button10);
            if (drawable != null)
            {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                linkButton3.setBackgroundDrawable(drawable);
            }

            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
            if (drawable  != null) imageView4.setBackgroundDrawable(drawable);
            else imageView4.setBackgroundColor(resources.getColor(R.color.transparent));

            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
            if (drawable  != null) imageView5.setBackgroundDrawable(drawable);
            else imageView5.setBackgroundColor(resources.getColor(R.color.transparent));

            // Here imageView6 alone gets alexa_002, while imageView4, 5 and 7 get
            // alexa_003_default, so the odd image sits one place later than in Step2. Missing skin
            // drawables fall back to transparent.
            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_002");
            if (drawable != null) imageView6.setBackgroundDrawable(drawable);
            else imageView6.setBackgroundColor(resources.getColor(R.color.transparent));

            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
            if (drawable != null) imageView7.setBackgroundDrawable(drawable);
            else imageView7.setBackgroundColor(resources.getColor(R.color.transparent));
        }
    }
}
