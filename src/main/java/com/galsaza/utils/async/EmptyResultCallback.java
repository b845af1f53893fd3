/*
 * A ResultCallback whose success and failure handlers both do nothing.
 */
package com.galsaza.utils.async;

public class EmptyResultCallback extends HttpClient.ResultCallback {
    @Override
    public void onSuccess(Object out) {

    }

    @Override
    public void onFailure(Exception e) {

    }
}
