/*
 * Shows one screen of the device-adding flow hosted by LinkDeviceAddActivity: a background
 * picture, a skinned title with two text lines, two tappable images and four small images.
 * onCreateView inflates the layout once, then on every call runs initViews, setListeners and
 * setupContent in that order, because the later two use the view fields and Resources that
 * initViews assigns. Each tappable image asks the host activity to show another step. The
 * background bitmap goes through the application's bitmap cache under a fixed key that the Step4
 * screen removes when it is destroyed.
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

public class FragFabriqEasyLinkStartedStep2 extends FragEasyLinkBackBase {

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
    private TextView detailText = null;
    private Resources resources = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only the first call inflates; later calls reuse the same views and rebind text,
        // listeners and images on them. Passing a null parent means the container's layout
        // parameters are not applied to the root.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_fabriq_link_started2, null);
        initViews();
        setListeners();
        setupContent();

        return rootView;
    }

    public void initViews()
    {
        // Needed before loadImages, which reads this field for the transparent fallback colour.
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
        detailText = (TextView) rootView.findViewById(R.id.vtxt3);

        titleText.setText(SkinHelper.lookupString("AMAZON ALEXA"));
        // String.format fills the description's %s with the skinned value of title_dev_add.
        descriptionText.setText(String.format(SkinHelper.lookupString("Amazon Alexa voice control is built into every %s speaker."), SkinHelper.lookupString("title_dev_add")));
        detailText.setText(SkinHelper.lookupString("Use it to control your music, access news and weather updates, and more."));

        // Set explicitly here; Step3 leaves this view's visibility to its layout.
        imageView6.setVisibility(View.VISIBLE);
    }

    public void setListeners()
    {
        // The cast means this fragment must be hosted by LinkDeviceAddActivity, and any other host
        // throws ClassCastException on tap. vimg2 leads to LINK_ALEXA_1 and vimg3 to LINK_ALEXA_3.
        linkButton1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                ((LinkDeviceAddActivity)getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_1, true);
            }
        });

        linkButton3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                ((LinkDeviceAddActivity)getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_3, true);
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
        if (rootView != null)
        {
            // The cache is checked first; on a miss the drawable resource of the same name is
            // decoded and cached, so returning to this screen reuses the bitmap until Step4's
            // onDestroy removes it.
            Bitmap backgroundBmp = WAApplication.instance.getBitmap("sourcemanage_alexa_006");
            if (backgroundBmp == null) {
                backgroundBmp = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceHelper.getDrawableId("sourcemanage_alexa_006"));
                WAApplication.instance.cacheBitmap("sourcemanage_alexa_006", backgroundBmp);
            }
            BitmapUtils.scaleImageView(backgroundImage, backgroundBmp, 0.5f);
            // If decoding returns null, the view gets a transparent background instead of an
            // image.
            if (backgroundBmp != null) backgroundImage.setImageBitmap(backgroundBmp);
            else backgroundImage.setBackgroundColor(resources.getColor(R.color.transparent));

            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button11);
            if (drawable != null)
            {
                // Bounds are set to the drawable's minimum size before it becomes the view
                // background.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                linkButton1.setBackgroundDrawable(drawable);
            }

            drawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button10);
            if (drawable != null)
            {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                linkButton3.setBackgroundDrawable(drawable);
            }

            // Of the four small images only imageView5 gets alexa_002 and the rest get
            // alexa_003_default; Step3 and Step4 move that one image to imageView6 and imageView7.
            // A skin that lacks a drawable leaves a transparent background.
            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
            if (drawable  != null) imageView4.setBackgroundDrawable(drawable);
            else imageView4.setBackgroundColor(resources.getColor(R.color.transparent));

            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_002");
            if (drawable != null) imageView5.setBackgroundDrawable(drawable);
            else imageView5.setBackgroundColor(resources.getColor(R.color.transparent));

            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
            if (drawable != null) imageView6.setBackgroundDrawable(drawable);
            else imageView6.setBackgroundColor(resources.getColor(R.color.transparent));

            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
            if (drawable != null) imageView7.setBackgroundDrawable(drawable);
            else imageView7.setBackgroundColor(resources.getColor(R.color.transparent));
        }
    }
}
