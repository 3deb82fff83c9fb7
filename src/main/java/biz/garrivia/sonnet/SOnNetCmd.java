/*
 * Holds a command made of numbered sessions of bytes or files, turns it into a series of pieces to
 * send, and rebuilds one from bytes as they arrive. Sending and receiving each keep their progress
 * in fields of the object, so one object is either sent once through genData or filled once
 * through fillData, and neither can start over. add keeps sessionNum and cmdLen in step with the
 * list. On receive, finishSession adds each session as its data completes and keeps sessionNum in
 * step.
 */
package biz.garrivia.sonnet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A command and its sessions, and its form on the wire, the same in both directions (client to
 * host and back). All numbers are big-endian (BytesUtils):
 * <pre>
 * command: int cmd, int session count, then each session
 * session: int session, byte kind (0 bytes, 1 file),
 *          for a file: int name length, the file name in UTF-8,
 *          long data length, the data
 * </pre>
 * A received file session is written under the receiver's directory with the sender's file name.
 */
public class SOnNetCmd {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Size of each read of a file session, so a large file is sent in pieces and is never held
     * whole in memory.
     */
    private static final int FILE_CHUNK = 8192;
    private static final byte KIND_BYTES = 0;
    private static final byte KIND_FILE = 1;

    public int cmd;
    public int sessionNum;
    public List<Session> sessions = new ArrayList<>();
    /** Bytes of the whole command on the wire. */
    public long cmdLen;

    public SOnNetCmd(int cmd) {
        this.cmd = cmd;
        this.sessionNum = 0;
        // The 8 bytes are the command's own header: the int cmd and the int session count.
        this.cmdLen = 8;
    }

    public void add(Session session) {
        sessions.add(session);
        sessionNum = sessions.size();
        // For example, a ByteSession of 10 bytes adds a 13-byte header (4 session, 1 kind, 8
        // length) and 10 data bytes, so cmdLen goes from 8 to 31; a FileSession named a.mp3
        // holding 100 bytes adds 4+1+4+5+8 = 22 header bytes and 100 data bytes.
        cmdLen += session.header().length + session.dataLength();
    }

    public static class Session {
        public int session;

        Session(int session) {
            this.session = session;
        }

        byte kind() {
            return KIND_BYTES;
        }

        long dataLength() {
            return 0;
        }

        /**
         * Built again on each call from the kind and the current data length; the cast to
         * FileSession holds because only FileSession reports KIND_FILE.
         */
        byte[] header() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(BytesUtils.intToBytes(session), 0, 4);
            out.write(kind());
            if (kind() == KIND_FILE) {
                byte[] name = ((FileSession) this).fdata.getName().getBytes(UTF_8);
                out.write(BytesUtils.intToBytes(name.length), 0, 4);
                out.write(name, 0, name.length);
            }
            // Written for every kind, so a byte session also carries a length before its data.
            out.write(BytesUtils.longToBytes(dataLength()), 0, 8);
            return out.toByteArray();
        }

