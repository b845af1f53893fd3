package com.galsaza.view.pagesdevconfig.bt_transmitter.callback;

/**
 * View-side hooks that the pairing presenter calls to drive the available-speakers screen;
 * updateDeviceList takes an untyped list that implementers cast.
 */
public interface PairingView {
    void showLoading();

    void showProgress(boolean show);

    void hideLoading();

    void showSearching();

    void hideSearching();

    /**
     * AvailableSpeakerPresenterImpl passes BTDiscoveryResultItem.btDeviceItemList here, which is a
     * List<BTDeviceItem>.
     */
    void updateDeviceList(Object result);

    void showPairingFailed(String reason);

    void showConnecting();

    void showPairingOn();

    void dismissProgress();

    void showRetryLayout();

    void setSelectable(boolean selectable);

    void openDevicesInfo();
}
