/*
 * Builds a fixed FIT activity file for the record tests. The file holds a file-id message, 20
 * record messages with a lap message after each 10, and one session message with the totals. The
 * constants give the values that the tests expect back.
 */
package com.belleria.connect.record;

import com.garmin.fit.DateTime;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Manufacturer;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;

import java.io.File;
import java.util.Date;

/**
 * A FIT activity file written with the Garmin FIT SDK for the record tests: 2 laps of 10 records,
 * one a second, riding east along latitude 25 at 5 m/s with the heart rate climbing from 120.
 */
public final class TestRide {
    public static final int RECORDS = 20;
    public static final float SPEED = 5f;
    /** 19 seconds between the first and last record, 5 m a second. */
    public static final float DISTANCE = 95f;
    /**
     * Seconds from the first to the last record. The laps screen shows it as 00:00:19.
     */
    public static final float ELAPSED = 19f;
    public static final double START_LAT = 25.0, START_LNG = 121.5;

    private TestRide() {
    }

    private static int semicircles(double degrees) {
        // FIT semicircles: 2^31 steps per 180 degrees, so 25.0 becomes 298261618 and 121.5 becomes
        // 1449551462.
        return (int) Math.round(degrees * (2147483648.0 / 180.0));
    }

    public static File write(File file, Date start) {
        // Creates the parent directories, because the tests write into cache and download folders.
        file.getParentFile().mkdirs();
        FileEncoder encoder = new FileEncoder(file, Fit.ProtocolVersion.V2_0);
        long t0 = start.getTime();

        FileIdMesg fileId = new FileIdMesg();
        fileId.setType(com.garmin.fit.File.ACTIVITY);
        fileId.setManufacturer(Manufacturer.DEVELOPMENT);
        fileId.setProduct(1);
        fileId.setTimeCreated(new DateTime(start));
        encoder.write(fileId);

        for (int lap = 0; lap < 2; lap++) {
            // Record indices run 0 to 9 for lap 0 and 10 to 19 for lap 1.
            for (int i = lap * 10; i < lap * 10 + 10; i++) {
                RecordMesg record = new RecordMesg();
                record.setTimestamp(new DateTime(new Date(t0 + i * 1000L)));
                record.setPositionLat(semicircles(START_LAT));
                // Each record moves 0.00005 degrees east along the fixed latitude.
                record.setPositionLong(semicircles(START_LNG + i * 0.00005));
                record.setDistance(i * SPEED);
                record.setSpeed(SPEED);
                // The heart rate rises by one per record, from 120 to 139, which is the session
                // maximum.
                record.setHeartRate((short) (120 + i));
                encoder.write(record);
            }
            LapMesg lapMesg = new LapMesg();
            // Lap 1 starts 10 s after the start and ends at its last record, 19 s in.
            lapMesg.setStartTime(new DateTime(new Date(t0 + lap * 10000L)));
            lapMesg.setTimestamp(new DateTime(new Date(t0 + lap * 10000L + 9000L)));
            lapMesg.setTotalTimerTime(lap == 0 ? 10f : 9f);
            lapMesg.setTotalElapsedTime(lap == 0 ? 10f : 9f);
            // The lap distances, 50 and 45, add up to DISTANCE.
            lapMesg.setTotalDistance(lap == 0 ? 50f : 45f);
            lapMesg.setAvgSpeed(SPEED);
            encoder.write(lapMesg);
        }

        SessionMesg session = new SessionMesg();
        session.setStartTime(new DateTime(start));
        session.setTimestamp(new DateTime(new Date(t0 + 19000L)));
        session.setTotalElapsedTime(ELAPSED);
        session.setTotalTimerTime(ELAPSED);
        session.setTotalDistance(DISTANCE);
        session.setAvgSpeed(SPEED);
        session.setMaxSpeed(SPEED);
        session.setAvgHeartRate((short) 130);
        session.setMaxHeartRate((short) 139);
        encoder.write(session);
        // The encoder is closed before the file is returned, so readers get the finished file.
        encoder.close();
        return file;
    }
}
