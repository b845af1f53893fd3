/*
 * Lazily created singleton that finds a 16-byte device guid and its validation bytes, trying
 * sources in a fixed order until one gives a verified guid. First comes an encrypted id file, then
 * a backup file, then a GuidFetcher, then two system settings, and last an id file accepted by
 * layout alone. Each successful source sets guid, validation and guidHex together. isVerified
 * checks a guid by decrypting its validation with cipherKey and matching the first 16 bytes.
 * initialize runs once per instance under the object lock; getGuid falls back to 16 zero bytes.
 */
package com.tencent.mtt.storage;

import android.content.ContentResolver;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GuidManager
{
  // placeholder for the 24-byte validation key
  private static final byte[] cipherKey = new byte[24];

  byte[] guid = null;
  /**
   * Holds the last guid candidate parsed, including one that fails verification; parseGuid only
   * overwrites it in the unvalidated path when it is empty.
   */
  private byte[] fallbackGuid = null;
  private String guidHex = null;

  byte[] validation = null;
  /**
   * Marks that initialize has run; storeGuid clears it again.
   */
  private volatile boolean initialized = false;
  /**
   * Caches a successful check: once true, isVerified stops recomputing even if guid changes.
   */
  boolean verified = false;

  GuidFetcher loader = null;
  GuidResult result = null;

  /**
   * -1 until the fetcher is asked, then 1 if it returned a result and 0 if it returned null.
   */
  private byte source = -1;

  /**
   * The holder class is initialized on first call, which builds the instance and runs initialize
   * once; JVM class initialization makes this thread-safe.
   */
  public static GuidManager getInstance()
  {
    return InstanceHolder.instance;
  }

  private GuidManager()
  {
    initialize();
  }

  /**
   * Copies bytes 0 up to the buffer's position, then returns the buffer to the pool. Only location
   * 5 skips validation. Because getSourceFile creates a missing file empty, a fresh file yields no
   * data and parseGuid returns false. Any error also gives false.
   */
  private boolean loadFromFile(int location)
  {
    boolean valid = false;
    try {
      File guidFile = getSourceFile(location);
      if (guidFile != null) {
        ByteBuffer buffer = BufferPool.readFileFully(guidFile);
        byte[] data = new byte[buffer.position()];
        ((Buffer)buffer).position(0);
        buffer.get(data);
        BufferPool.getInstance().releaseBuffer(buffer);

        valid = parseGuid(data, location != 5);
      }
    } catch (Throwable t) {
    }
    return valid;
  }

  /**
   * Both settings must hold non-empty hex, and the decoded pair must pass verifyChecksum.
   * Unparsable hex becomes null, which verifyChecksum rejects as all zero.
   */
  private boolean loadFromSettings()
  {
    boolean valid = false;
    try
    {
      ContentResolver cResolver = AppContext.getContext().getContentResolver();
      String guidStr = Settings.System.getString(cResolver, "tbs_enhance_qb_guid");
      String validateStr = Settings.System.getString(cResolver, "tbs_enhance_qb_validation");
      if ((TextUtils.isEmpty(guidStr)) || (TextUtils.isEmpty(validateStr))) {
        return false;
      }
      byte[] guid = ByteUtils.fromHex(guidStr);
      byte[] validation = ByteUtils.fromHex(validateStr);

      if (verifyChecksum(guid, validation)) {
        this.fallbackGuid = guid;

        this.guid = guid;
        this.validation = validation;

        this.guidHex = ByteUtils.toHex(this.guid);

        valid = true;
      }
    }
    catch (Throwable ignored)
    {
    }
    return valid;
  }

  /**
   * Locations 2 and 5 name different files in the same .Application folder under the qbDirName
   * directory. Location 3 names a file in .Application under the external storage root. Any other
   * location gives null. A missing file is created empty, and failures are ignored.
   */
  private File getSourceFile(int location)
  {
    File srcFile = null;
    switch (location)
    {
    case 2:
      File dataDir = getStorageDir(".Application", 1);
      if (dataDir != null) {
        srcFile = new File(dataDir, "com.tencent.mtt.idx");
      }
      break;
    case 3:
      File publishedDir = getStorageDir(".Application", 3);
      if (publishedDir != null) {
        srcFile = new File(publishedDir, ".idx.bk");
      }
      break;
    case 5:
      File configDir = getStorageDir(".Application", 1);
      if (configDir != null) {
        srcFile = new File(configDir, "com.tencent.mtt.id");
      }
    }
    if ((srcFile != null) && (!srcFile.exists())) {
      try {
        srcFile.createNewFile();
      }
      catch (Throwable ignored)
      {
      }
    }
    return srcFile;
  }

  /**
   * Type 1 joins subpath to the qbDirName directory path, adding "/" when subpath lacks one. Type
   * 3 uses the external storage directory, or the parent of the qbDirName directory, and deletes a
   * plain file sitting at that path. Other types give null. The result is then created with
   * mkdirs.
   */
  private File getStorageDir(String subpath, int storageType)
  {
    File storageDir = null;
    switch (storageType)
    {
    case 1:
      if (!BufferPool.isStorageAvailable()) {
        return null;
      }
      String rootPath = null;
      File qbDir = BufferPool.getQBrowserDir();
      if ((qbDir != null) && (qbDir.exists())) {
        rootPath = qbDir.getAbsolutePath();
      }

      if (subpath == null) {
        storageDir = new File(rootPath);
      }
      else if (subpath.startsWith("/"))
        storageDir = new File(rootPath + subpath);
      else
        storageDir = new File(rootPath + "/" + subpath);
      break;
    case 3:
      if (!BufferPool.isStorageAvailable()) {
        return null;
      }
      File sdcard = null;
      try {
        sdcard = Environment.getExternalStorageDirectory();
        if (sdcard != null) {
          storageDir = new File(sdcard, subpath);
        }
      }
      catch (Throwable ignored) {
      }
      if (storageDir == null)
      {
        File qbRootDir = BufferPool.getQBrowserDir();
        if (qbRootDir != null) {
          File parentDir = qbRootDir.getParentFile();
          if (parentDir != null) {
            storageDir = new File(parentDir, subpath);
          }
        }
      }
      if (storageDir != null)
      {
        if ((storageDir.exists()) && (storageDir.isFile())) {
          storageDir.delete();
        }
      }
    }
    if ((storageDir != null) && (!storageDir.exists())) {
      storageDir.mkdirs();
    }
    return storageDir;
  }

  /**
   * Ignores null, empty or all-zero guids and null or empty validation, so a bad fetch result
   * leaves the current values. Accepting a pair also clears initialized.
   */
  void storeGuid(byte[] guid, byte[] validation) {
    if ((guid != null) && (guid.length > 0) && (!isAllZero(guid)) && 
      (validation != null) && (validation.length > 0))
    {
      this.initialized = false;

      this.guid = guid;
      this.validation = validation;

      this.guidHex = ByteUtils.toHex(this.guid);
    }
  }

  /**
   * If guid is still null, initialize is retried; it returns at once if already run. The 16 zero
   * bytes are stored, so later calls return that same array.
   */
  public byte[] getGuid()
  {
    if (this.guid == null) {
      initialize();

      if (this.guid == null) {
        this.guid = new byte[16];
      }
    }
    return this.guid;
  }

  // Sources: 2 and 3 are id files, 7 is the system settings, 5 is an id file read without validation
  private synchronized void initialize()
  {
    // The flag is set before any source is tried, so even when all fail, later calls return here
    // without retrying.
    if (this.initialized)
      return;
    this.initialized = true;

    boolean success = loadFromSource(2);
    if (success) {
      return;
    }
    // The result is not used directly; whether this backup file produced a verified guid is
    // checked through isVerified below.
    loadFromSource(3);

    if (!isVerified()) {
      // The fetcher is built and prepared only once, before its first fetch.
      if (this.loader == null) {
        this.loader = new GuidFetcher(AppContext.getContext());
        this.loader.prepare();
      }

      this.result = this.loader.fetch();
      if (this.result != null) {
        this.source = 1;
        storeGuid(this.result.guid, this.result.validation);
      }
      else {
        this.source = 0;
      }
    }

    // A guid from location 5 never passes isVerified, because parseGuid stores null validation for
    // it and verifyChecksum rejects null.
    if (!isVerified()) {
      success = loadFromSource(7);
      if (!success) {
        loadFromSource(5);
      }
    }
  }

  /**
   * Decrypts the whole file content with AesCipher.defaultKey; the first 16 bytes are the guid and
   * the rest the validation. Example: 48 decrypted bytes give a 16-byte guid and 32 validation
   * bytes. Null or all-zero data goes to the validating branch even when requireValidation is
   * false, where it cannot verify. Data shorter than 16 bytes gives a null guid, which fails
   * either branch.
   */
  private boolean parseGuid(byte[] rawData, boolean requireValidation)
  {
    boolean valid = false;
    byte[] data = null;
    if ((rawData != null) && (rawData.length > 0)) {
      data = AesCipher.decrypt(AesCipher.defaultKey, rawData, 0);
    }

    if ((requireValidation) || (isAllZero(data))) {
      if (data != null) {
        byte[] guid = ByteUtils.copyRange(data, 0, 16);
        byte[] validation = ByteUtils.copyRange(data, 16, -1);
        // Recorded before the checksum, so a candidate that fails verification still becomes
        // fallbackGuid.
        this.fallbackGuid = guid;

        if (verifyChecksum(guid, validation)) {
          this.guid = guid;
          this.validation = validation;

          this.guidHex = ByteUtils.toHex(this.guid);

          valid = true;
        }
      }
    }
    else {
      byte[] guid = ByteUtils.copyRange(data, 0, 16);
      valid = isValidLayout(guid);
      if (valid) {
        this.guid = guid;
        this.validation = null;

        if ((this.fallbackGuid == null) || (this.fallbackGuid.length == 0)) {
          this.fallbackGuid = this.guid;
        }
        this.guidHex = ByteUtils.toHex(this.guid);
      }

    }

    return valid;
  }

  /**
   * Location 7 reads system settings; every other number is handed to loadFromFile, where unknown
   * locations find no file.
   */
  private boolean loadFromSource(int location)
  {
    boolean result = false;

    switch (location) {
    case 7:
      result = loadFromSettings();
      break;
    default:
      result = loadFromFile(location);
    }return result;
  }

  public boolean isVerified()
  {
    if (!this.verified) {
      this.verified = verifyChecksum(this.guid, this.validation);
    }
    return this.verified;
  }

  /**
   * Falls back to getGuid, which may run initialize; with no source found this yields 32 "0"
   * characters.
   */
  public String getGuidHex()
  {
    if (TextUtils.isEmpty(this.guidHex)) {
      this.guidHex = ByteUtils.toHex(getGuid());
    }
    return this.guidHex;
  }

  /**
   * isAllZero runs first, so a null guid is rejected before guid.length is read. The validation is
   * decrypted with cipherKey, and its first 16 bytes must equal the guid byte for byte. Any
   * decryption error counts as a mismatch.
   */
  private boolean verifyChecksum(byte[] guid, byte[] validation) {
    boolean isValid = false;

    if ((isAllZero(guid)) || (isAllZero(validation)) || (guid.length != 16)) {
      return isValid;
    }

    byte[] correctValidation = null;
    try {
      correctValidation = AesCipher.decryptValidation(cipherKey, validation, 2);
    }
    catch (Throwable ignored)
    {
    }
    // Fewer than 16 decrypted bytes cannot match the guid.
    if ((correctValidation == null) || (correctValidation.length < 16)) {
      return isValid;
    }
    for (int i = 0; i < 16; i++) {
      if (guid[i] != correctValidation[i]) {
        return isValid;
      }
    }
    isValid = true;

    return isValid;
  }

  // A guid stored without validation ends with a fixed two-byte marker
  private boolean isValidLayout(byte[] data)
  {
    boolean result = false;
    // The guid must be exactly 16 bytes before the marker bytes are checked.
    if ((data == null) || (data.length != 16))
      return result;
    if ((data[14] != -120) || (data[15] != -53)) {
      return result;
    }
    result = true;

    return result;
  }

  /**
   * Null and empty arrays count as all zero; verifyChecksum and storeGuid rely on this to reject
   * missing arrays.
   */
  public boolean isAllZero(byte[] data)
  {
    boolean isZero = false;
    if ((data == null) || (data.length <= 0)) {
      isZero = true;
    } else {
      int i = 0;
      for (byte b : data) {
        if (b != 0) {
          i = 1;
          break;
        }
      }
      if (i == 0) {
        isZero = true;
      }
    }

    return isZero;
  }

  private static final class InstanceHolder
  {
    private static final GuidManager instance = new GuidManager();
  }
}
