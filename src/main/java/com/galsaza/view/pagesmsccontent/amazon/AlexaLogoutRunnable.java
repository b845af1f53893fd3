/*
 * Wraps a FragAmazonAlexaLogout$3 in a Runnable whose run passes that owner to
 * FragAmazonAlexaLogout$3.access$3300; create is the only way to build one.
 */
package com.galsaza.view.pagesmsccontent.amazon;

final class AlexaLogoutRunnable implements Runnable {
    private final FragAmazonAlexaLogout$3 owner;

    private AlexaLogoutRunnable(FragAmazonAlexaLogout$3 owner) {
        this.owner = owner;
    }

    public static Runnable create(FragAmazonAlexaLogout$3 owner) {
        return new AlexaLogoutRunnable(owner);
    }

    @Override
    public void run() {
        FragAmazonAlexaLogout$3.access$3300(owner);
    }
}
