/*
 * Reads a FIT activity file from storage and turns its decoded messages into a RecordData object
 * for the record screens. parse() checks that external storage is mounted and the file exists,
 * runs an integrity check on one stream, then decodes a second stream through a MesgBroadcaster
 * that calls back into this object's onMesg overloads. Those callbacks append record and lap
 * messages to lists and keep only the latest session, zones-target, file-id and device-info
 * message. convertToRecordData() reads that collected state after parse(), maps missing fields to
 * Constant.NONE_VALUE and, for the X2 series only, also maps raw sentinel values to
 * Constant.NONE_VALUE.
 */
package com.belleria.connect.record;

import android.os.Environment;

import com.garmin.fit.Decode;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.DeviceInfoMesgListener;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.FileIdMesgListener;
import com.garmin.fit.Fit;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LapMesgListener;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionMesgListener;
import com.garmin.fit.ZonesTargetMesg;
import com.garmin.fit.ZonesTargetMesgListener;
import com.google.android.libraries.maps.model.LatLng;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.common.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance is registered as all six listener kinds, so it holds every decoded message; the
 * lists are only ever appended to, so each file needs a fresh instance or a second parse() would
 * add to the first file's data.
 */
public class FitParser implements RecordMesgListener, LapMesgListener, SessionMesgListener, ZonesTargetMesgListener, FileIdMesgListener, DeviceInfoMesgListener {

    /**
     * Semicircles per degree: FIT positions use 2^31 semicircles for 180 degrees, so this is
     * 2147483648 / 180.0, about 11930464.71; the long suffix keeps 0x80000000 positive instead of
     * the int value -2147483648.
     */
    private static final double SEMICIRCLE_FACTOR = 0x80000000L / 180.0;

    /**
     * Largest unsigned 8-bit and 16-bit values; for X2 files a field holding exactly this raw
     * value is treated as no reading and replaced by Constant.NONE_VALUE after the null checks.
     */
    int X2_NONE_VALUE_HeartRate = 0xff; //255
    int X2_NONE_VALUE_Cadence = 0xff; //255
    int X2_NONE_VALUE_Power = 0xffff; //65535

    /**
     * Filled in file order by the onMesg callbacks while decode.read runs, then read by
     * convertToRecordData.
     */
    private List<RecordMesg> recordMesgList;
    private List<LapMesg> lapMesgList;
    /**
     * Only the last message of each of these kinds is kept; an earlier one of the same kind is
     * overwritten.
     */
    private SessionMesg sessionMesg;
    private ZonesTargetMesg zonesTargetMesg;
    private FileIdMesg fileIdMesg;
    private DeviceInfoMesg deviceInfoMesg;

    public FitParser() {
        recordMesgList = new ArrayList<>();
        lapMesgList = new ArrayList<>();
    }


