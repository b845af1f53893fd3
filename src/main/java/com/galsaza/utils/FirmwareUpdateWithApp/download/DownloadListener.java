package com.galsaza.utils.FirmwareUpdateWithApp.download;

/**
 * Progress of a {@link FirmwareDownloader}.
 */
public interface DownloadListener {
    /** Kilobytes downloaded so far. */
    void onProgress(int progress);

    /** The file at url was downloaded completely for the named speaker model. */
    void onComplete(String url, String name);
}
