/*
 * Scans external storage on a background AudioScanner thread, then brings the MediaStore audio
 * table in line with the result: scanned files without a record are added, possibly after a
 * rename, and records whose file is gone are deleted before the caller's listener gets the scanned
 * list.
 */
package org.lanvalia.mediaserver.audio;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.List;

public class AudioLibraryUpdater {

    public static void startUpdate(final Context context, ScanCondition condition, final ScanListener listener) {
        File root =  Environment.getExternalStorageDirectory();
        // A limit of 6 counts "/"-split segments, so /storage/emulated/0/Music/a is scanned while
        // directories below it are skipped.
        condition = new ScanCondition(root,true,6);
        (new AudioScanner(condition, new ScanListener() {
            @Override
            public void onFilesFound(List<File> filePaths) {
                if (context == null) {
                    return;
                }
                for (File f : filePaths) {

                    File audioFile = null;
                    int id = MediaStoreHelper.queryFileId(context, f);
                    if (id==-1) {
                        audioFile = MediaStoreHelper.convertIfNeeded(f);
                        if (audioFile!=null) {
                            MediaStoreHelper.addToMediaStore(context, audioFile);
                        }
                    }
                }
                List<File> dropFiles = MediaStoreHelper.listAudioPaths(context);
                for (File df: dropFiles) {
                    // Passing true deletes only records whose file is missing from disk.
                    MediaStoreHelper.removeFromMediaStore(context, df, true);
                }
                if (listener!=null) {
                    listener.onFilesFound(filePaths);
                }
            }

            @Override
            public void onScanStarted() {
            }
        })).start();
    }
}
