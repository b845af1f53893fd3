/*
 * getFileSize asks the server with a HEAD request and keeps the length. download empties the
 * target file, splits it into threadCount contiguous byte ranges and starts one thread per range,
 * each writing at its own offset. The calling thread joins every worker and rethrows a recorded
 * IOException; only without one does it report completion.
 */
package com.galsaza.utils.FirmwareUpdateWithApp.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads one firmware image into a folder, named as the last part of its address; with a
 * known size it fetches threadCount byte ranges in parallel.
 */
public class FirmwareDownloader {

    private final String url;
    private final File destDir;
    private final int threadCount;
    /**
     * -1 means not known yet or unknown, so each getFileSize call asks again until a length is
     * found.
     */
    private long fileSize = -1;

    public FirmwareDownloader(Context context, String url, File destDir, int threadCount) {
        this.url = url;
        this.destDir = destDir;
        // Zero or negative counts become one thread.
        this.threadCount = Math.max(1, threadCount);
    }

    /**
     * The image's size in bytes as the server reports it, or -1 when unknown.
     */
    public long getFileSize() {
        if (fileSize < 0) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                fileSize = connection.getContentLengthLong();
                connection.disconnect();
            } catch (IOException e) {
                fileSize = -1;
            }
        }
        return fileSize;
    }

    /**
     * Downloads the image (blocking); the listener hears the progress and, on success, completion.
     */
    public void download(final String url, String name, final DownloadListener listener) throws IOException, InterruptedException {
        destDir.mkdirs();
        // The file name and the fetched bytes come from the url parameter, while the size comes
        // from the constructor's url.
        final File target = new File(destDir, url.substring(url.lastIndexOf('/') + 1));
        final long size = getFileSize();
        try (RandomAccessFile existing = new RandomAccessFile(target, "rw")) {
            // Empties any earlier copy so no old bytes remain past the new data.
            existing.setLength(0);
        }
        final AtomicLong done = new AtomicLong();
        // A worker's IOException is stored here; if several fail, only the last one stored is
        // rethrown.
        final IOException[] failure = new IOException[1];
        // An unknown (-1) or zero size gives one part that streams the whole body.
        int parts = size > 0 ? threadCount : 1;
        Thread[] workers = new Thread[parts];
        for (int i = 0; i < parts; i++) {
            // Each part takes size / parts bytes and the last one also takes the remainder: size
            // 10 with 3 threads gives 0-2, 3-5 and 6-9.
            final long start = size > 0 ? size / parts * i : 0;
            // end -1 tells fetchRange to send no Range header.
            final long end = size > 0 ? (i == parts - 1 ? size - 1 : size / parts * (i + 1) - 1) : -1;
            workers[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        fetchRange(url, target, start, end, done, listener);
                    } catch (IOException e) {
                        failure[0] = e;
                    }
                }
            });
            workers[i].start();
        }
        for (Thread worker : workers) {
            worker.join();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        listener.onComplete(url, name);
    }

    private static void fetchRange(String url, File target, long start, long end, AtomicLong done,
                                   DownloadListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (end >= 0) {
            connection.setRequestProperty("Range", "bytes=" + start + "-" + end);
        }
        try (InputStream in = connection.getInputStream(); RandomAccessFile out = new RandomAccessFile(target, "rw")) {
            if (end >= 0 && start > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                // The whole body came back; the part starting at offset 0 writes it all.
                return;
            }
            // Every worker opens the file on its own and seeks to its start, so the parts write
            // separate regions at the same time.
            out.seek(start);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                // Adds n to the total shared by all workers and reports it in whole kilobytes:
                // 3000 bytes gives 2.
                listener.onProgress((int) (done.addAndGet(n) / 1024));
            }
        } finally {
            connection.disconnect();
        }
    }
}
