/*
 * Decodes a FIT byte array into one DeviceSettings object. Four listeners on a single
 * MesgBroadcaster fill that shared object. Device settings give the time zone; bike profile gives
 * wheel size and bike weight. User profile gives age, gender, height and weight. Device info gives
 * product, serial number and hardware and software versions. run decodes the whole stream before
 * parse returns, so a missing field keeps the DeviceSettings default and a later message of the
 * same type overwrites an earlier one.
 */
package com.melnevel.fitwrapper.parser;

import android.util.Log;

import com.garmin.fit.BikeProfileMesg;
import com.garmin.fit.BikeProfileMesgListener;
import com.garmin.fit.Decode;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.DeviceInfoMesgListener;
import com.garmin.fit.DeviceSettingsMesg;
import com.garmin.fit.DeviceSettingsMesgListener;
import com.garmin.fit.Gender;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.UserProfileMesg;
import com.garmin.fit.UserProfileMesgListener;
import com.melnevel.blelib.bean.DeviceSettings;

import java.io.ByteArrayInputStream;

public class DeviceInfoParser {
    private final String TAG = getClass().getName();

    /**
     * 从fit数据中解析出信息
     * @param fitData 要解析的fit数据
     * @return 解析出的设备设置
     */
    public DeviceSettings parse(byte[] fitData) {
        final DeviceSettings deviceSettings = new DeviceSettings();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(fitData);
        Decode decode = new Decode();
        MesgBroadcaster mesgBroadcaster = new MesgBroadcaster(decode);

        // 获取时区信息
        mesgBroadcaster.addListener(new DeviceSettingsMesgListener() {
            @Override
            public void onMesg(DeviceSettingsMesg mesg) {
                // The UTC offset arrives as a Long and is stored as an int via intValue.
                Long offset = mesg.getUtcOffset();
                if (offset != null) {
                    deviceSettings.setTimezone(offset.intValue());
                }
            }
        });

        // 获取轮径和车重信息
        mesgBroadcaster.addListener(new BikeProfileMesgListener() {
            @Override
            public void onMesg(BikeProfileMesg mesg) {
                Float wheelSize = mesg.getCustomWheelsize();
                if (wheelSize != null)
                    deviceSettings.setWheelSize(wheelSize);

                Float bikeWeight = mesg.getBikeWeight();
                if (bikeWeight != null)
                    deviceSettings.setBikeWeight(bikeWeight);
            }
        });

        // 获取个人资料
        mesgBroadcaster.addListener(new UserProfileMesgListener() {
            @Override
            public void onMesg(UserProfileMesg mesg) {
                // Any exception skips the rest of this message, including values already read but
                // not yet set, and is only logged; the settings and bike listeners have no such
                // catch.
                try {
                    Short age = mesg.getAge();
                    Gender gender = mesg.getGender();
                    Float height = mesg.getHeight();
                    Float weight = mesg.getWeight();

                    if (age != null)
                        deviceSettings.setAge(age);
                    if (gender != null)
                        deviceSettings.setGendar(gender.getValue() == Gender.MALE.getValue());
                    if (height != null)
                        deviceSettings.setHeight(height);
                    if (weight != null)
                        deviceSettings.setWeight(weight);
                } catch (Exception e) {
                    Log.e(TAG, "restoreDeviceData.UserProfileMesg: 获取用户侧信息失败");
                }
            }
        });

        // 获取设备信息
        mesgBroadcaster.addListener(new DeviceInfoMesgListener() {
            @Override
            public void onMesg(DeviceInfoMesg mesg) {
                try {
                    Integer deviceType = mesg.getProduct();
                    Long serialNumber = mesg.getSerialNumber();
                    Short hardwareVersion = mesg.getHardwareVersion();
                    Float softwareVersion = mesg.getSoftwareVersion();

                    if (deviceType != null)
                        deviceSettings.setDeviceType(deviceType);
                    if (serialNumber != null)
                        deviceSettings.setSerialNumber(serialNumber);
                    if (hardwareVersion != null)
                        deviceSettings.setHardWareVersion(hardwareVersion);
                    if (softwareVersion != null)
                        deviceSettings.setSoftwareVersion(softwareVersion);
                } catch (Exception e) {
                    Log.e(TAG, "restoreDeviceData.DeviceInfoMesg: 获取设备侧信息失败");
                }
            }
        });

        // No catch surrounds run, so anything it throws leaves parse without returning settings.
        mesgBroadcaster.run(inputStream);

        return deviceSettings;
    }
}
