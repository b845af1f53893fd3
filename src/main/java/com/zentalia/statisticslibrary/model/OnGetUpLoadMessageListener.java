/*
 * Result of getUpMessage; onSuccess always receives a non-null api and data.
 */
package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.UpLoadMessage;

public interface OnGetUpLoadMessageListener {

    void onSuccess(UpLoadMessage upLoadMessage);

    void onFaile(Exception e);
}
