/*
 * Second click listener for a FragDirectConnectSuccess. It routes clicks to
 * FragDirectConnectSuccess.access$3700 rather than access$3600, passing the owner and the clicked
 * view, and is created through of.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.view.View;

final class ConnectSuccessSecondClickListener implements View.OnClickListener {
    private final FragDirectConnectSuccess owner;

    private ConnectSuccessSecondClickListener(FragDirectConnectSuccess owner) {
        this.owner = owner;
    }

    public static View.OnClickListener of(FragDirectConnectSuccess owner) {
        return new ConnectSuccessSecondClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        FragDirectConnectSuccess.access$3700(owner, v);
    }
}
