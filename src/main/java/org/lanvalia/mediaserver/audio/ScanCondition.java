package org.lanvalia.mediaserver.audio;

import java.io.File;

/**
 * 
 * <pre>
 * Scan condition of the audio scanner.
 * 
 * </pre>
 */
public class ScanCondition implements  Cloneable{

	/**
	 * root of the scan
	 */
	private File rootFile;
	
	/**
	 * if the scan should honour the path segment limit
	 */
	private boolean recursive;
	
	/**
	 * maximum number of path segments of a scanned directory
	 */
	private int maxDepth;
	
	/**
	 * Constructor.
	 */
	public ScanCondition(File rootFile , boolean recursive , int maxDepth) {
		this.rootFile = rootFile;
		this.recursive = recursive;
		this.maxDepth = maxDepth;
		if (rootFile == null) {
			throw new IllegalArgumentException("File( rootFile ) is null");
		}
	}

	/**
	 * Getter for the audio scan root
	 * @return audio scan root 
	 */
	public File getRootFile() {
		return rootFile;
	}

	/**
	 * Query method checking if the audio scan should stop at the path segment limit
	 * 
	 * @return true for a limited scan and false for an unlimited scan
	 */
	public boolean isRecursive() {
		return recursive;
	}

	/**
	 * Getter return the maximum number of path segments of a scanned directory
	 * 
	 * @return maximum number of path segments of the absolute directory path.
	 */
	public int getMaxDepth() {
		return maxDepth;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Does nothing when the source does not exist; the boolean result of renameTo is dropped, so a
	 * failed rename is silent.
	 */
	public static void renameFile(File fromFile, File toFile) {
		if (fromFile.exists()) {
			fromFile.renameTo(toFile);
		}
	}

	/**
	 * Only swaps the extension for "mp3" by renaming; content is not transcoded. Returns null for
	 * a missing file or a path with no dot, otherwise the new File even if the rename failed.
	 */
	public static File convertToMp3(File source) {
		File src = null;
		if (source.exists()) {
			String name = source.getAbsolutePath();
			int pos = name.lastIndexOf(".");
			if (pos!=-1) {
				name = name.substring(0,pos+1)+"mp3";
				src = new File(name);
				renameFile(source,src);
			}
		}
		return src;
	}
	
}
