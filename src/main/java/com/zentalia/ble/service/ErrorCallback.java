/*
 * Base callback that reports a failure as a numeric code plus text details.
 */
package com.zentalia.ble.service;

public interface ErrorCallback {

    void onError(int errorCode, String details);
}
