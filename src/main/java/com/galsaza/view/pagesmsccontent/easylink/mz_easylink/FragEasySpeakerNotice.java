/*
 * Shows a notice step telling the user to power on the speaker and use 2.4 GHz Wi-Fi. A Next
 * button moves the host activity to the password-input step. Navigation goes through
 * LinkDeviceAddActivity.showStep rather than fragment replacement, and Back shows the
 * device-search step. The shared bar's previous, next and title controls are all hidden, so the
 * in-layout button and goBack are the ways to leave.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasySpeakerNotice
  extends FragEasyLinkBackBase
{
  View rootView;
  TextView noticeText1;
  TextView noticeText2;
  TextView noticeText3;
  private ImageView speakerNoticeImage;
  private Button nextButton;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The view is inflated on the first call and the same instance is returned on later calls.
    if (rootView == null) {
        rootView = inflater.inflate(R.layout.frag_link_speaker_notice, null);
    }

    initViews();
    setListeners();
    initAdditional();
    setupNavButtons(rootView);

    return rootView;
  }

  public void initViews() {
    this.noticeText1 = ((TextView)this.rootView.findViewById(R.id.tv_notice_1));

    // The three notice views are optional in the layout, so each text is set only when the view
    // exists.
    if (this.noticeText1 != null) {
      this.noticeText1.setText(SkinHelper.lookupString("Confirm speaker is powered \"on\" and within range of your wifi router."));
    }

    this.noticeText2 = ((TextView)this.rootView.findViewById(R.id.tv_notice_2));

    if (this.noticeText2 != null) {
      this.noticeText2.setText(SkinHelper.lookupString("Also, your phone needs to be connected to 2.4G Wi-Fi, not 5G"));
    }

    this.noticeText3 = ((TextView)this.rootView.findViewById(R.id.tv_notice_3));

    if (this.noticeText3 != null) {
        this.noticeText3.setText(SkinHelper.lookupString("Refer to your user guide for more info"));
    }

    // Hides the step indicator at the bottom of the layout for this screen.
    this.rootView.findViewById(R.id.easy_link_step_btm).setVisibility(View.GONE);
    this.speakerNoticeImage = ((ImageView)this.rootView.findViewById(R.id.iv_speaker_notice));
    this.nextButton = ((Button)this.rootView.findViewById(R.id.btn_next));
    // nextButton has no null check, so the layout must contain btn_next.
    this.nextButton.setText(SkinHelper.lookupString("adddevice_Next"));

    // Set the base fragment's navigation buttons
    setPrevText(rootView, SkinHelper.lookupString("adddevice_BACK").toUpperCase());
    setNextText(rootView, SkinHelper.lookupString("adddevice_Next").toUpperCase());
    // The bar's back and next are both hidden here, even though their texts are set above.
    setPrevVisible(rootView, false);
    setTitleShown(rootView, false);
    setNextVisible(rootView, false);
  }

  public void setListeners() {
    this.nextButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        ((LinkDeviceAddActivity)FragEasySpeakerNotice.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
      }
    });
  }

  public void initAdditional() {
    initExtra();
  }

  // Returns to the device search step
  @Override
  public void goBack() {
    // Leaves by switching the activity's step, not by popping the fragment back stack.
    super.goBack();
    ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
  }

  @Override
  public void goNext() {
    super.goNext();
  }

  private void initExtra() {
  }
}
