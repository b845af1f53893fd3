/*
 * Shows a notice asking the user to log in to Pandora, with a header button that opens
 * FragTabPandoraLogin in the vfrag container. The view is inflated once and reused, and initView,
 * bindSlots and initUtils run in that order on each creation.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.pandora.PandoraManager;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.Observable;

public class FragTabPandoraLoginQuery extends FragTabPandoraBase {
   PTRScrollView scrollView;
   TextView titleView;
   Button backButton;
   Button loginButton;

   PandoraManager loginManager;
   TextView labelView = null;


   private Resources resources = null;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      loginManager = new PandoraManager();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // A reused view is removed from its previous parent, since Android refuses to add a view
      // that already has a parent.
      if (cview == null) {
         cview = inflater.inflate(R.layout.frag_pandora_login_query, null);
      } else {
         if (cview.getParent() != null) {
            ViewGroup vg = (ViewGroup) cview.getParent();
            vg.removeView(cview);
         }
      }
      initView();
      bindSlots();
      initUtils();

      return cview;
   }

   @Override
   public void initView() {
      resources = WAApplication.instance.getResources();
      scrollView = (PTRScrollView) cview.findViewById(R.id.vscroller);
      labelView = (TextView) cview.findViewById(R.id.vpandora_label);
      titleView = (TextView) cview.findViewById(R.id.vtitle);
      backButton = (Button) cview.findViewById(R.id.vback);
      // The header's vmore button serves as the login button, restyled with white text, padding
      // and no background.
      loginButton = (Button) cview.findViewById(R.id.vmore);
      loginButton.setText(SkinHelper.lookupString("pandora_Login"));
      loginButton.setTextColor(getResources().getColor(R.color.white));
      loginButton.setPadding(10, 10, 10, 10);
      loginButton.setVisibility(View.VISIBLE);
      
      initPageView(cview);
      loginButton.setBackgroundDrawable(null);
      labelView.setText(SkinHelper.lookupString("pandora_Please_login_to_access_Pandora"));
      
      titleView.setText(SkinHelper.lookupString("Pandora").toUpperCase());
      scrollView.setMode(PullToRefreshBase.Mode.BOTH);
      scrollView.setJustScrolling(true);
      scrollView.getRefreshableView().setFillViewport(true);
   }

   @Override
   public void bindSlots() {
      // Back uses the base class's handling, while login replaces this page with the login form.
      bindSlotsForBackView(backButton);
      loginButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            FragTabPandoraLogin frag = new FragTabPandoraLogin();
            if (frag != null && getActivity() != null) {
               FragmentNavigator.navigateTo(getActivity(), R.id.vfrag, frag, false);
            }
         }
      });
   }

   @Override
   public void initUtils() {
      applyColors();
   }


   /**
    * Colors come from ThemeColors, and the label text and scroller background pick them up each
    * time onCreateView runs.
    */
   private void applyColors() {
      labelView.setTextColor(ThemeColors.textColor);
      scrollView.setBackgroundColor(ThemeColors.backgroundColor);
   }
   
   @Override
   public void updateThemeWisound()
   {
   }
   
   @Override
   public void update(Observable observable, Object data) {
      super.update(observable, data);
      if (data instanceof SkinInstaller.SkinMessage) {
         updateThemeWisound();
      }
   }
}
