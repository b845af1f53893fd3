/*
 * Delivers a programs request's result: Programs, or an exception and a code.
 */
package com.zentalia.tuneIn.callback;

import com.zentalia.tuneIn.model.Programs;

public interface ProgramsCallback {
    void onSuccess(Programs programs);
    void onError(Exception e,int code);
}
