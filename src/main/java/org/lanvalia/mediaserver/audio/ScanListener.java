package org.lanvalia.mediaserver.audio;

import java.io.File;
import java.util.List;

/**
 * 
 * <pre>
 * Scan listener interface
 * 
 * call back when file scan started and complete
 * </pre>
 */
public interface ScanListener {

	/**
	 * Receives the full result list once the scan finishes, on the scanner thread.
	 */
	public void onFilesFound(List<File> filePaths);
	
	/**
	 * Called from the AudioScanner constructor, so on the creating thread before the scan runs.
	 */
	public void onScanStarted();
}
