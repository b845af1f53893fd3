/*
 * Lets the user enter Pandora credentials and an optional proxy, then logs in through
 * PandoraManager. The form is prefilled from PandoraLoginSessions, either from the active session
 * or from stored login info. The login button checks the fields, shows a wait indicator with a 60
 * s timeout and calls login with loginCallback, which maps the returned code to a toast and, on
 * success, saves the credentials and posts navigation to FragTabPandoraContent. The back button
 * goes to the content page when a session is active and otherwise to FragTabPandoraLoginQuery, and
 * a toggle label shows or hides the proxy fields.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.action.pandora.PandoraManager;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class FragTabPandoraLogin extends FragTabPandoraBase {
   TextView titleView;
   PTRScrollView scrollView;
   EditText nameInput;
   EditText passwordInput;
   TextView proxyToggle;
   EditText agentInput;
   EditText portInput;
   LinearLayout proxyLayout;
   TextView countryHint;
   Button loginButton;

   Button backButton;
   Button moreButton;

   /**
    * Created once per fragment instance in onCreate, so it survives view recreation.
    */
   PandoraManager loginManager;
   TextView labelView = null;
   TextView registerLink = null;

   /**
    * Icons for the proxy toggle: down while the proxy fields are shown, right while they are
    * hidden.
    */
   final int iconDown = R.drawable.icon_pandora_down;
   final int iconRight = R.drawable.icon_pandora_right;
   
   /**
    * Created with the fragment; it holds the 60 s loading timeout and the post-login navigation.
    */
   Handler handler = new Handler();
   private Resources resources = null;

   private String userName = "";
   private String password = "";
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      loginManager = new PandoraManager();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // The view is kept across onCreateView calls; a reused view is detached from its old parent
      // first, because Android refuses to add a view that already has one. initView then runs
      // again and refills the fields from the session.
      if (cview == null) {
         cview = inflater.inflate(R.layout.frag_pandora_login, null);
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
      nameInput = (EditText) cview.findViewById(R.id.vpandora_name);
      passwordInput = (EditText) cview.findViewById(R.id.vpandora_pwd);

      labelView = (TextView) cview.findViewById(R.id.vpandora_label);
      proxyToggle = (TextView) cview.findViewById(R.id.vpandora_open);
      countryHint = (TextView)cview.findViewById(R.id.vpandora_country_hint_agent);
      registerLink = (TextView)cview.findViewById(R.id.vpandora_reg_account);
      agentInput = (EditText) cview.findViewById(R.id.vpandora_agent);
      portInput = (EditText) cview.findViewById(R.id.vpandora_port);
      proxyLayout = (LinearLayout) cview.findViewById(R.id.vpandora_agent_hide);
      
      loginButton = (Button) cview.findViewById(R.id.vpandora_login);
      titleView = (TextView) cview.findViewById(R.id.vtitle);
      backButton = (Button) cview.findViewById(R.id.vback);
      moreButton = (Button) cview.findViewById(R.id.vmore);
      moreButton.setVisibility(View.INVISIBLE);
      initPageView(cview);
      
      nameInput.setHint(SkinHelper.lookupString("pandora_Your_email"));
      passwordInput.setHint(SkinHelper.lookupString("pandora_Password"));
      proxyToggle.setText(SkinHelper.lookupString("pandora_Proxy"));
      
      agentInput.setHint(SkinHelper.lookupString("pandora_Proxy"));
      portInput .setHint(SkinHelper.lookupString("pandora_Port"));
      countryHint.setText(SkinHelper.lookupString("pandora_If_you_aren_t_in_the_US_or_New_Zealand__please_use_proxy_link"));
      labelView.setText(SkinHelper.lookupString("pandora_Please_login_with_your_Pandora_credentials"));
      registerLink.setText(SkinHelper.lookupString("pandora_Create_an_account_for_free__Register"));
      loginButton.setText(SkinHelper.lookupString("pandora_Login"));
      titleView.setText(SkinHelper.lookupString("Pandora").toUpperCase());
      
      
      // The port field accepts digits only, so the proxy string built at login is the agent text,
      // a colon and digits.
      portInput.setInputType(InputType.TYPE_CLASS_NUMBER);
      scrollView.setMode(PullToRefreshBase.Mode.BOTH);
      scrollView.setJustScrolling(true);
      // setFillViewport stretches the form to the scroller's height when it is shorter.
      scrollView.getRefreshableView().setFillViewport(true);

      // The toggle starts with the collapsed icon; its click handler keeps icon and visibility in
      // step from then on.
      setToggleIcon(iconRight);
      
      // With an active session the fields show its name and password, and getLoginProxyInfo
      // supplies the agent at index 0 and the port at index 1.
      if (PandoraLoginSessions.isLoginOK()) {
         passwordInput.setText(PandoraLoginSessions.Pwd);
         nameInput.setText(PandoraLoginSessions.Name);
         String[] nameIDArray = PandoraLoginSessions.getLoginProxyInfo();
         agentInput.setText(nameIDArray[0]);
         portInput.setText(nameIDArray[1]);
      } else {
         // Starts empty so the proxy fields stay untouched unless stored info holds a third entry.
         String[] strArr = new String[0];
         String[] strArr2 = PandoraLoginSessions.getLoginInfo();

         // Stored info is read as name, password and optionally a proxy URL: two entries fill only
         // the credentials, three or more also parse entry 2 into agent and port, and fewer than
         // two fill nothing.
         if (strArr2.length >= 2) {
            nameInput.setText(strArr2[0]);
            passwordInput.setText(strArr2[1]);
            if (strArr2.length > 2) {
               String proxyUrl = strArr2[2];
               strArr = PandoraLoginSessions.getLoginProxyInfo(proxyUrl);
            }
         }
         if (strArr != null && strArr.length >= 2) {
            agentInput.setText(strArr[0]);
            portInput.setText(strArr[1]);
         }

      }
      
      if(getActivity() != null)
         getActivity().getWindow().setSoftInputMode(242);
   }

   private void setToggleIcon(int resId) {
      // setCompoundDrawables draws the drawable within its own bounds, so they are set to its
      // minimum size first; without bounds the icon would not show.
      Drawable d = getResources().getDrawable(resId);
      d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
      proxyToggle.setCompoundDrawables(d, null, null, null);
   }

   @Override
   public void bindSlots() {
      backButton .setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The destination depends on the session at click time, not at view creation.
            if(PandoraLoginSessions.isLoginOK()){
               FragTabPandoraContent frag = new FragTabPandoraContent();
               if (frag != null && getActivity() != null) {
                  FragmentNavigator.navigateTo(getActivity(), R.id.vfrag, frag, false);
               }
             }else{
               FragTabPandoraLoginQuery frag = new FragTabPandoraLoginQuery();
               if (frag != null && getActivity() != null) {
                  FragmentNavigator.navigateTo(getActivity(), R.id.vfrag, frag, false);
               }
             }
         }
      });
      loginButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            String userName =  nameInput.getText().toString();
            String password =  passwordInput.getText().toString();
            String agent =  agentInput.getText().toString();
            String port =  portInput.getText().toString();
            
            // A blank name or password shows a toast and stops before any request; the name is
            // checked first, so with both blank only the email message appears.
            if(StringUtils.isBlank(userName))
            {
               String message = SkinHelper.lookupString("pandora_Please_enter_your_Pandora_email_address");
               WAApplication.instance.showToast(getActivity(), true,message);
               return;
            }
            
            if(StringUtils.isBlank(password))
            {
               String message = SkinHelper.lookupString("pandora_Please_enter_your_Pandora_password");
               WAApplication.instance.showToast(getActivity(), true,message);
               return;
            }
            
            // Agent and port are joined even when one is empty: "h" and "8080" give "h:8080", ""
            // and "8080" give ":8080", and both empty give ":", which is cleared to mean no proxy.
            String proxy = agent+":"+port;
            if(proxy.trim().equals(":")){
               proxy = "";
            }
            
            // Both values are trimmed here, so a login starts only when each has a non-space
            // character.
            if (userName.trim().length() != 0 && password.trim().length() != 0) {
               WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("content_Please_wait"));
               // Hides the indicator after 60 s if no callback has removed this runnable first.
               handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     WAApplication.instance.showLoading(getActivity(), false, null);
                  }
               }, 60000L);
               loginManager.login(userName, password,proxy,loginCallback);
               // The entered credentials are kept in the fragment's fields after the request is
               // sent.
               FragTabPandoraLogin.this.userName = userName;
               FragTabPandoraLogin.this.password = password;
            }
         }
      });

      proxyToggle.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Any state other than VISIBLE counts as collapsed, so the first tap on an INVISIBLE
            // or GONE layout expands it.
            int vis = proxyLayout.getVisibility();
            if (vis == View.VISIBLE) {
               proxyLayout.setVisibility(View.GONE);
               setToggleIcon(iconRight);
            } else {
               proxyLayout.setVisibility(View.VISIBLE);
               setToggleIcon(iconDown);
            }
            cview.postInvalidate();
         }
      });
   }

   @Override
   public void initUtils() {
      applyTextColors();
   }

   private void applyTextColors() {
      nameInput.setTextColor(ThemeColors.textColor);
      passwordInput.setTextColor(ThemeColors.textColor);
      agentInput.setTextColor(ThemeColors.textColor);
      portInput.setTextColor(ThemeColors.textColor);
      labelView.setTextColor(ThemeColors.textColor);
      proxyToggle.setTextColor(ThemeColors.textColor);
      countryHint.setTextColor(ThemeColors.textColor);
      registerLink.setTextColor(ThemeColors.textColor);
   }

   PandoraManager.LoginCallback loginCallback = new PandoraManager.LoginCallback() {
      @Override
      public void onSuccess(Object v) {
         WAApplication.instance.showLoading(getActivity(), false, null);
         handler.removeCallbacksAndMessages(null);
         // The result is cast to SourceItemPandora, and MarkSearch carries a status code from 1 to
         // 6 that picks a string key; any other code leaves the key empty and no toast is shown.
         SourceItemPandora result = (SourceItemPandora) v;
         String errorCode = result.MarkSearch.trim();
         String errorKey = "";
         if (errorCode.equals("1")) {
            errorKey = "pandora_Login_successful";
         } else if (errorCode.equals("2")) {
            errorKey = "pandora_Login_failed";
         } else if (errorCode.equals("3")) {
            errorKey = "pandora_Wrong_email_address_or_password";
         } else if (errorCode.equals("4")) {
            errorKey = "pandora_Internal_error";
         } else if (errorCode.equals("5")) {
            errorKey = "pandora_Pandora_is_not_available_in_your_country__Set_up_a_control_proxy_";
         } else if (errorCode.equals("6")) {
            errorKey = "pandora_Invalid_Pandora_login";
         }

         if (!StringUtils.isBlank(errorKey)) {
            if (result.isLoginOK()) {
               WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString(errorKey));
            } else {
               WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString(errorKey));
            }
         }
         // Only a successful result saves a session, and it stores the username, password and
         // proxy reported back in the result rather than the typed values.
         if (result.isLoginOK()) {
            PandoraLoginSessions.saveLoginInfo(result.Login_username, result.Login_password, result.Http_proxy);
            // Pending work, including the 60 s timeout, is cleared before navigation is posted, so
            // the post is not removed with it.
            if (handler != null)
               handler.removeCallbacksAndMessages(null);

            handler.post(new Runnable() {
               @Override
               public void run() {
                  FragTabPandoraContent frag = new FragTabPandoraContent();
                  if (frag != null && getActivity() != null) {
                     FragmentNavigator.navigateTo(getActivity(), R.id.vfrag, frag, false);
                  }
               }
            });
         }
      }

      @Override
      public void onFailure(Throwable error) {
         // Failure hides the indicator and toasts the generic failure string; no session data is
         // saved.
         WAApplication.instance.showLoading(getActivity(), false, null);
         if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("pandora_Fail"));
         }
      }
   };
   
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
