/*
 * Converts numbers to and from big-endian byte arrays, and bytes to and from uppercase hex
 * strings. The long and int converters reuse static buffers, so every call returns the same array
 * object, which the next call overwrites. Callers that keep a result across calls, or call from
 * several threads, share that array.
 */
package com.belleria.connect.device.ble.client;

import java.nio.ByteBuffer;

public class BytesUtils {

    public static byte[] long_buf = new byte[8];
    public static ByteBuffer int_buffer = ByteBuffer.allocate(4);

    /**
     * Fills the array from index 7 down with the lowest byte each time, giving big-endian order:
     * 258 becomes 00 00 00 00 00 00 01 02.
     */
    public static byte[] longToBytes(long x) {
        for (int i = 7; i >= 0; i--) {
            long_buf[i] = (byte) (x & 0xFF);
            x >>= 8;
        }
        return long_buf;
    }

    /**
     * Reads the first eight bytes, index 0 most significant; an array shorter than eight throws
     * ArrayIndexOutOfBoundsException.
     */
    public static long bytesToLong(byte[] bytes) {
        long result = 0;
        for (int i = 0; i < 8; i++) {
            result <<= 8;
            result |= (bytes[i] & 0xFF);
        }
        return result;
    }

    /**
     * ByteBuffer writes big-endian by default, so 258 gives 00 00 01 02 in the buffer's shared
     * backing array.
     */
    public static byte[] intToBytes(int x) {
        int_buffer.clear();
        int_buffer.putInt(x);
        return int_buffer.array();
    }

    /**
     * Input longer than four bytes throws BufferOverflowException on put, and shorter input throws
     * BufferUnderflowException on getInt. The int read is widened to long with its sign, so FF FF
     * FF FF gives -1.
     */
    public static long bytesToInt(byte[] bytes) {
        int_buffer.clear();
        int_buffer.put(bytes);
        int_buffer.flip();
        return int_buffer.getInt();
    }

    //byte to hex
    protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two characters, high nibble first; masking with 0xFF turns byte -1 into
     * 255 and so into "FF".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    //hex to byte
    private static byte[] storage = BytesUtils.hexStringToByteArray("1111");

    /**
     * Pairs of characters form one byte each, so "1A" becomes 26. An odd-length string throws
     * StringIndexOutOfBoundsException on the last charAt(i + 1), and a non-hex character makes
     * Character.digit return -1.
     */
    public static byte[] hexStringToByteArray(String str) {
        int len = str.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i + 1), 16));
        }
        return bytes;
    }
}
