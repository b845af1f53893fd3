/*
 * Callbacks a search screen implements to receive matching Channels, an empty-result Channels, or
 * an exception with a code.
 */
package com.zentalia.tuneIn.view.page.contract;

import com.zentalia.tuneIn.ResultCallback;
import com.zentalia.tuneIn.model.Channels;

public interface SearchView2 extends ResultCallback {

    void showResults(Channels programs);

    void showError(Exception e, int code);

    void showEmpty(Channels text);
}
