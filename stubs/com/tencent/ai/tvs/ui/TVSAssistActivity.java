// Stand-in for the Tencent TVS login SDK (not served): the page that shows the user-centre web
// pages. The user centre is a web service that is not reachable here, so the page closes at once.
package com.tencent.ai.tvs.ui;

import android.app.Activity;
import android.os.Bundle;

public class TVSAssistActivity extends Activity {
    /** Told of user-centre state changes; set by LoginProxy. */
    public static UserCenterStateListener mStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
