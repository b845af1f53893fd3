package com.galsaza.view.pagesdevconfig;

/**
 * Progress of an {@link UpgradeTask}: status 0 with the percentage, 2 done, -1 could not start,
 * -2 timed out, -3 failed.
 */
public interface ProgressCallback {

    void onProgress(int status, int progress);
}
