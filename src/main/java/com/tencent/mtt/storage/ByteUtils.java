/*
 * Static byte-array helpers: lowercase hex encoding and decoding, equality and all-zero tests, and
 * copying a range out of an array.
 */
package com.tencent.mtt.storage;

public class ByteUtils
{
  /**
   * Writes two lowercase hex digits per byte, padding values below 16 with "0". Example: {0x0A,
   * 0xFF} gives "0aff". Null or empty input gives null.
   */
  public static String toHex(byte[] data)
  {
    String result = null;
    if ((data != null) && (data.length > 0))
    {
      StringBuffer buffer = new StringBuffer(2 * data.length);
      for (int i = 0; i < data.length; i++)
      {
        if ((0xFF & data[i]) < 16)
          buffer.append("0");
        buffer.append(Long.toString(0xFF & data[i], 16));
      }
      result = buffer.toString();
    }
    return result;
  }
  /**
   * Two nulls count as equal; one null, or a length difference, counts as unequal before any bytes
   * are compared.
   */
  public static boolean bytesEqual(byte[] leftSide, byte[] rightSide)
  {
    boolean isEqual = false;
    if ((leftSide == null) && (rightSide == null))
      isEqual = true;
    else if (((leftSide == null) && (rightSide != null)) || ((leftSide != null) && (rightSide == null)));else if (leftSide.length != rightSide.length);else
    {
      for (int i = 0; i < leftSide.length; i++)
      {
        if (leftSide[i] != rightSide[i])
        {
          return isEqual;
        }
      }
      isEqual = true;
    }
    return isEqual;
  }
  /**
   * Returns null for null, empty or odd-length input, or when any two-character pair fails to
   * parse. Example: "0aFF" gives {10, -1}.
   */
  public static byte[] fromHex(String hex)
  {
    byte[] result = null;
    if ((hex != null) && (!hex.equals("")) && (hex.length() % 2 == 0))
    {
      result = new byte[hex.length() / 2];
      try
      {
        for (int i = 0; i < hex.length(); i += 2)
        {
          int val = Integer.parseInt(hex.substring(i, i + 2), 16);
          result[(i / 2)] = ((byte)(val & 0xFF));
        }
      } catch (NumberFormatException ex) {
        return null;
      }
    }
    return result;
  }
  /**
   * Null and empty arrays count as all zero.
   */
  public static boolean isAllZero(byte[] data)
  {
    boolean isZero = false;
    if ((data == null) || (data.length <= 0))
      isZero = true;
    else
      for (byte b : data)
      {
        if (b != 0)
        {
          return isZero;
        }
      }isZero = true;

    return isZero;
  }
  /**
   * A negative length means up to the end of src. Example: src of 20 bytes, offset 16, length -1
   * passes the check (16 - 1 <= 20) and copies 4 bytes. An out-of-range request gives null.
   */
  public static byte[] copyRange(byte[] src, int offset, int length)
  {
    byte[] result = null;

    int srcLen = src.length;
    if ((offset >= 0) && (offset + length <= srcLen))
    {
      if (length < 0)
        length = src.length - offset;
      try
      {
        result = new byte[length];
        for (int i = 0; i < length; i++)
          result[i] = src[(i + offset)];
      }
      catch (Exception ex)
      {
        return null;
      }
    }
    return result;
  }
}
