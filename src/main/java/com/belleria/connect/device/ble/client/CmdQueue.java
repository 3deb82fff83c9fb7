/*
 * Keeps a first-in, first-out list of BLE commands and splits a route file into numbered packets
 * for upload. RouteOutCmd.setRouteOut must run first. It opens the file and computes data_size and
 * pocket_num, which genData reads on each call. genData emits a 19-byte header packet, then
 * 20-byte data packets carrying a 2-byte name length, the name bytes and the file content. finish
 * closes the stream after the last packet or a failed read. TrackInCmd pairs a TrackIn with a
 * ReceivePocket holding counters and a byte buffer.
 */
package com.belleria.connect.device.ble.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class CmdQueue {

    public static final int GetTrackList = 1;
    public static final int GetTrackData = 2;
    /**
     * Also written as the first byte of every packet genData builds.
     */
    public static final int SendRouteData = 5;
    public static final int CancelDataSend = 9;

    ArrayList<Cmd> _cmds = new ArrayList<Cmd>();

    /**
     * Takes from index 0, so commands leave in the order they sit in _cmds; an empty list gives
     * null rather than an exception.
     */
    public Cmd removeTop() {
        if (_cmds.size() == 0) {
            return null;
        } else {
            return _cmds.remove(0);
        }
    }

    public static class Cmd {
        public int type = 0;
        public long arg = 0;
        public int err_num = 0; // error number
    }

    public static class TrackInCmd extends Cmd {
        public TrackIn trackin = null;
        public ReceivePocket received = new ReceivePocket();
    }

    public static class RouteOutCmd extends Cmd {
        public RouteOut routeout = null;
        public FileInputStream route_is = null;
        public byte[] name_bytes = null;
        public int file_name_len = 0;
        public int data_size = 0;
        public int extra = 0;
        public int pocket_num = 0;

        /**
         * pocket_idx is the next packet to emit, with 0 as the header; sent_num counts payload
         * bytes already placed in data packets.
         */
        public int pocket_idx = 0;
        public int sent_num = 0;
        public boolean finished = false;

        /**
         * Stores data even when it returns false for a missing, non-file or unreadable path.
         * Example: a 30-byte file whose name is 5 UTF-8 bytes gives data_size 37; 37 % 17 = 3, so
         * extra is 1 and pocket_num is 3 data packets.
         */
        public boolean setRouteOut(RouteOut data) {
            routeout = data;
            File f = new File(routeout.filepath);
            if (!f.exists() || !f.isFile() || !f.canRead()) {
                return false;
            }
            try {
                byte[] bytes = f.getName().getBytes(Charset.forName("UTF-8"));
                name_bytes = bytes;
                file_name_len = name_bytes.length;
                route_is = new FileInputStream(f);
                // payload: 2-byte name length + name + file content, split into 17-byte packets
                data_size = (int)f.length() + file_name_len + 2;
                extra = (data_size % 17 == 0) ? 0 : 1;
                pocket_num = data_size / 17 + extra;
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Returns one packet per call and depends on setRouteOut having succeeded. In the 37-byte
         * example, call 1 gives the header. Call 2 holds the length prefix, 5 name bytes and 10
         * content bytes, and call 3 holds 17 content bytes. Call 4 is a 6-byte packet with the
         * last 3 bytes; pocket_idx then becomes 4, which exceeds pocket_num, so finish runs.
         */
        public byte[] genData() {
            byte[] bytes;
            byte[] d;
            int len = 17;
            int offset = 3;
            int header_len = 2;

            // The header holds the command, index 0, pocket_num (2 bytes), data_size (4), route
            // type (2) and timestamp (8), all big-endian, 19 bytes in total. It carries no
            // payload, so sent_num is left unchanged.
            if (pocket_idx == 0) {
                pocket_idx++;
                bytes = new byte[] {
                        SendRouteData, 0, 0,
                        (byte)((pocket_num >> 8) & 0xff), (byte)(pocket_num & 0xff),
                        (byte)((data_size & 0xff000000) >> 24), (byte)((data_size & 0xff0000) >> 16), (byte)((data_size & 0xff00) >> 8), (byte)((data_size & 0xff) >> 0),
                        (byte)((routeout.type >> 8) & 0xff), (byte)(routeout.type & 0xff),
                        (byte)((routeout.timestamp & 0xff00000000000000L) >> 56),
                        (byte)((routeout.timestamp & 0xff000000000000L) >> 48),
                        (byte)((routeout.timestamp & 0xff0000000000L) >> 40),
                        (byte)((routeout.timestamp & 0xff00000000L) >> 32),
                        (byte)((routeout.timestamp & 0xff000000L) >> 24),
                        (byte)((routeout.timestamp & 0xff0000L) >> 16),
                        (byte)((routeout.timestamp & 0xff00L) >> 8),
                        (byte)((routeout.timestamp & 0xffL) >> 0)
                };
                return bytes;
            } else {
                // Only the last packet of a payload not divisible by 17 is shorter, and it takes
                // exactly the bytes left, e.g. 37 - 34 = 3.
                if (extra == 1 && pocket_idx == pocket_num) {
                    len = data_size - sent_num;
                    bytes = new byte[len + 3];
                } else {
                    bytes = new byte[20];
                }
                bytes[0] = SendRouteData;
                bytes[1] = (byte)((pocket_idx >> 8) & 0xff);
                bytes[2] = (byte)(pocket_idx & 0xff);
                try {
                    if (sent_num < (file_name_len + 2)) { // read file name
                        int index;
                        int name_len;
                        // The first data packet spends 2 of its 17 payload bytes on the name
                        // length, so the name starts at offset 5 and at most 15 name bytes fit.
                        if (sent_num == 0) {
                            index = 0;
                            name_len = len - 2;
                            bytes[3] = (byte)((file_name_len >> 8) & 0xff);
                            bytes[4] = (byte)(file_name_len & 0xff);
                            offset = 5;
                        } else {
                            // Later packets subtract the 2-byte prefix from sent_num to find where
                            // in name_bytes to resume.
                            index = sent_num - 2;
                            name_len = len;
                            header_len = 0;
                        }
                        if ((index + name_len) <= file_name_len) { // name fills this packet
                            System.arraycopy(name_bytes, index, bytes, offset, name_len);
                        } else { // name ends here, file content follows
                            int sn = file_name_len - index;
                            System.arraycopy(name_bytes, index, bytes, offset, sn);
                            // The rest of the packet is filled with content: 17 minus the prefix
                            // (only in the first packet) minus the name tail, e.g. 17 - (2 + 5) =
                            // 10.
                            index = len - (header_len + sn);
                            d = new byte[index];
                            route_is.read(d);
                            System.arraycopy(d, 0, bytes, offset + sn, index);
                        }
                    } else {
                        d = new byte[len];
                        route_is.read(d);
                        System.arraycopy(d, 0, bytes, 3, len);
                    }
                    pocket_idx++;
                    sent_num += len;
                    // pocket_num counts data packets only, so going past it means the final one
                    // was just built.
                    if (pocket_idx > pocket_num) {
                        finish();
                    }
                    return bytes;
                } catch (IOException e) {
                    e.printStackTrace();

                    // A read failure sets finished, closes the stream and returns null instead of
                    // a packet.
                    finish();
                    return null;
                }
            }
        }

        /**
         * In the shown code this is the only place the stream opened by setRouteOut is closed.
         */
        public void finish() {
            finished = true;
            if (route_is != null) {
                try {
                    route_is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class ReceivePocket {
        public int total = -1;
        public int current = -1;
        public int total_size = 0;
        public int read_size = 0;
        public byte[] bytes = null;
    }
}
