/*
 * Base class for the Spotify pages in this flow. It holds the shared DataInfo, which comes from
 * setDataInfo or from the "data_info" fragment argument. It also keeps a fromEzlink flag that
 * decides how going back ends. Once the view exists, it applies the skin and sets up the
 * navigation buttons.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

public class FragSpotifyBase extends FragEasyLinkBackBase {
     protected DataInfo dataInfo = null;
     protected boolean enabled = false;

     /**
      * Read only through isFromEzlink2 in goBack, where it decides between popping one back-stack
      * entry and closing the whole activity.
      */
     private boolean fromEzlink = false;

     public void setFromEzlink(boolean fromEzlink)
     {
          this.fromEzlink = fromEzlink;
     }

     public boolean isFromEzlink2()
     {
          return this.fromEzlink;
     }

     public void setDataInfo(DataInfo dataInfo) {
          this.dataInfo = dataInfo;
     }
     
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle args = getArguments();
        // When the arguments carry "data_info", that value replaces any DataInfo passed to
        // setDataInfo before onCreate. Without that key, the setter's value stays.
        if (args != null && args.containsKey("data_info")) {
             this.dataInfo = (DataInfo) args.getSerializable("data_info");
        }
        
    }
     
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        applySkin(view);

        setupNavButtons(view);
     }
     
     @Override
     public void goBack() {
          super.goBack();

          Log.d("FRAGSSS","isFromEzlink()="+isFromEzlink2());
          // Requires the fragment to still be attached, because getActivity() is dereferenced.
          // When true, only the top fragment is popped and the activity stays open; when false,
          // the activity finishes.
          if(isFromEzlink2())
               getActivity().getSupportFragmentManager().popBackStack();
          else
               getActivity().finish();
     }
}
