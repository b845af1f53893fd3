// Stand-in for the Tencent TVS login SDK (not served): the SDK's resource ids, which this
// build maps to the app's own animations.
package sdk.resources;

import sdk.res.R;

public final class IotAccountService {

    private IotAccountService() {
    }

    public static final class IotServiceAccessor {
        public static final int slide_right_in = R.anim.push_right_in;
        public static final int slide_left_out = R.anim.push_left_out;

        private IotServiceAccessor() {
        }
    }
}
