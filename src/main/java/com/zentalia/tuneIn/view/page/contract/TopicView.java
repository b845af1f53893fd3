/*
 * Callbacks a topic screen implements to receive a BrowseResult or an exception with a step code.
 */
package com.zentalia.tuneIn.view.page.contract;

import com.zentalia.tuneIn.ResultCallback;
import com.zentalia.tuneIn.model.BrowseResult;

public interface TopicView extends ResultCallback {

    void showTopics(BrowseResult result);

    void showError(Exception e, int step);
}
