// Stand-in for the DuerOS permission library (not served): hears the outcome of a permission request.
package com.duer.permission;

import java.util.List;

public interface PermissionListener {
    void onSucceed(int requestCode, List<String> grantedPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