    /**
     * Parse fit file.
     *
     * @param filePath Fit file path.
     * @return Success or fail of parsing result.
     */
    public boolean parse(String filePath) {

        Decode decode = new Decode();
        // The broadcaster wraps the decoder and dispatches each decoded message to the listeners
        // registered for its type.
        MesgBroadcaster mesgBroadcaster = new MesgBroadcaster(decode);

        System.out.printf("FIT Decode - Protocol %d.%d Profile %.2f %s\n",
                Fit.PROTOCOL_VERSION_MAJOR,
                Fit.PROTOCOL_VERSION_MINOR,
                20.43,
                "Release");

        File inputFile;
        try {

            // The storage state is checked first, so an unmounted external storage yields false
            // before the path is examined at all.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                return false;

            inputFile = new File(filePath);

            // Check File
            if (!inputFile.exists())
                return false;

        } catch (Exception e) {
            // An exception from the storage or existence checks, such as a SecurityException from
            // File.exists, is logged and reported as false rather than thrown.
            e.printStackTrace();
            return false;
        }

        FileInputStream inputStream;
        try {
            // Failing to open a file that passed the existence check is thrown as a
            // RuntimeException, unlike the false returns above, so callers have to handle both
            // outcomes.
            inputStream = new FileInputStream(inputFile);
        } catch (IOException e) {
            //invalid or write protected file path given
            throw new RuntimeException("Error opening file " + filePath + " [1]");
        }

        try {
            // checkFileIntegrity reads through the stream to verify it, which is why this stream
            // is closed and a second one is opened for decoding; a failed check is only logged and
            // decoding still goes ahead.
            if (!decode.checkFileIntegrity(inputStream))
                throw new RuntimeException("FIT file integrity failed.");
        } catch (RuntimeException e) {
            // The integrity failure and any runtime exception from the check end here, so a file
            // that fails the check still reaches decode.read.
            System.err.print("Exception Checking File Integrity: ");
            System.err.println(e.getMessage());
            System.err.println("Trying to continue...");
        } finally {
            try {
                // Closed in finally whether the check passed, failed or threw.
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        FileInputStream in;
        try {
            in = new FileInputStream(inputFile);
        } catch (IOException e) {
            //invalid or write protected file path given
            throw new RuntimeException("Error opening file " + filePath + " [2]");
        }

        // Broadcaster Mesage Listener
        mesgBroadcaster.addListener((RecordMesgListener) this);
        // The casts pick the matching addListener overload; without them the calls would be
        // ambiguous because this class implements all six listener interfaces.
        mesgBroadcaster.addListener((LapMesgListener) this);
        mesgBroadcaster.addListener((SessionMesgListener) this);
        mesgBroadcaster.addListener((ZonesTargetMesgListener) this);
        mesgBroadcaster.addListener((FileIdMesgListener) this);
        mesgBroadcaster.addListener((DeviceInfoMesgListener) this);

        try {
            // Each decoded message calls one onMesg method synchronously, so the lists and fields
            // are complete when read returns.
            decode.read(in, mesgBroadcaster, mesgBroadcaster);
        } catch (FitRuntimeException e) {
            // When only the file data size was invalid, continue reading from the next file.
            if (!decode.getInvalidFileDataSize()) {

                // Any decode error other than an invalid data size closes the stream and returns
                // false; messages received before the error stay in the collected state.
                System.err.print("Exception decoding file: ");
                System.err.println(e.getMessage());
                try {
                    in.close();
                } catch (IOException e1) {
                    throw new RuntimeException(e1);
                }
                return false;

            } else {
                // For an invalid data size, nextFile resets the decoder so reading continues from
                // the current stream position; a failure in this second read closes the stream and
                // rethrows instead of returning false.
                decode.nextFile();
                try {
                    decode.read(in, mesgBroadcaster, mesgBroadcaster);
                } catch (FitRuntimeException e2) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                        throw new RuntimeException(e1);
                    }
                    throw e2;
                }
            }
        }

        try {
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // True only means decoding finished; it is returned even when no session or record message
        // arrived, in which case convertToRecordData yields default or empty data.
        System.out.println("Done!");
        return true;
    }

    @Override
    public void onMesg(LapMesg mesg) {
        // Appended in arrival order; the list position later becomes the lap number shown in the
        // lap list.
        lapMesgList.add(mesg);
    }

    @Override
    public void onMesg(RecordMesg recordMesg) {
        recordMesgList.add(recordMesg);
    }

    @Override
    public void onMesg(SessionMesg sessionMesg) {
        // A later session message replaces an earlier one, so multi-session files keep only the
        // last.
        this.sessionMesg = sessionMesg;
    }

    @Override
    public void onMesg(ZonesTargetMesg zonesTargetMesg) {
        this.zonesTargetMesg = zonesTargetMesg;
    }

    @Override
    public void onMesg(FileIdMesg fileIdMesg) {
        this.fileIdMesg = fileIdMesg;
    }

    @Override
    public void onMesg(DeviceInfoMesg deviceInfoMesg) {
        this.deviceInfoMesg = deviceInfoMesg;
    }

    public static double semi2deg(int semicircle) {
        // Example: 1073741824 (2^30) / 11930464.71 gives 90.0 degrees and -1073741824 gives -90.0;
        // a 0 from a missing position gives 0.0.
        return (double) semicircle / SEMICIRCLE_FACTOR;
    }

    /**
     * Convert parsed fit data to {@link RecordData}.
     *
     * @return The record data base on the parsed fit file.
     */
    public RecordData convertToRecordData() {

        // Any exception during conversion is printed and turns the whole result into null, so
        // callers must check for null as well as for NONE_VALUE fields.
        RecordData rData = new RecordData();

        try {

            // Without a file-id message both codes are 0, no series branch matches and
            // deviceSeries keeps the value RecordData starts with.
            int manufacturer = fileIdMesg != null ? (int) fileIdMesg.getManufacturer() : 0;
            int product = fileIdMesg != null ? (int) fileIdMesg.getProduct() : 0;

            // The manufacturer and product codes select the localized series name; isDeviceX2
            // later compares against the X2 name to switch on sentinel mapping.
            if (manufacturer == 45 && product == 22582) {
                rData.deviceSeries = MainApplication.mContext.getString(R.string.Device_series_X5E);
            } else if (manufacturer == 45 && product == 22579) {
                rData.deviceSeries = MainApplication.mContext.getString(R.string.Device_series_X3);
            } else if (manufacturer == 45 && product == 22578) {
                rData.deviceSeries = MainApplication.mContext.getString(R.string.Device_series_X2);
            }

            /* SessionMesg */
            if (sessionMesg != null) {
                // Each getter returns null when the field is absent from the message; null becomes
                // Constant.NONE_VALUE (startTime becomes null) so every numeric field holds a
                // value.
                rData.startTime = sessionMesg.getStartTime() == null ? null : sessionMesg.getStartTime().getDate();
                rData.distance = sessionMesg.getTotalDistance() == null ? Constant.NONE_VALUE : sessionMesg.getTotalDistance();
                // longValue truncates fractional seconds, e.g. 3599.9 s becomes 3599.
                rData.totalTime = sessionMesg.getTotalElapsedTime() == null ? Constant.NONE_VALUE : sessionMesg.getTotalElapsedTime().longValue();
                rData.movingTime = sessionMesg.getTotalTimerTime() == null ? Constant.NONE_VALUE : sessionMesg.getTotalTimerTime().longValue();
                rData.avgSpeed = sessionMesg.getAvgSpeed() == null ? Constant.NONE_VALUE : sessionMesg.getAvgSpeed();
                rData.maxSpeed = sessionMesg.getMaxSpeed() == null ? Constant.NONE_VALUE : sessionMesg.getMaxSpeed();
                rData.avgHeartRate = sessionMesg.getAvgHeartRate() == null ? Constant.NONE_VALUE : sessionMesg.getAvgHeartRate();
                rData.maxHeartRate = sessionMesg.getMaxHeartRate() == null ? Constant.NONE_VALUE : sessionMesg.getMaxHeartRate();
                // For X2 files the raw 255 is treated as missing too: a stored avgHeartRate of 255
                // becomes Constant.NONE_VALUE, while 150 stays 150.
                if(isDeviceX2(rData)){
                    rData.avgHeartRate = getX2Value(rData.avgHeartRate, X2_NONE_VALUE_HeartRate);
                    rData.maxHeartRate = getX2Value(rData.maxHeartRate, X2_NONE_VALUE_HeartRate);
                }
                rData.avgCadence = sessionMesg.getAvgCadence() == null ? Constant.NONE_VALUE : sessionMesg.getAvgCadence();
                rData.maxCadence = sessionMesg.getMaxCadence() == null ? Constant.NONE_VALUE : sessionMesg.getMaxCadence();
                if(isDeviceX2(rData)){
                    rData.avgCadence = getX2Value(rData.avgCadence, X2_NONE_VALUE_Cadence);
                    rData.maxCadence = getX2Value(rData.maxCadence, X2_NONE_VALUE_Cadence);
                }
                rData.avgPower = sessionMesg.getAvgPower() == null ? Constant.NONE_VALUE : sessionMesg.getAvgPower();
                rData.maxPower = sessionMesg.getMaxPower() == null ? Constant.NONE_VALUE : sessionMesg.getMaxPower();
                if(isDeviceX2(rData)){
                    rData.avgPower = getX2Value(rData.avgPower, X2_NONE_VALUE_Power);
                    rData.maxPower = getX2Value(rData.maxPower, X2_NONE_VALUE_Power);
                }
                rData.avgAltitude = sessionMesg.getAvgAltitude() == null ? Constant.NONE_VALUE : sessionMesg.getAvgAltitude();
                rData.maxAltitude = sessionMesg.getMaxAltitude() == null ? Constant.NONE_VALUE : sessionMesg.getMaxAltitude();
                rData.avgTemperature = sessionMesg.getAvgTemperature() == null ? Constant.NONE_VALUE : (float) sessionMesg.getAvgTemperature();
                rData.maxTemperature = sessionMesg.getMaxTemperature() == null ? Constant.NONE_VALUE : (float) sessionMesg.getMaxTemperature();
                rData.totalAscent = sessionMesg.getTotalAscent() == null ? Constant.NONE_VALUE : sessionMesg.getTotalAscent();
                rData.totalDescent = sessionMesg.getTotalDescent() == null ? Constant.NONE_VALUE : sessionMesg.getTotalDescent();
                rData.normalized_power = sessionMesg.getNormalizedPower() == null ? Constant.NONE_VALUE : sessionMesg.getNormalizedPower();
                rData.training_stress_score = sessionMesg.getTrainingStressScore() == null ? Constant.NONE_VALUE : sessionMesg.getTrainingStressScore();
                rData.intensity_factor = sessionMesg.getIntensityFactor() == null ? Constant.NONE_VALUE : sessionMesg.getIntensityFactor();
                rData.avg_left_pedal_smoothness = sessionMesg.getAvgLeftPedalSmoothness() == null ? Constant.NONE_VALUE : sessionMesg.getAvgLeftPedalSmoothness();
                rData.avg_right_pedal_smoothness = sessionMesg.getAvgRightPedalSmoothness() == null ? Constant.NONE_VALUE : sessionMesg.getAvgRightPedalSmoothness();
                rData.avg_left_torque_effectiveness = sessionMesg.getAvgLeftTorqueEffectiveness() == null ? Constant.NONE_VALUE : sessionMesg.getAvgLeftTorqueEffectiveness();
                rData.avg_right_torque_effectiveness = sessionMesg.getAvgRightTorqueEffectiveness() == null ? Constant.NONE_VALUE : sessionMesg.getAvgRightTorqueEffectiveness();
                rData.left_right_balance = sessionMesg.getLeftRightBalance() == null ? Constant.NONE_VALUE : sessionMesg.getLeftRightBalance();
                // All these metrics use the 65535 sentinel; only an exact match is replaced, and
                // float fields such as intensity_factor are compared after the int sentinel is
                // widened to float.
                if(isDeviceX2(rData)){
                    rData.normalized_power = getX2Value(rData.normalized_power, X2_NONE_VALUE_Power);
                    rData.training_stress_score = getX2Value(rData.training_stress_score, X2_NONE_VALUE_Power);
                    rData.intensity_factor = getX2Value(rData.intensity_factor, X2_NONE_VALUE_Power);
                    rData.avg_left_pedal_smoothness = getX2Value(rData.avg_left_pedal_smoothness, X2_NONE_VALUE_Power);
                    rData.avg_right_pedal_smoothness = getX2Value(rData.avg_right_pedal_smoothness, X2_NONE_VALUE_Power);
                    rData.avg_left_torque_effectiveness = getX2Value(rData.avg_left_torque_effectiveness, X2_NONE_VALUE_Power);
                    rData.avg_right_torque_effectiveness = getX2Value(rData.avg_right_torque_effectiveness, X2_NONE_VALUE_Power);
                    rData.left_right_balance = getX2Value(rData.left_right_balance, X2_NONE_VALUE_Power);
                }
            }

            /* LapMesg */
            for (int i = 0; i < lapMesgList.size(); ++i) {
                // Each lap becomes one LapData; a missing field becomes NONE_VALUE, which the lap
                // list shows as the no-data text, and duration is truncated to whole seconds.
                LapMesg lapMesg = lapMesgList.get(i);

                RecordData.LapData lData = new RecordData.LapData();
                lData.duration = lapMesg.getTotalTimerTime() == null ? Constant.NONE_VALUE : lapMesg.getTotalTimerTime().longValue();
                lData.distance = lapMesg.getTotalDistance() == null ? Constant.NONE_VALUE : lapMesg.getTotalDistance();
                lData.avgSpeed = lapMesg.getAvgSpeed() == null ? Constant.NONE_VALUE : lapMesg.getAvgSpeed();
                rData.addLap(lData);
            }

            /* RecordMesg */
            for (int i = 0; i < recordMesgList.size(); ++i) {
                // Each record calls every add method exactly once, with NONE_VALUE placeholders
                // for missing fields, so the per-sample series are fed in step, one entry per
                // record.
                RecordMesg recordMesg = recordMesgList.get(i);

                float d = recordMesg.getDistance() == null ? Constant.NONE_VALUE : recordMesg.getDistance();
                float v = recordMesg.getSpeed() == null ? Constant.NONE_VALUE : recordMesg.getSpeed();
                int hr = recordMesg.getHeartRate() == null ? Constant.NONE_VALUE : recordMesg.getHeartRate();
                int cadence = recordMesg.getCadence() == null ? Constant.NONE_VALUE : recordMesg.getCadence();
                int power = recordMesg.getPower() == null ? Constant.NONE_VALUE : recordMesg.getPower();
                float altitude = recordMesg.getAltitude() == null ? Constant.NONE_VALUE : recordMesg.getAltitude();
                float temperature = recordMesg.getTemperature() == null ? Constant.NONE_VALUE : recordMesg.getTemperature();
                // A missing position becomes 0 semicircles, giving LatLng (0.0, 0.0) rather than
                // NONE_VALUE.
                int lat = recordMesg.getPositionLat() == null ? 0 : recordMesg.getPositionLat();
                int lng = recordMesg.getPositionLong() == null ? 0 : recordMesg.getPositionLong();

                // Per-sample X2 sentinels: heart rate and cadence of 255 and power of 65535 become
                // NONE_VALUE; speed, altitude and temperature are left as read.
                if(isDeviceX2(rData)){
                    hr = getX2Value(hr, X2_NONE_VALUE_HeartRate);
                    cadence = getX2Value(cadence, X2_NONE_VALUE_Cadence);
                    power = getX2Value(power, X2_NONE_VALUE_Power);
                }

                rData.addDistance(d);
                rData.addSpeed(v);
                rData.addHeartRate(hr);
                rData.addCadence(cadence);
                rData.addPower(power);
                rData.addAltitude(altitude);
                rData.addTemperature(temperature);
                rData.addLocation(new LatLng(semi2deg(lat), semi2deg(lng)));
            }

            /* ZonesTargetMesg */
            if (zonesTargetMesg != null) {
                // Absent fields become NONE_VALUE; for X2 files a max heart rate of 255 or an FTP
                // of 65535 also becomes NONE_VALUE.
                rData.zonesTarget_MaxHeartRate = zonesTargetMesg.getMaxHeartRate() == null ? Constant.NONE_VALUE : zonesTargetMesg.getMaxHeartRate();
                rData.zonesTarget_FTP = zonesTargetMesg.getFunctionalThresholdPower() == null ? Constant.NONE_VALUE : zonesTargetMesg.getFunctionalThresholdPower();

                if(isDeviceX2(rData)){
                    rData.zonesTarget_MaxHeartRate = getX2Value(rData.zonesTarget_MaxHeartRate, X2_NONE_VALUE_HeartRate);
                    rData.zonesTarget_FTP = getX2Value(rData.zonesTarget_FTP, X2_NONE_VALUE_Power);
                }
            }

            // The descriptor holds "oca" and "ocp" values, each followed by its number, separated by "_"
            if (deviceInfoMesg != null) {
                // -1 marks a key not found; for a descriptor such as "dev_oca_1.5_ocp_2" the loop
                // finds each key and reads the token after it, giving oca 1.5 and ocp 2.0, and a
                // parsed value of exactly -1 is also stored as NONE_VALUE.
                float oca = -1;
                float ocp = -1;
                try {
                    String descriptor = deviceInfoMesg.getDescriptor();
                    String[] descriptorSplit = descriptor.split("_");

                    int size = descriptorSplit.length;

                    for (int i = 0; i < size; ++i) {
                        String value = descriptorSplit[i];
                        if (value.equalsIgnoreCase("oca")) {
                            // A key in the last position has no number after it and is skipped.
                            if ((i + 1) < size) {
                                // A null descriptor or a non-numeric token lands in the inner
                                // catch, which ends the loop but keeps any value already parsed,
                                // so conversion continues.
                                oca = Float.valueOf(descriptorSplit[i + 1]);
                            }
                        }

                        if (value.equalsIgnoreCase("ocp")) {
                            if ((i + 1) < size) {
                                ocp = Float.valueOf(descriptorSplit[i + 1]);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                rData.oca = (oca == -1 ? Constant.NONE_VALUE : oca);
                rData.ocp = (ocp == -1 ? Constant.NONE_VALUE : ocp);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return rData;
    }

    private boolean isDeviceX2(RecordData rData){
        boolean ret = false;
        // Depends on deviceSeries having been set by the manufacturer and product check at the top
        // of convertToRecordData.
        if(rData.deviceSeries.contentEquals(MainApplication.mContext.getString(R.string.Device_series_X2))){
            ret = true;
        }
        return ret;
    }

    private float getX2Value(float value, int none_value) {
        // Only an exact match with the sentinel is replaced; the int sentinel is widened to float
        // for the comparison, e.g. 255.0f matches 255.
        return (value == none_value ? Constant.NONE_VALUE : value);
    }

    private int getX2Value(int value, int none_value) {
        return (value == none_value ? Constant.NONE_VALUE : value);
    }
}
