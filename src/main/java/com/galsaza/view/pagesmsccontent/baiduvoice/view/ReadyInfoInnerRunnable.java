/*
 * Runnable that hands the captured FragDuerosReadyInfo$5 to the static
 * FragDuerosReadyInfo$5.runAction when run. Instances can only be built through create.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

final class ReadyInfoInnerRunnable implements Runnable {
    private final FragDuerosReadyInfo$5 info;

    private ReadyInfoInnerRunnable(FragDuerosReadyInfo$5 info) {
        this.info = info;
    }

    public static Runnable create(FragDuerosReadyInfo$5 info) {
        return new ReadyInfoInnerRunnable(info);
    }

    @Override
    public void run() {
        FragDuerosReadyInfo$5.runAction(info);
    }
}
