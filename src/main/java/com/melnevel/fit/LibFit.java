package com.melnevel.fit;

/**
 * Decodes a FIT file that arrives in pieces (BLE notifications) and tells when it is whole.
 * A FIT file is a header (12 or 14 bytes: header size, protocol version, profile version,
 * data size as 4 bytes little-endian, ".FIT", and in the 14-byte form a CRC of the header),
 * the data records, and a CRC-16 of header and data as 2 bytes little-endian.
 */
public class LibFit {
    /** decOneBuf: more bytes are needed. */
    private static final int DEC_CONTINUE = 0;
    /** decOneBuf: the bytes are not a FIT file, or its CRC is wrong. */
    private static final int DEC_ERROR = 2;
    /** decOneBuf: a whole FIT file has arrived and its CRC is right. */
    private static final int DEC_END = 3;

    private static final int[] CRC_TABLE = {
            0x0000, 0xCC01, 0xD801, 0x1400, 0xF001, 0x3C00, 0x2800, 0xE401,
            0xA001, 0x6C00, 0x7800, 0xB401, 0x5000, 0x9C01, 0x8801, 0x4400
    };

    private byte[] header;
    private int headerReceived;
    private long fileLength;   // header + data + 2 CRC bytes, known once the header is in
    private long received;
    private int crc;
    private int fileCrc;
    private boolean failed;

    public void initDecoder() {
        rstDecoder();
    }

    /** Forgets what was received so far; the next byte starts a new file. */
    public void rstDecoder() {
        header = new byte[14];
        headerReceived = 0;
        fileLength = 0;
        received = 0;
        crc = 0;
        fileCrc = 0;
        failed = false;
    }

    /**
     * Feeds the first len bytes of buf. Returns DEC_END when they complete a FIT file, DEC_ERROR
     * when the stream is not a valid FIT file (until rstDecoder), DEC_CONTINUE otherwise.
     * Bytes after the end of a file start the next one.
     */
    public int decOneBuf(byte[] buf, int len) {
        if (header == null)
            rstDecoder();
        if (failed)
            return DEC_ERROR;
        int ret = DEC_CONTINUE;
        for (int i = 0; i < len; i++) {
            int b = buf[i] & 0xFF;
            if (fileLength == 0) {
                // Header
                header[headerReceived++] = (byte) b;
                if (headerReceived == 1 && b != 12 && b != 14)
                    return fail();
                if (headerReceived == (header[0] & 0xFF)) {
                    if (header[8] != '.' || header[9] != 'F' || header[10] != 'I' || header[11] != 'T')
                        return fail();
                    int headerCrc = crc(0, header, 12);
                    int storedHeaderCrc = headerReceived == 14 ? (header[12] & 0xFF) | ((header[13] & 0xFF) << 8) : 0;
                    if (storedHeaderCrc != 0 && storedHeaderCrc != headerCrc)
                        return fail();
                    long dataSize = (header[4] & 0xFFL) | ((header[5] & 0xFFL) << 8)
                            | ((header[6] & 0xFFL) << 16) | ((header[7] & 0xFFL) << 24);
                    fileLength = headerReceived + dataSize + 2;
                    crc = crc(0, header, headerReceived);
                    received = headerReceived;
                }
                continue;
            }
            received++;
            if (received <= fileLength - 2) {
                crc = crc(crc, b);
            } else if (received == fileLength - 1) {
                fileCrc = b;
            } else {
                fileCrc |= b << 8;
                if (fileCrc != crc)
                    return fail();
                ret = DEC_END;
                // A following byte begins another file.
                header = new byte[14];
                headerReceived = 0;
                fileLength = 0;
                received = 0;
                crc = 0;
            }
        }
        return ret;
    }

    private int fail() {
        failed = true;
        return DEC_ERROR;
    }

    private static int crc(int crc, byte[] data, int len) {
        for (int i = 0; i < len; i++)
            crc = crc(crc, data[i] & 0xFF);
        return crc;
    }

    /** CRC-16 of the FIT protocol, one byte at a time, low nibble first. */
    private static int crc(int crc, int b) {
        int tmp = CRC_TABLE[crc & 0xF];
        crc = (crc >> 4) & 0x0FFF;
        crc = crc ^ tmp ^ CRC_TABLE[b & 0xF];
        tmp = CRC_TABLE[crc & 0xF];
        crc = (crc >> 4) & 0x0FFF;
        crc = crc ^ tmp ^ CRC_TABLE[(b >> 4) & 0xF];
        return crc;
    }
}
