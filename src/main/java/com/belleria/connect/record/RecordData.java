/*
 * Holds one recorded ride: summary totals and averages in public fields, per-sample series for
 * distance, speed, heart rate, cadence, power, altitude, temperature and position, and a lap list.
 * The series grow one value at a time through the add methods, or are replaced from JSON arrays by
 * the set...List methods. The matching get...JsonArr methods turn them back into JSON arrays, so a
 * series can be stored as JSON and restored. Numbers stay JSON numbers, while each position or lap
 * is packed into one comma-separated string. Serializable lets the record travel in Intent and
 * Bundle extras.
 */
package com.belleria.connect.record;

import com.belleria.connect.common.Constant;
import com.google.android.libraries.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class RecordData implements Serializable {
    public String deviceSeries = "";
    public int avgHeartRate;
    public int maxHeartRate;
    public int avgPower;
    public int maxPower;
    public int avgCadence;
    public int maxCadence;
    public float avgTemperature;
    public float maxTemperature;
    public float avgSpeed;
    public float maxSpeed;
    public float distance;
    public float avgAltitude;
    public float maxAltitude;
    public int totalAscent;
    public int totalDescent;
    public long totalTime;
    public long movingTime;

    public Date startTime;

    public String dataPath = "";
    /**
     * Stays -1 until setType assigns a value.
     */
    public int type = -1;

    /**
     * Each series grows on its own; nothing here keeps the lists the same length or aligned by
     * index.
     */
    public List<LapData> mLapDataList = new ArrayList<>();
    public List<Float> mDistanceList = new ArrayList<>();
    public List<Float> mSpeedList = new ArrayList<>();
    public List<Integer> mHeartRateList = new ArrayList<>();
    public List<Integer> mCadenceList = new ArrayList<>();
    public List<Integer> mPowerList = new ArrayList<>();
    public List<Float> mAltitudeList = new ArrayList<>();
    public List<Float> mTemperatureList = new ArrayList<>();
    public List<LatLng> mLocationList = new ArrayList<>();

    /**
     * Both start at Constant.NONE_VALUE, not 0 like the metrics below them.
     */
    public float oca = Constant.NONE_VALUE, ocp = Constant.NONE_VALUE;
    public int zonesTarget_FTP, zonesTarget_MaxHeartRate;
    public int normalized_power = 0;
    public float intensity_factor = 0;
    public int left_right_balance = 0;
    public float avg_left_pedal_smoothness = 0, avg_right_pedal_smoothness = 0;
    public float avg_left_torque_effectiveness = 0, avg_right_torque_effectiveness = 0;
    public float training_stress_score = 0;


    /**
     * getLapsJsonArr writes a lap as "duration,distance,avgSpeed", and setLapDataList reads it
     * back in that order.
     */
    static class LapData implements Serializable {
        long duration;
        float distance;
        float avgSpeed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public JSONArray getDistancesJsonArr() {
        return getFloatJsonArr(mDistanceList);
    }

    public void setDistanceList(JSONArray jsonArr) {
        setFloatListWithJsonArr(mDistanceList, jsonArr);
    }

    public JSONArray getSpeedsJsonArr() {
        return getFloatJsonArr(mSpeedList);
    }

    public void setSpeedList(JSONArray jsonArr) {
        setFloatListWithJsonArr(mSpeedList, jsonArr);
    }

    public JSONArray getHeartRatesJsonArr() {
        return getIntegerJsonArr(mHeartRateList);
    }

    public void setHeartRateList(JSONArray jsonArr) {
        setIntegerListWithJsonArr(mHeartRateList, jsonArr);
    }

    public JSONArray getCadencesJsonArr() {
        return getIntegerJsonArr(mCadenceList);
    }

    public void setCadenceList(JSONArray jsonArr) {
        setIntegerListWithJsonArr(mCadenceList, jsonArr);
    }

    public JSONArray getPowersJsonArr() {
        return getIntegerJsonArr(mPowerList);
    }

    public void setPowerList(JSONArray jsonArr) {
        setIntegerListWithJsonArr(mPowerList, jsonArr);
    }

    public JSONArray getAltitudesJsonArr() {
        return getFloatJsonArr(mAltitudeList);
    }

    public void setAltitudeList(JSONArray jsonArr) {
        setFloatListWithJsonArr(mAltitudeList, jsonArr);
    }

    public JSONArray getTemperaturesJsonArr() {
        return getFloatJsonArr(mTemperatureList);
    }

    public void setTemperatureList(JSONArray jsonArr) {
        setFloatListWithJsonArr(mTemperatureList, jsonArr);
    }

    private JSONArray getFloatJsonArr(List<Float> al) {
        JSONArray jsonArr = new JSONArray();
        for (Float v : al) {
            jsonArr.put(v);
        }
        return jsonArr;
    }

    /**
     * Clears the target first, so the call replaces the series rather than appending to it.
     * optDouble yields NaN for an entry that is not numeric, and narrowing to float drops digits
     * beyond float precision.
     */
    private void setFloatListWithJsonArr(List<Float> al, JSONArray jsonArr) {
        al.clear();
        for (int i = 0; i < jsonArr.length(); i++) {
            al.add((float) jsonArr.optDouble(i));
        }
    }

    private JSONArray getIntegerJsonArr(List<Integer> al) {
        JSONArray jsonArr = new JSONArray();
        for (Integer v : al) {
            jsonArr.put(v);
        }
        return jsonArr;
    }

    /**
     * Replaces the series like the float version. optInt yields 0 for a non-numeric entry and
     * truncates fractions, so 72.9 becomes 72.
     */
    private void setIntegerListWithJsonArr(List<Integer> al, JSONArray jsonArr) {
        al.clear();
        for (int i = 0; i < jsonArr.length(); i++) {
            al.add(jsonArr.optInt(i));
        }
    }

    public JSONArray getLocationsJsonArr() {
        JSONArray jsonArr = new JSONArray();
        for (LatLng ll : mLocationList) {
            // Locale.US forces a dot as the decimal separator; a locale that writes decimal commas
            // would add commas that setLocationList's split cannot tell apart. %f keeps six
            // decimals, so 52.52 and 13.405 become "52.520000,13.405000".
            jsonArr.put(String.format(Locale.US, "%f,%f", ll.latitude, ll.longitude));
        }
        return jsonArr;
    }

    public void setLocationList(JSONArray jsonArr) {
        // A null array leaves the current positions untouched. An entry without a comma throws
        // ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException;
        // because the list was already cleared, it keeps only the entries parsed before the
        // failure.
        if (jsonArr == null) return;
        mLocationList.clear();
        for (int i = 0; i < jsonArr.length(); i++) {
            String[] latLon = jsonArr.optString(i).split(",");
            mLocationList.add(new LatLng(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])));
        }
    }

    public JSONArray getLapsJsonArr() {
        JSONArray jsonArr = new JSONArray();
        for (LapData lap : mLapDataList) {
            // Duration 3600, distance 12.5 and speed 20.0 give "3600,12.500000,20.000000";
            // Locale.US keeps the commas as the only separators.
            jsonArr.put(String.format(Locale.US, "%d,%f,%f", lap.duration, lap.distance, lap.avgSpeed));
        }
        return jsonArr;
    }

    public void setLapDataList(JSONArray jsonArr) {
        // Same null and parse rules as setLocationList; Long.parseLong rejects a duration written
        // with a decimal point.
        if (jsonArr == null) return;
        mLapDataList.clear();
        for (int i = 0; i < jsonArr.length(); i++) {
            String[] lapData = jsonArr.optString(i).split(",");
            RecordData.LapData lap = new RecordData.LapData();
            lap.duration = Long.parseLong(lapData[0]);
            lap.distance = Float.parseFloat(lapData[1]);
            lap.avgSpeed = Float.parseFloat(lapData[2]);
            mLapDataList.add(lap);
        }
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public void addDistance(float d) {
        mDistanceList.add(d);
    }

    public void addSpeed(float s) {
        mSpeedList.add(s);
    }

    public void addHeartRate(int hr) {
        mHeartRateList.add(hr);
    }

    public void addCadence(int c) {
        mCadenceList.add(c);
    }

    public void addPower(int p) {
        mPowerList.add(p);
    }

    public void addAltitude(float a) {
        mAltitudeList.add(a);
    }

    public void addTemperature(float t) {
        mTemperatureList.add(t);
    }

    public void addLocation(LatLng l) {
        mLocationList.add(l);
    }

    public void addLap(LapData l) {
        mLapDataList.add(l);
    }

}
