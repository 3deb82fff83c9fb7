package com.melnevel.blelib.bean;

/**
 * User and bike settings read from or written to a device. Whole-number setters serve the
 * protobuf devices; the float ones and the device fields serve the FIT parser (DeviceInfoParser).
 */
public class DeviceSettings {
    private boolean gendar;
    private int age;
    private int timezone;
    private float weight;
    private float height;
    private float wheelSize;
    private float bikeWeight;
    private int deviceType;
    private long serialNumber;
    private int hardWareVersion;
    private float softwareVersion;

    public boolean isGendar() {
        return gendar;
    }

    public void setGendar(boolean gendar) {
        this.gendar = gendar;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWheelSize() {
        return wheelSize;
    }

    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
    }

    public void setWheelSize(float wheelSize) {
        this.wheelSize = wheelSize;
    }

    public float getBikeWeight() {
        return bikeWeight;
    }

    public void setBikeWeight(int bikeWeight) {
        this.bikeWeight = bikeWeight;
    }

    public void setBikeWeight(float bikeWeight) {
        this.bikeWeight = bikeWeight;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setHardWareVersion(int hardWareVersion) {
        this.hardWareVersion = hardWareVersion;
    }

    public void setSoftwareVersion(float softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
