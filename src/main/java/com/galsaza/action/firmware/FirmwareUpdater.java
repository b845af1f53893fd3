/*
 * upgrade sends the request built by DeviceCommands.buildGroupStatusCommand and, once it succeeds,
 * hands control to a new Poller that runs two polling loops one after the other. Each poll sleeps
 * one second, asks the speaker for a number and then either reports and stops, or reports and
 * issues the next poll from inside its callback, so a Poller has at most one request in flight.
 * The state loop stops on 20, 22 or 31 and switches to the percentage loop on 40; the percentage
 * loop stops at 100 or more, or at -100. A failure counter shared by both loops, reset by every
 * parsed answer, ends either loop after four failures in a row.
 */
package com.galsaza.action.firmware;

import com.galsaza.action.command.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpResponse;

/**
 * Firmware upgrade of a speaker whose firmware has no download-status command: starts the
 * upgrade, follows the speaker's upgrade state until the download is verified, then follows the
 * write (burn) percentage until 100.
 */
public class FirmwareUpdater {

    /** Progress of an upgrade; onPercent gives 100 when done and -100 when it failed. */
    public interface UpdateCallback {
        void onStart();

        void onStartFailed();

        void onAbortUpgrade();

        void onPollStart();

        void onPercent(int percent);

        void onPercentFailed();

        /** State 10: checking for a new version. */
        void onPending();

        /** State 20: no new version. */
        void onWaiting();

        /** State 22: the download failed. */
        void onStalled();

        /** State 25: downloading. */
        void onDownloading();

        /** State 31: writing failed; the speaker restarts. */
        void onWriting();

        /** State 32: download complete. */
        void onRebooting();

        /** State 40: the download is verified; writing starts. */
        void onVerifying();
    }

    /**
     * Failures 1 to 3 in a row retry and the 4th ends the loop; any parsed answer sets the count
     * back to 0.
     */
    private static final int MAX_FAILURES = 4;

    public static void upgrade(final DeviceItem device, final UpdateCallback callback) {
        callback.onStart();
        HttpClient.getClient(device).get(DeviceCommands.buildGroupStatusCommand(device), new EmptyResultCallback() {
            @Override
            public void onSuccess(Object data) {
                AppLogger.log("FIRMWARE-UPDATE", "upgrade start onSuccess");
                // A fresh Poller per upgrade, so the failure counts of two upgrades never mix.
                new Poller(device, callback).nextState();
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.log("FIRMWARE-UPDATE", "upgrade start onFailure " + e.getMessage());
                callback.onStartFailed();
            }
        });
    }

    private static class Poller {
        private final DeviceItem device;
        private final UpdateCallback callback;
        /**
         * Shared by both loops and not reset when switching to percentage polling, but the state
         * 40 answer that switches has just set it to 0.
         */
        private int failureCount = 0;

        Poller(DeviceItem device, UpdateCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        /**
         * Runs before every poll, including the ones started inside HTTP callbacks, so it holds
         * whichever thread delivers them for one second; an interrupt is swallowed and the poll
         * goes ahead.
         */
        private static void pause() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
        }

        void nextState() {
            pause();
            HttpClient.getClient(device).get(HttpClient.getCommandUrl(device) + "getMvRemoteUpdateStatus", new EmptyResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    HttpResponse resp = (HttpResponse) data;
                    int state;
                    try {
                        // A null body or one that is not an integer after trimming is handled as a
                        // failed request and counts toward MAX_FAILURES.
                        state = Integer.parseInt(resp.body.trim());
                    } catch (Exception e) {
                        onFailure(e);
                        return;
                    }
                    failureCount = 0;
                    // Cases that break lead to another state poll and cases that return end state
                    // polling; any unlisted state, e.g. 30, also polls again.
                    switch (state) {
                        case 10:
                            callback.onPending();
                            break;
                        case 20:
                            callback.onWaiting();
                            return;
                        case 22:
                            callback.onStalled();
                            return;
                        case 25:
                            callback.onDownloading();
                            break;
                        case 31:
                            callback.onWriting();
                            return;
                        case 32:
                            callback.onRebooting();
                            break;
                        // The only state that moves on: it reports, announces percentage polling
                        // and starts it in place of another state poll.
                        case 40:
                            callback.onVerifying();
                            callback.onPollStart();
                            nextPercent();
                            return;
                        default:
                            break;
                    }
                    nextState();
                }

                @Override
                public void onFailure(Exception e) {
                    failureCount++;
                    // On the 4th failure in a row the upgrade is reported as aborted and no
                    // further poll is made.
                    if (failureCount >= MAX_FAILURES) {
                        callback.onAbortUpgrade();
                        return;
                    }
                    nextState();
                }
            });
        }

        void nextPercent() {
            pause();
            HttpClient.getClient(device).get(HttpClient.getCommandUrl(device) + "getMvRomBurnPrecent", new EmptyResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    HttpResponse resp = (HttpResponse) data;
                    int percent;
                    try {
                        percent = Integer.parseInt(resp.body.trim());
                    } catch (Exception e) {
                        onFailure(e);
                        return;
                    }
                    failureCount = 0;
                    callback.onPercent(percent);
                    // Stops on 100 and above or on exactly -100; any other value, including other
                    // negatives such as -1, keeps polling.
                    if (percent >= 100 || percent == -100) {
                        return;
                    }
                    nextPercent();
                }

                @Override
                public void onFailure(Exception e) {
                    failureCount++;
                    // Giving up here reports onPercentFailed, not onAbortUpgrade, so callers can
                    // tell which loop stopped.
                    if (failureCount >= MAX_FAILURES) {
                        callback.onPercentFailed();
                        return;
                    }
                    nextPercent();
                }
            });
        }
    }
}