        /** The next piece of data to send, or null when all is sent. */
        byte[] nextChunk() {
            return null;
        }
    }

    public static class ByteSession extends Session {
        public byte[] bdata;
        /**
         * Lets nextChunk give the whole array just once; an empty array gives no chunk, so only
         * the header is sent.
         */
        private boolean sent = false;

        public ByteSession(int session, byte[] bdata) {
            super(session);
            this.bdata = bdata;
        }

        @Override
        long dataLength() {
            return bdata.length;
        }

        @Override
        byte[] nextChunk() {
            if (sent || bdata.length == 0) {
                return null;
            }
            sent = true;
            return bdata;
        }
    }

    public static class FileSession extends Session {
        public File fdata;
        /**
         * Opened on the first nextChunk and closed when reading ends or fails.
         */
        private FileInputStream in;

        public FileSession(int session, File fdata) {
            super(session);
            this.fdata = fdata;
        }

        @Override
        byte kind() {
            return KIND_FILE;
        }

        @Override
        long dataLength() {
            // Read from the file on each call, so the header and cmdLen use the size at the time
            // they are built.
            return fdata.length();
        }

        @Override
        byte[] nextChunk() {
            try {
                if (in == null) {
                    in = new FileInputStream(fdata);
                }
                byte[] buf = new byte[FILE_CHUNK];
                int n = in.read(buf);
                if (n > 0) {
                    // A full read is returned as is; a short one is copied to an array of its
                    // exact size, so each chunk's length is the count of bytes to send.
                    if (n == buf.length) {
                        return buf;
                    }
                    byte[] chunk = new byte[n];
                    System.arraycopy(buf, 0, chunk, 0, n);
                    return chunk;
                }
            } catch (IOException e) {
                // The sender then comes out short of cmdLen, which counts as a failed send.
            }
            // Reached at end of file or after a read error; the stream is closed before null ends
            // the session.
            close();
            return null;
        }

        void close() {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            in = null;
        }
    }

    // ---- sending ----

    private boolean genStarted = false;
    /**
     * Index of the session being sent, and whether its header has gone out yet.
     */
    private int genSession = 0;
    private boolean genHeaderSent = false;

    /**
     * Successive pieces of the command on the wire; null once all of it was given.
     */
    public byte[] genData() {
        // The first call gives only the 8-byte command header.
        if (!genStarted) {
            genStarted = true;
            byte[] head = new byte[8];
            System.arraycopy(BytesUtils.intToBytes(cmd), 0, head, 0, 4);
            System.arraycopy(BytesUtils.intToBytes(sessions.size()), 0, head, 4, 4);
            return head;
        }
        // Each session gives its header, then chunks until nextChunk returns null, and the next
        // session then starts in the same call, so a session without data adds no empty piece.
        while (genSession < sessions.size()) {
            Session s = sessions.get(genSession);
            if (!genHeaderSent) {
                genHeaderSent = true;
                return s.header();
            }
            byte[] chunk = s.nextChunk();
            if (chunk != null) {
                return chunk;
            }
            genSession++;
            genHeaderSent = false;
        }
        // After the last session, this and every later call return null.
        return null;
    }

    // ---- receiving ----

    private static final int ST_CMD = 0, ST_SESSION = 1, ST_NAME_LEN = 2, ST_NAME = 3, ST_DATA_LEN = 4, ST_DATA = 5, ST_DONE = 6;

    /**
     * Where the parser stands; each header part is gathered in fillHead until headNeed() bytes are
     * there, so a part split across calls is joined.
     */
    private int fillState = ST_CMD;
    private int fillSessions = 0;
    private final ByteArrayOutputStream fillHead = new ByteArrayOutputStream();
    private int fillSessionId;
    private byte fillKind;
    private int fillNameLen;
    private String fillName;
    private long fillRemaining;
    private ByteArrayOutputStream fillBytes;
    private File fillFile;
    private FileOutputStream fillOut;

    /**
     * Takes the next len bytes of buf. Returns true once the whole command has arrived; file
     * sessions are written under dirPath.
     */
    public boolean fillData(byte[] buf, int len, String dirPath) throws IOException {
        int pos = 0;
        // The loop also runs with no bytes left when a session's data is complete at length zero,
        // so such a session ends in the same call that read its length. Once ST_DONE is reached,
        // any bytes of buf after the command's end are left unused.
        while (fillState != ST_DONE && (pos < len || (fillState == ST_DATA && fillRemaining == 0))) {
            if (fillState == ST_DATA) {
                // n is at most len - pos, so the cast to int loses nothing.
                int n = (int) Math.min(fillRemaining, len - pos);
                if (fillOut != null) {
                    fillOut.write(buf, pos, n);
                } else {
                    fillBytes.write(buf, pos, n);
                }
                pos += n;
                fillRemaining -= n;
                if (fillRemaining == 0) {
                    finishSession();
                }
                continue;
            }
            int need = headNeed();
            // Takes only what the current part still needs; for example, with 3 of 8
            // command-header bytes held and 10 bytes left in buf, 5 are taken.
            int n = Math.min(need - fillHead.size(), len - pos);
            fillHead.write(buf, pos, n);
            pos += n;
            // Not enough for this part yet; the bytes stay in fillHead for the next call.
            if (fillHead.size() < need) {
                break;
            }
            byte[] h = fillHead.toByteArray();
            fillHead.reset();
            switch (fillState) {
                case ST_CMD:
                    cmd = BytesUtils.bytesToInt(h);
                    fillSessions = BytesUtils.bytesToInt(slice(h, 4, 4));
                    // A session count of zero or less ends the command at once with no sessions.
                    fillState = fillSessions > 0 ? ST_SESSION : ST_DONE;
                    break;
                case ST_SESSION:
                    fillSessionId = BytesUtils.bytesToInt(h);
                    fillKind = h[4];
                    // Any kind byte other than KIND_FILE is read as a byte session, which has no
                    // name.
                    fillState = fillKind == KIND_FILE ? ST_NAME_LEN : ST_DATA_LEN;
                    break;
                case ST_NAME_LEN:
                    fillNameLen = BytesUtils.bytesToInt(h);
                    if (fillNameLen <= 0) {
                        throw new IOException("Bad file name length " + fillNameLen);
                    }
                    fillState = ST_NAME;
                    break;
                case ST_NAME:
                    // Only the last part of the name is kept, so the file stays in dirPath.
                    fillName = new File(new String(h, UTF_8)).getName();
                    fillState = ST_DATA_LEN;
                    break;
                case ST_DATA_LEN:
                    fillRemaining = BytesUtils.bytesToLong(h);
                    if (fillRemaining < 0) {
                        throw new IOException("Bad data length " + fillRemaining);
                    }
                    // The directory is made if missing, and a file of the same name in it is
                    // overwritten.
                    if (fillKind == KIND_FILE) {
                        File dir = new File(dirPath);
                        if (!dir.isDirectory()) {
                            dir.mkdirs();
                        }
                        fillFile = new File(dir, fillName);
                        fillOut = new FileOutputStream(fillFile);
                    } else {
                        fillBytes = new ByteArrayOutputStream();
                    }
                    fillState = ST_DATA;
                    break;
            }
        }
        return fillState == ST_DONE;
    }

    /**
     * Bytes the current part needs: 8 for the command header, 5 for session id and kind, 4 for the
     * name length, the name's own length, and 8 for the data length.
     */
    private int headNeed() {
        switch (fillState) {
            case ST_CMD:
                return 8;
            case ST_SESSION:
                return 5;
            case ST_NAME_LEN:
                return 4;
            case ST_NAME:
                return fillNameLen;
            default:
                return 8;
        }
    }

    /**
     * The file is closed before its session is added, so the FileSession refers to complete data;
     * then either another session is expected or the command is done.
     */
    private void finishSession() throws IOException {
        if (fillOut != null) {
            fillOut.close();
            fillOut = null;
            sessions.add(new FileSession(fillSessionId, fillFile));
        } else {
            sessions.add(new ByteSession(fillSessionId, fillBytes.toByteArray()));
            fillBytes = null;
        }
        sessionNum = sessions.size();
        fillState = sessions.size() < fillSessions ? ST_SESSION : ST_DONE;
    }

    private static byte[] slice(byte[] b, int from, int n) {
        byte[] r = new byte[n];
        System.arraycopy(b, from, r, 0, n);
        return r;
    }
}
