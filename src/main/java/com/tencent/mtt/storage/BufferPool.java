/*
 * Keeps a lazily created singleton pool of up to four 4096-byte ByteBuffers, held as a stack, plus
 * one shared 4096-byte scratch array lent to one caller at a time. readFileFully ties these
 * together: it takes a pooled buffer, grows it to the file length, opens the file and streams it
 * in through readInto, which borrows and returns the scratch array. Callers hand the buffer back
 * with releaseBuffer. Static helpers also locate and create directories on external storage and in
 * the app's private storage.
 */
package com.tencent.mtt.storage;

import android.content.Context;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BufferPool
{
  private static String qbDirName = "QQBrowser";

  /**
   * Number of buffers currently stacked in buffers[0..pooledCount-1]; only changed while holding
   * the buffers lock.
   */
  public int pooledCount;

  private final ByteBuffer[] buffers;

  /**
   * Counts buffers the pool has created itself; once it reaches maxPoolSize, acquireBuffer hands
   * out unpooled buffers.
   */
  private int allocatedCount = 0;
  private int maxPoolSize = 0;
  public static BufferPool instance = null;

  /**
   * Lent by acquireBytes to one caller at a time; sharedBytesInUse is read and written only while
   * synchronized on this array.
   */
  private byte[] sharedBytes = new byte[4096];
  private boolean sharedBytesInUse = false;

  private int requestCount = 0;
  private int reuseCount = 0;

  /**
   * Throws IllegalArgumentException for a size of zero or less; the size fixes the length of the
   * buffers stack.
   */
  private BufferPool(int maxPoolSize)
  {
    if (maxPoolSize <= 0) {
      throw new IllegalArgumentException("The max pool size must be > 0");
    }
    this.maxPoolSize = maxPoolSize;
    this.buffers = new ByteBuffer[this.maxPoolSize];
  }

  /**
   * Synchronized on the class, so concurrent first calls create only one pool, with room for 4
   * buffers.
   */
  public static synchronized BufferPool getInstance()
  {
    if (instance == null) {
      instance = new BufferPool(4);
    }
    return instance;
  }

  /**
   * Chooses one of three paths under the buffers lock: pop a stacked buffer, or create a new
   * pooled one while fewer than maxPoolSize exist, or else return a fresh buffer the pool does not
   * count. Example: on the first call pooledCount and allocatedCount are 0, so a 4096-byte buffer
   * is pushed and popped at once and allocatedCount becomes 1. With 4 created and all lent out, a
   * fifth call gets an uncounted buffer.
   */
  private ByteBuffer acquireBuffer()
  {
    ByteBuffer result = null;

    synchronized (this.buffers)
    {
      if ((this.requestCount != 0) && (this.requestCount % 20 == 0)) {
      }
      this.requestCount += 1;

      if (this.pooledCount > 0)
      {
        this.reuseCount += 1;
        result = popBuffer();
      }
      else if (this.allocatedCount < this.maxPoolSize)
      {
        this.reuseCount += 1;

        ByteBuffer buffer = ByteBuffer.allocate(4096);
        this.buffers[this.pooledCount] = buffer;
        this.pooledCount += 1;
        this.allocatedCount += 1;
        result = popBuffer();
      }
      else
      {
        result = ByteBuffer.allocate(4096);
      }
    }
    return result;
  }

  /**
   * Returns the shared array if it is free, otherwise a new 4096-byte array; callers pass whatever
   * they got to releaseBytes.
   */
  public byte[] acquireBytes()
  {
    synchronized (this.sharedBytes)
    {
      if (!this.sharedBytesInUse)
      {
        this.sharedBytesInUse = true;
        return this.sharedBytes;
      }
    }

    return new byte[4096];
  }

  /**
   * Needs the buffers lock held and pooledCount > 0; nulling the slot stops the stack from keeping
   * a reference to a buffer it has lent out.
   */
  private ByteBuffer popBuffer()
  {
    int last = this.pooledCount - 1;
    ByteBuffer buffer = this.buffers[last];
    this.buffers[last] = null;
    this.pooledCount -= 1;

    return buffer;
  }

  /**
   * Only the shared array itself frees the slot; any other array, or null, is ignored.
   */
  public void releaseBytes(byte[] bytes)
  {
    if (bytes != null)
    {
      synchronized (this.sharedBytes)
      {
        if ((this.sharedBytesInUse) && (this.sharedBytes == bytes))
          this.sharedBytesInUse = false;
      }
    }
  }

  /**
   * A buffer already on the stack is not pushed twice. Buffers above 131072 bytes, or arriving
   * when the stack is full, are dropped. Accepted buffers are cleared so position and limit start
   * fresh. The result is true in every case.
   */
  public boolean releaseBuffer(ByteBuffer buffer)
  {
    synchronized (this.buffers)
    {
      if (!isPooled(buffer)) {
        if ((buffer.capacity() > 131072) || (this.pooledCount >= this.buffers.length));else
        {
          ((Buffer)buffer).clear();
          this.buffers[this.pooledCount] = buffer;
          this.pooledCount += 1;
        }
      }

      return true;
    }
  }

  /**
   * Compares by identity over the stacked slots only, so two equal-content buffers count as
   * different.
   */
  private boolean isPooled(ByteBuffer buffer)
  {
    boolean result = false;

    for (int i = 0; i < this.pooledCount; i++) {
      if (this.buffers[i] == buffer) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Checks existence, then directory, then readability, so the exception message names the first
   * problem found.
   */
  public static FileInputStream openFileStream(File file)
    throws IOException
  {
    if (!file.exists()) {
      throw new FileNotFoundException("File '" + file + "' does not exist");
    }

    if (file.isDirectory()) {
      throw new IOException("File '" + file + "' exists but is a directory");
    }

    if (!file.canRead()) {
      throw new IOException("File '" + file + "' cannot be read");
    }

    return new FileInputStream(file);
  }

  /**
   * Skips `skip` bytes, then reads in chunks of up to 4096 bytes through the shared scratch array
   * and appends them to out, growing it when needed. A count of -1 reads to end of stream;
   * otherwise reading stops once count bytes are stored. Example: for count 5000 the first chunk
   * asks for 4096, leaving counts 904, so the next read asks for 904 and then stops at 0. The
   * returned buffer may be a new object, so callers must use it in place of out; a null stream
   * returns out unchanged.
   */
  public static ByteBuffer readInto(InputStream in, ByteBuffer out, long skip, int count)
    throws IOException
  {
    if (in != null)
    {
      byte[] bytes = getInstance().acquireBytes();

      long totalbytes = 0L;
      int counts = count;

      if (count == -1) {
        int bytesToRead = 4096;
        in.skip(skip);
        int read = -1;
        while (-1 != (read = in.read(bytes, 0, bytesToRead)))
        {
          // If ensureCapacity could not grow the buffer, it comes back the same and is still too
          // small, so the loop stops and keeps the bytes stored so far.
          out = ensureCapacity(out, read);
          if (out.remaining() < read) {
            break;
          }
          out.put(bytes, 0, read);

          totalbytes += read;
          counts -= read;
          if (counts == 0)
          {
            break;
          }

          bytesToRead = counts < 4096 ? counts : 4096;
          if (count == -1) {
            bytesToRead = 4096;
          }
        }
      }
      else {
        int bytesToRead = count < 4096 ? count : 4096;
        in.skip(skip);
        int read = -1;
        while (-1 != (read = in.read(bytes, 0, bytesToRead)))
        {
          out = ensureCapacity(out, read);
          if (out.remaining() < read) {
            break;
          }
          out.put(bytes, 0, read);

          totalbytes += read;
          counts -= read;
          if (counts == 0)
          {
            break;
          }

          bytesToRead = counts < 4096 ? counts : 4096;
          if (count == -1) {
            bytesToRead = 4096;
          }
        }
      }

      getInstance().releaseBytes(bytes);
    }
    return out;
  }

  /**
   * Grows by whole 2048-byte steps, always more than delta, and copies the bytes before position
   * into a new heap buffer. Example: capacity 4096, position 4000, delta 500 gives 2048 * (0 + 1)
   * = 2048 extra, so capacity 6144 with 4000 bytes copied. If allocation or the copy throws,
   * including OutOfMemoryError, the original buffer is returned.
   */
  private static ByteBuffer ensureCapacity(ByteBuffer buffer, int delta)
  {
    ByteBuffer target = buffer;
    if (buffer.remaining() < delta)
    {
      int bytesToAdd = 2048 * (delta / 2048 + 1);
      int targetCapacity = buffer.capacity() + bytesToAdd;
      try
      {
        target = ByteBuffer.allocate(targetCapacity);
        target.put(buffer.array(), 0, buffer.position());
      } catch (Throwable ex) {
        target = buffer;
      }
    }
    return target;
  }

  /**
   * Does nothing for null and swallows any exception thrown by close.
   */
  public static void closeQuietly(Closeable closeable)
  {
    if (closeable != null)
      try {
        closeable.close();
      } catch (Exception ex) {
      }
  }

  /**
   * True when the external storage state is "mounted"; otherwise true if the storage directory
   * from getSdcardDir exists. Errors in either check leave the earlier answer.
   */
  public static boolean isStorageAvailable()
  {
    boolean available = false;
    try
    {
      available = "mounted".equals(Environment.getExternalStorageState());
    } catch (Throwable ignored) {
    }
    try {
      if ((available) || (getSdcardDir() == null) || (!getSdcardDir().exists()));else
        available = true;
    } catch (Throwable ignored) {
    }
    return available;
  }

  /**
   * Returns the qbDirName folder under the external storage directory, creating one level with
   * mkdir, or null when that storage directory is missing. The mkdir result is not checked, so
   * callers test exists().
   */
  public static File getQBrowserDir() {
    File sdcard = getSdcardDir();
    File dir = null;
    if ((sdcard == null) || (!sdcard.exists()));else
      if (sdcard != null)
      {
        dir = new File(sdcard, qbDirName);
        if (!dir.exists())
          dir.mkdir();
      }
    return dir;
  }

  /**
   * Prefers Environment.getExternalStorageDirectory; if that throws or gives null, tries two fixed
   * paths in order and returns null when neither exists.
   */
  public static File getSdcardDir()
  {
    File sdcardDir = null;
    try {
      sdcardDir = Environment.getExternalStorageDirectory();
      if (sdcardDir != null)
        return sdcardDir;
    }
    catch (Exception ignored)
    {
    }
    sdcardDir = new File("/mnt/sdcard");
    if ((sdcardDir == null) || (!sdcardDir.exists())) {
      sdcardDir = new File("/storage/sdcard0");

      if ((sdcardDir == null) || (!sdcardDir.exists())) {
        return null;
      }
    }
    return sdcardDir;
  }
  public static File getTbsDir() {
    File tbs = new File(getSdcardDir().getAbsolutePath() + "/.tbs");
    if ((tbs != null) && (!tbs.exists())) {
      tbs.mkdirs();
    }
    return tbs;
  }

  /**
   * Context.getDir creates the private directory if needed; null is returned only if the result is
   * not a directory.
   */
  public static File getTbsCommonShareDir(Context context)
  {
    File dataDir = context.getDir("tbs_common_share", 0);
    if ((dataDir.exists()) && (dataDir.isDirectory())) {
      return dataDir;
    }
    return null;
  }
    
  public static File getTbsShareDir(Context context)
  {
    File dir = context.getDir("tbs", 0);
    File shareDir = new File(dir, "share");
    // Returns null when "share" is not a directory and cannot be created with mkdir.
    if ((shareDir == null) || ((!shareDir.isDirectory()) && (!shareDir.mkdir()))) {
      return null;
    }
    return shareDir;
  }

  /**
   * Returns null for a null file; otherwise the file bytes occupy positions 0 up to the buffer's
   * position, and the buffer is not flipped. Read errors are swallowed, so a partly read or empty
   * buffer can come back. Example: a 10000-byte file makes ensureCapacity add 2048 * (4 + 1) =
   * 10240 bytes, giving capacity 14336.
   */
  public static ByteBuffer readFileFully(File file)
  {
    ByteBuffer buffer = null;
    if (file == null) {
      return buffer;
    }
    buffer = getInstance().acquireBuffer();
    InputStream in = null;
    try {
      if (file.exists()) {
        buffer = ensureCapacity(buffer, (int)file.length());
      }
      in = openFileStream(file);
      buffer = readInto(in, buffer, 0L, -1);
    } catch (Exception ex) {
    }
    finally {
      closeQuietly(in);
    }
    return buffer;
  }
}
