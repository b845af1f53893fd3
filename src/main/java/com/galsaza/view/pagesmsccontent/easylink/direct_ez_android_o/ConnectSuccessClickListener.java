/*
 * Click listener tied to a FragDirectConnectSuccess that forwards each click and the clicked view
 * to FragDirectConnectSuccess.access$3600. The private constructor leaves of as the factory.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.view.View;

final class ConnectSuccessClickListener implements View.OnClickListener {
    private final FragDirectConnectSuccess owner;

    private ConnectSuccessClickListener(FragDirectConnectSuccess owner) {
        this.owner = owner;
    }

    public static View.OnClickListener of(FragDirectConnectSuccess owner) {
        return new ConnectSuccessClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        FragDirectConnectSuccess.access$3600(owner, v);
    }
}
