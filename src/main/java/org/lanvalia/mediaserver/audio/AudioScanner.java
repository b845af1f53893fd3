package org.lanvalia.mediaserver.audio;

import java.io.File;
import java.util.LinkedList;

/**
 * 
 * <pre>
 * Local audio file scanner up to one directory when it be asked to start.
 * The scan process will not start if there is already one running on this 
 * class's level.
 * </pre>
 */
public class AudioScanner extends Thread{

	/**
	 * Shared across all instances; the check-then-set in run is not atomic, so two threads can
	 * both start a scan.
	 */
	public static boolean scanning = false;
	
	/**
	 * scan condition
	 */
	private ScanCondition condition;
	
	/**
	 * temporary list cache for the scan result
	 */
	private LinkedList<File> foundFiles;

	/**
	 * The listener of audio file scanner. Typically the file scanner
	 * need to notify listeners the user interface
	 */
	private ScanListener listener;
	
	/**
	 * Constructor.
	 * 
	 * @param condition audio scan conditions, for detailed condition
	 *        refer to <code> ScanCondition </code>
	 * @param listener listener on audio scan event
	 */
	public AudioScanner(ScanCondition condition, ScanListener listener) {
		super();
		if (condition == null) {
			throw new IllegalArgumentException(" AudioScanCondition is null");
		}
		
		try {
			// The condition is cloned so later changes by the caller do not affect this scan.
			this.condition = (ScanCondition) condition.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(" AudioScanCondition can not be cloned");
		}
		
		this.foundFiles = new LinkedList<File>();
		this.listener = listener;
		if (listener != null) {
			listener.onScanStarted();
		}
		
	}


	@Override
	public void run() {
		super.run();
		// A second scanner started while one is running ends at once without calling the listener.
		if (!scanning) {
			scanning = true;
			scanDirectory(condition.getRootFile(), condition.isRecursive(), condition.getMaxDepth());
			if (listener!=null) {
				listener.onFilesFound(foundFiles);
			}
			// Not reset if the scan or the listener throws, which would block every later scan.
			scanning = false;
		}
	}

    /**
     * Collects audio files below the given file, skipping hidden paths.
     *
     * @param f file or directory to scan
     * @param isRecursive if directories with more than maxDepth path segments are skipped
     * @param maxDepth maximum number of path segments of a scanned directory
     */
    private void scanDirectory(File f, boolean isRecursive, int maxDepth) {
        if (f==null) {
            return;
        }

        if (f.isDirectory()) {
            boolean isHideFile = false;
            String path = f.getAbsolutePath();
            // Splitting an absolute path on "/" gives a leading empty segment, so "/a/b" gives 3
            // segments; maxDepth is compared against this count.
            String[] spacers = path.split("/");
            for (String fs : spacers) {
                // Any dot-prefixed segment in the whole path, not just the last, marks the
                // directory as hidden and skips its subtree.
                if (fs.startsWith(".")) {
                    isHideFile = true;
                    break;
                }
            }
            if (isHideFile) {
                return;
            }

            if (isRecursive) {
                // With isRecursive false, depth is never limited, despite the flag name.
                if (spacers.length>maxDepth) {
                    return;
                }
                File[] subFiles = f.listFiles();
                // listFiles returns null for unreadable directories, which are skipped.
                if (subFiles!=null) {
                    for (File ff : subFiles) {

                        scanDirectory(ff, isRecursive, maxDepth);
                    }
                }
            } else {
                File[] subFiles = f.listFiles();
                if (subFiles!=null) {
                    for (File ff : subFiles) {

                        scanDirectory(ff, isRecursive, maxDepth);
                    }
                }
            }
        } else {

            String path = f.getAbsolutePath();
            String sufix = ".";
            int idx = path.lastIndexOf(sufix);
            String ext = "";
            if (idx!=-1) {
                // Extension is everything from the last dot in the whole path, so a dot in a
                // folder name and none in the file name gives e.g. ".music/song".
                ext = path.substring(idx).toLowerCase();
                if (MediaTypes.isAudioPath(ext)) {
                    foundFiles.add(f);
                }
            }

        }
    }
}
