/*
 * Shows the failed-connection step of the speaker setup flow. updateViews formats a help message
 * around the looked-up "TRY AGAIN" and "ALTERNATE SETUP" labels, colours the first label and bolds
 * the second, then applySkin loads images and button backgrounds. Try Again pops three back-stack
 * entries to return to an earlier step. Both Alternate Setup and Help open the device settings
 * step. The bottom image depends on linkMode: value 1 and value 2 each load their own drawable,
 * and any other value leaves a transparent background.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.ResourceReader;
import com.zalsabex.SkinHelper;
import com.zalsabex.StateDrawableFactory;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragFabriqEasyLinkFailed extends FragEasyLinkBackBase {

   private View rootView = null;
   private TextView vtxt1, vtxt2, vtxt3;
   private ImageView vimg1, vimg2;
   private Button vbtn, vbtn1, vbtn2;
   private Resources resources = null;

   @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

   }

   @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      if (rootView == null) {
         rootView = inflater.inflate(R.layout.frag_fabriq_link_failed, null);
      }

      initView();
      bindEvents();
      updateViews();

      return rootView;
   }

   @Override public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

   }

   public void initView() {
      resources = WAApplication.instance.getResources();

      vimg1 = (ImageView) rootView.findViewById(R.id.vimg1);
      vimg2 = (ImageView) rootView.findViewById(R.id.vimg2);

      vbtn = (Button) rootView.findViewById(R.id.vbtn);
      vbtn1 = (Button) rootView.findViewById(R.id.vbtn1);
      vbtn2 = (Button) rootView.findViewById(R.id.vbtn2);

      vtxt1 = (TextView) rootView.findViewById(R.id.vtxt1);

      // vbtn2 is labelled twice; the second setText wins, so it shows "ALTERNATE SETUP", matching
      // the label bolded in the message.
      vbtn.setText(SkinHelper.lookupString("adddevice_Help").toUpperCase());
      vbtn2.setText(SkinHelper.lookupString("adddevice_Continue"));

      vbtn2.setText(SkinHelper.lookupString("ALTERNATE SETUP"));
      vbtn1.setText(SkinHelper.lookupString("adddevice_Try_Again").toUpperCase());

   }

   public void bindEvents() {
      vbtn1.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            if (getActivity() != null) {
               // Each call removes one back-stack entry, so three calls undo the last three steps
               // added to the flow.
               getActivity().getSupportFragmentManager().popBackStack();
               getActivity().getSupportFragmentManager().popBackStack();
               getActivity().getSupportFragmentManager().popBackStack();
            }
         }
      });

      vbtn2.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            ((LinkDeviceAddActivity) getActivity()).showStep(
                  LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
         }
      });

      // The Help button opens the same settings step as vbtn2.
      vbtn.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            ((LinkDeviceAddActivity) getActivity()).showStep(
                  LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
         }
      });
   }

   @Override public void onBack() {
      super.onBack();

   }

   public void updateViews() {
      // The two labels are looked up separately from the message so that the exact text placed
      // into %s can be found again for the spans below.
      String all = String.format(SkinHelper.lookupString("There seems to be a problem configuring your speaker to the Wi-Fi network. If you have given a wrong password, you can press %s , otherwise press %s to try a different approach."),SkinHelper.lookupString("TRY AGAIN"),SkinHelper.lookupString("ALTERNATE SETUP"));

      // colour "TRY AGAIN" and make "ALTERNATE SETUP" bold inside the message
      int color = config.ThemeColors.highlightTextColor;
      SpannableStringBuilder textSpannableBuilder = new SpannableStringBuilder(all) ;
      String fontString = SkinHelper.lookupString("TRY AGAIN");
      ForegroundColorSpan normalSpan = new ForegroundColorSpan(color);
      // indexOf finds the first occurrence; if the label is missing, startPosition is -1 and the
      // span is skipped. For example, the label at 60 with length 9 spans 60 to 69.
      int startPosition = all.indexOf(fontString);
      int endPosition = fontString.length()+startPosition;
      if(startPosition >=0 && endPosition >=0 ) {
         textSpannableBuilder.setSpan(normalSpan, startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      fontString =SkinHelper.lookupString("ALTERNATE SETUP");


      StyleSpan styleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
      // The same lookup is applied to the bold label. If "ALTERNATE SETUP" also appears earlier in
      // the message, the earlier occurrence gets the span.
      startPosition = all.indexOf(fontString);
      endPosition = fontString.length()+startPosition;
      if(startPosition >=0 && endPosition >=0 ) {




         textSpannableBuilder.setSpan(styleSpan, startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      vtxt1.setText(textSpannableBuilder);
      applySkin();
   }

   public void applySkin() {
      Drawable vimg1Draw = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addfail_fabriq_001");

      if (vimg1Draw != null) {
         vimg1.setImageDrawable(vimg1Draw);
      } else {
         vimg1.setBackgroundColor(resources.getColor(R.color.transparent));
      }

      vimg2.setVisibility(View.VISIBLE);
      Drawable bottom = null;
      // linkMode selects the bottom illustration; any value other than 1 or 2 leaves bottom null,
      // and the view gets a transparent background.
      if(linkMode == 1) {
         bottom = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005");
      }else if(linkMode == 2){
         bottom = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005_1");
      }

      if (bottom != null) {
         vimg2.setImageDrawable(bottom);
      } else {
         vimg2.setBackgroundColor(resources.getColor(R.color.transparent));
      }




      // Only the Try Again button gets the theme-tinted background; the same normal and pressed
      // colour scheme is used on the success screen's Continue button.
      Drawable bd = SkinHelper.mutateDrawable(resources.getDrawable( R.drawable.alexa_button8 ));
      ColorStateList bdColors = SkinHelper.createPressedColorList(config.ThemeColors.buttonNormalColor, config.ThemeColors.buttonPressedColor );
      if (bdColors != null) bd = SkinHelper.tintDrawableWithList(bd, bdColors );

      if( bd!=null && vbtn1!=null )
         vbtn1.setBackgroundDrawable(bd);



      // vbtn2 gets a state list built from the named default and highlighted drawables; if none is
      // built, it keeps its layout background.
      StateListDrawable btnBackgroundListDraw = StateDrawableFactory.getInstance(getActivity()).createStateListDrawable(getResources(), ResourceReader.getPackageName(),
            "deviceaddflow_addfail_fabriq_002_default", "deviceaddflow_addfail_fabriq_002_highlighted");

      if( btnBackgroundListDraw!=null && vbtn2!=null ){
         vbtn2.setBackgroundDrawable(btnBackgroundListDraw);
      }

   }
}
