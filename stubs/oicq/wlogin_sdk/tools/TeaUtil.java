// Stand-in for the Tencent wlogin (QQ sign-in) SDK (not served): TEA decryption of the login protocol's
// encrypted blocks (16 rounds; the blocks are chained, with a length-coded header of random padding
// and seven zero bytes at the end).
package oicq.wlogin_sdk.tools;

public final class TeaUtil {
    private static final int DELTA = 0x9E3779B9;

    private TeaUtil() {
    }

    /**
     * The plain text of data[offset, offset + len) under a 16-byte key, or null when the key is
     * missing or the data is not a valid encrypted block under it.
     */
    public static byte[] decrypt(byte[] data, int offset, int len, byte[] key) {
        if (data == null || key == null || key.length < 16 || len < 16 || len % 8 != 0 || offset < 0
                || offset + len > data.length) {
            return null;
        }
        int[] k = {readInt(key, 0), readInt(key, 4), readInt(key, 8), readInt(key, 12)};
        byte[] plain = new byte[len];
        long prevCipher = 0;
        long prevMixed = 0;
        for (int i = 0; i < len; i += 8) {
            long cipher = readLong(data, offset + i);
            long mixed = decipher(cipher ^ prevMixed, k);
            long block = mixed ^ prevCipher;
            writeLong(plain, i, block);
            prevCipher = cipher;
            prevMixed = mixed;
        }
        int pad = plain[0] & 7;
        int start = pad + 3;
        int count = len - start - 7;
        if (count < 0) {
            return null;
        }
        for (int i = len - 7; i < len; i++) {
            if (plain[i] != 0) {
                return null;
            }
        }
        byte[] out = new byte[count];
        System.arraycopy(plain, start, out, 0, count);
        return out;
    }

    private static long decipher(long block, int[] k) {
        int y = (int) (block >>> 32);
        int z = (int) block;
        int sum = DELTA * 16;
        for (int i = 0; i < 16; i++) {
            z -= ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
            y -= ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
            sum -= DELTA;
        }
        return ((long) y << 32) | (z & 0xffffffffL);
    }

    private static int readInt(byte[] b, int pos) {
        return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
    }

    private static long readLong(byte[] b, int pos) {
        return ((long) readInt(b, pos) << 32) | (readInt(b, pos + 4) & 0xffffffffL);
    }

    private static void writeLong(byte[] b, int pos, long v) {
        for (int i = 7; i >= 0; i--) {
            b[pos + i] = (byte) v;
            v >>>= 8;
        }
    }
}
