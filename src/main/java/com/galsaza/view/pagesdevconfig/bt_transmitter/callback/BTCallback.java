/*
 * Callbacks a Bluetooth presenter uses to push device lists, errors, loading and popup states back
 * to its view.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.callback;

public interface BTCallback {
    public void updateDevices(Object dataList);
    public void showErrorMessage(String errorType);
    public void requestRefresh();
    public void showPairing();
    public void showStartingConnection();
    public void showDisconnecting();
    public void hideLoading();
    public void showPopupLayout();
}
