/*
 * Runs the scan-and-pair flow by sending a controller command and then polling the speaker on a
 * main-looper handler. An accepted scan reads the found devices every POLL_MS and passes each list
 * to the view until its rounds end or a read fails. Pairing sends the connect command and reads
 * the pair state until it succeeds, fails or runs out. stopPairing raises the shared generation
 * counter and empties the handler queue, so pending rounds and late replies are dropped.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.callback.PairingView;
import com.galsaza.view.pagesdevconfig.bt_transmitter.controller.BTController;
import com.galsaza.view.pagesdevconfig.bt_transmitter.controller.BTHttpController;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;

/**
 * Scans for Bluetooth speakers (the result is read every POLL_MS for SCAN_POLLS rounds) and pairs
 * the speaker with one of them (the pairing state is read every POLL_MS for PAIR_POLLS rounds).
 * View calls run on the main thread.
 */
public class AvailableSpeakerPresenterImpl implements AvailableSpeakerPresenter {

    /**
     * At 2000 ms for 15 rounds, each poll chain runs about 30 seconds after its command is
     * accepted, plus request time.
     */
    private static final long POLL_MS = 2000;
    private static final int SCAN_POLLS = 15;
    private static final int PAIR_POLLS = 15;

    private final PairingView view;
    private final BTController controller = new BTHttpController();
    /**
     * Every view call goes through this handler, so replies reach the view on the main thread;
     * stopPairing empties its whole queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by each entry point and read again at every poll round.
     */
    private DeviceItem device;
    /** Raised by stopPairing; a running scan or pairing then stops at its next step. */
    private volatile int generation = 0;

    public AvailableSpeakerPresenterImpl(PairingView view) {
        this.view = view;
    }

    @Override
    public void prepareDiscovery(DeviceItem device, BTDeviceItem btDevice) {
        this.device = device;
        controller.clearDiscoveryResult(device, btDevice, null);
    }

    @Override
    public void startDiscovery(final DeviceItem device, final BTDeviceItem btDevice) {
        this.device = device;
        // The generation at start; each later step compares against it and stops once stopPairing
        // has raised the counter.
        final int run = generation;
        view.showSearching();
        controller.startDiscovery(device, btDevice, new BTResultAdapter() {
            @Override
            public void onStatus(BTCallbackStatus status) {
                pollDiscovery(run, SCAN_POLLS);
            }

            @Override
            public void onError(BTCallbackStatus status, Exception e) {
                handler.post(() -> {
                    view.hideSearching();
                    view.showRetryLayout();
                });
            }
        });
    }

    private void pollDiscovery(final int run, final int left) {
        handler.postDelayed(() -> {
            if (run != generation) {
                return;
            }
            controller.getDiscoveryResult(device, null, new BTResultAdapter() {
                @Override
                public void onDiscoveryResult(final BTDiscoveryResultItem result) {
                    handler.post(() -> {
                        // Checked again because stopPairing may run while the request is in
                        // flight.
                        if (run != generation) {
                            return;
                        }
                        // A null result keeps the previous list on screen but still counts as a
                        // round.
                        if (result != null) {
                            view.updateDeviceList(result.btDeviceItemList);
                        }
                        // left counts the reads still due, this one included: starting at 15,
                        // reads happen at about 2, 4, up to 30 seconds, and the fifteenth reply
                        // ends the search.
                        if (left > 1) {
                            pollDiscovery(run, left - 1);
                        } else {
                            view.hideSearching();
                            view.setSelectable(true);
                        }
                    });
                }

                @Override
                public void onError(BTCallbackStatus status, Exception e) {
                    handler.post(() -> {
                        view.hideSearching();
                        view.setSelectable(true);
                    });
                }
            });
        }, POLL_MS);
    }

    @Override
    public void startPairing(final DeviceItem device, final BTDeviceItem btDevice) {
        this.device = device;
        final int run = generation;
        view.setSelectable(false);
        view.showPairingOn();
        controller.connectA2dp(device, btDevice, new BTResultAdapter() {
            @Override
            public void onStatus(BTCallbackStatus status) {
                handler.post(() -> {
                    if (run == generation) {
                        view.showConnecting();
                    }
                });
                // Scheduled outside the post; the first round's own generation check drops it if
                // the run was stopped.
                pollPairing(run, PAIR_POLLS);
            }

            @Override
            public void onError(BTCallbackStatus status, Exception e) {
                handler.post(() -> {
                    if (run == generation) {
                        pairingFailed();
                    }
                });
            }
        });
    }

    private void pollPairing(final int run, final int left) {
        handler.postDelayed(() -> {
            if (run != generation) {
                return;
            }
            controller.getPairStatus(device, null, new BTResultAdapter() {
                @Override
                public void onPairStatus(final BTPairStatus pairStatus) {
                    handler.post(() -> {
                        if (run != generation) {
                            return;
                        }
                        // Only the value 1 counts as paired; null or any other value retries.
                        // Example: a 1 on the third read, about 6 seconds in, opens the device
                        // info page, while fifteen reads without it end in pairingFailed.
                        if (pairStatus != null && pairStatus.mPairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.toInt()) {
                            view.dismissProgress();
                            view.openDevicesInfo();
                        } else if (left > 1) {
                            pollPairing(run, left - 1);
                        } else {
                            pairingFailed();
                        }
                    });
                }

                @Override
                public void onError(BTCallbackStatus status, Exception e) {
                    handler.post(() -> {
                        if (run == generation) {
                            pairingFailed();
                        }
                    });
                }
            });
        }, POLL_MS);
    }

    /**
     * Shared end of a failed pairing, reached from a connect error, a poll error or exhausted
     * rounds; each caller checks the generation first.
     */
    private void pairingFailed() {
        view.dismissProgress();
        view.showPairingFailed("pairing failed");
        view.showRetryLayout();
    }

    @Override
    public void stopPairing(boolean clearResult) {
        // The counter covers replies already in flight, whose posts arrive after the queue is
        // emptied; removing the queued runnables stops delayed rounds before they send anything.
        generation++;
        handler.removeCallbacksAndMessages(null);
        if (clearResult && device != null) {
            controller.clearDiscoveryResult(device, null, null);
        }
    }
}
