/*
 * Applies a color resource, a drawable resource, or both as a view's background.
 */
package com.galsaza.action.background;

import android.view.View;

public class ViewBackgrounds {
    public ViewBackgrounds() {
    }

    public static void setBackground(View view, int backgroundColorResourceId, int backgroundResourceId) {
        if(view != null) {
            // Ids of zero or below count as absent. When both ids are given, the color is set
            // first and then replaced by the drawable resource.
            if(backgroundColorResourceId > 0 || backgroundResourceId > 0) {
                if(backgroundColorResourceId > 0) {
                    int backgroundSdk = view.getResources().getColor(backgroundColorResourceId);
                    view.setBackgroundColor(backgroundSdk);
                }

                if(backgroundResourceId > 0) {
                    view.setBackgroundResource(backgroundResourceId);
                }

            }
        }
    }
}
