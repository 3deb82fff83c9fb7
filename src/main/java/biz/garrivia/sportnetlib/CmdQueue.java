/*
 * Holds commands in a list from which removeTop takes the entry at index 0, returning null when
 * the list is empty. Cmd carries a type code, an argument and an error number. Its subclasses
 * attach either a route-out record or a track-in record. The integer constants are command codes
 * and session field codes.
 */
package biz.garrivia.sportnetlib;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class CmdQueue {

    public static final int GetTrackList = 1;
    public static final int GetTrackData = 2;
    public static final int SendRouteData = 5;

    public static final int CancelDataSend = 9;

    ArrayList<Cmd> _cmds =new ArrayList<>();

    public Cmd removeTop(){
        if (_cmds.size() == 0)
            return null;
        // Removing index 0 shifts the remaining entries down, so the next call returns what was
        // second.
        return _cmds.remove(0);
    }

    public final static int SESSION_FILE_NAME = 100;
    public final static int SESSION_FILE = 101;

    public static class Cmd {
        public int type;
        public long arg;
        public int err_num;

        public Cmd(){
            type = 0;
            arg = 0;
            err_num = 0;
        }
    }

    public static class ClientRouteOutCmd extends Cmd {
        public ClientRouteOut routeout;
        public byte[] name_bytes;

        public ClientRouteOutCmd(){
            routeout = null;
            name_bytes = null;
        }

        /**
         * The record is stored even when the checks fail. The method returns true only if filepath
         * names an existing, readable regular file, and only then sets name_bytes to the UTF-8
         * bytes of the last path component, so /a/b/run.gpx gives the bytes of run.gpx. A null
         * filepath makes the File constructor throw NullPointerException.
         */
        public boolean setClientRouteOut(ClientRouteOut to){
            routeout = to;
            File f = new File(to.filepath);
            if (!f.exists() || !f.isFile()){
                return false;
            }
            if (!f.canRead())
                return false;
            name_bytes = f.getName().getBytes(Charset.forName("UTF-8"));
            return true;
        }
    }

    public final static int SESSION_ID = 23;
    public final static int SESSION_TIMESTAMP = 22;
    public final static int SESSION_TYPE = 21;
    public final static int SESSION_JSON_STRING = 24;
    public final static int SESSION_FILE_SIZE = 25;


    public static class ClientTrackInCmd extends Cmd {
        public ClientTrackIn trackin;

        public ClientTrackInCmd(){
            trackin = null;
        }
    }

}
