/*
 * Builds a small FIT activity-summary file with the Garmin FIT SDK, made of one file-id message
 * and three activity messages, and feeds it to LibFit.decOneBuf in 20-byte pieces. The tests
 * expect every piece but the last to return 0. A complete valid file returns 3 on its last piece;
 * a file with one changed byte, or text that is not FIT, returns 2. initDecoder is called on each
 * new LibFit before feeding it, and rstDecoder is called between two replies on the same decoder.
 */
package com.melnevel.fit;

import static org.junit.Assert.assertEquals;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.BufferEncoder;
import com.garmin.fit.DateTime;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;

import org.junit.Test;

import java.util.Arrays;

/** LibFit tells a whole FIT reply, arriving in BLE-sized pieces, from a broken one. */
public class LibFitTest {

    private static byte[] reply() {
        BufferEncoder encoder = new BufferEncoder(Fit.ProtocolVersion.V1_0);
        FileIdMesg fileId = new FileIdMesg();
        fileId.setType(com.garmin.fit.File.ACTIVITY_SUMMARY);
        encoder.write(fileId);
        for (int i = 0; i < 3; i++) {
            ActivityMesg activity = new ActivityMesg();
            // Each activity is 3600 seconds after the one before. Its local timestamp is 28800
            // seconds (8 hours) ahead, so i = 1 gives 1000003600 and 1000032400.
            activity.setTimestamp(new DateTime(1000000000L + i * 3600));
            activity.setLocalTimestamp(1000028800L + i * 3600);
            activity.setTotalTimerTime(600f);
            encoder.write(activity);
        }
        return encoder.close();
    }

    /** Feeds 20-byte pieces; returns the result of the last one. */
    private static int feed(LibFit fit, byte[] data) {
        int ret = -1;
        for (int from = 0; from < data.length; from += 20) {
            byte[] piece = Arrays.copyOfRange(data, from, Math.min(data.length, from + 20));
            ret = fit.decOneBuf(piece, piece.length);
            // Only pieces with more data after them must return 0. The return value of the last
            // piece is passed back for the test to check.
            if (from + 20 < data.length) {
                assertEquals("piece at " + from, 0, ret);
            }
        }
        return ret;
    }

    @Test
    public void wholeReplyIsDone() {
        LibFit fit = new LibFit();
        fit.initDecoder();
        assertEquals(3, feed(fit, reply()));
        // The next command's reply starts afresh.
        fit.rstDecoder();
        assertEquals(3, feed(fit, reply()));
    }

    @Test
    public void replyWithAChangedByteIsAnError() {
        byte[] broken = reply();
        // XOR with 0x40 flips one bit of the middle byte, for example 0x00 to 0x40. That byte lies
        // inside the data the FIT file's CRC trailer covers.
        broken[broken.length / 2] ^= 0x40;
        LibFit fit = new LibFit();
        fit.initDecoder();
        assertEquals(2, feed(fit, broken));
    }

    @Test
    public void replyThatIsNoFitFileIsAnError() {
        LibFit fit = new LibFit();
        fit.initDecoder();
        byte[] text = "not a FIT file".getBytes();
        assertEquals(2, fit.decOneBuf(text, text.length));
    }
}
