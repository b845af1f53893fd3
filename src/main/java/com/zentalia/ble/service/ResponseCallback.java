/*
 * Error callback that also receives a response as two strings.
 */
package com.zentalia.ble.service;

public interface ResponseCallback extends ErrorCallback {

    void onResponse(String err, String detail);

}
