/*
 * Runnable that hands the captured FragDuerosReadyInfo to the static refreshState method each time
 * it runs. It can only be built through create.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

final class ReadyInfoRunnable implements Runnable {
    private final FragDuerosReadyInfo info;

    private ReadyInfoRunnable(FragDuerosReadyInfo info) {
        this.info = info;
    }

    public static Runnable create(FragDuerosReadyInfo info) {
        return new ReadyInfoRunnable(info);
    }

    @Override
    public void run() {
        FragDuerosReadyInfo.refreshState(info);
    }
}
