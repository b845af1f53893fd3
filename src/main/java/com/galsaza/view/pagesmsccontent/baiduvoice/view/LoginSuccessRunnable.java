/*
 * Runnable that passes the FragDuerosLoginSuccess captured at creation to the static runSuccess
 * method each time it runs. It can only be built through create.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

final class LoginSuccessRunnable implements Runnable {
    private final FragDuerosLoginSuccess success;

    private LoginSuccessRunnable(FragDuerosLoginSuccess success) {
        this.success = success;
    }

    public static Runnable create(FragDuerosLoginSuccess success) {
        return new LoginSuccessRunnable(success);
    }

    @Override
    public void run() {
        FragDuerosLoginSuccess.runSuccess(success);
    }
}
