/*
 * Delivers an account request's result: an Account, or an exception and a code.
 */
package com.zentalia.tuneIn.callback;

import com.zentalia.tuneIn.model.Account;

public interface AccountCallback {
    void onSuccess(Account account);
    void onError(Exception e,int code);
}
