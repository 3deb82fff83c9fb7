/*
 * Holds one FIT file from the device: its name, id, size and a download percentage that starts at
 * zero.
 */
package com.belleria.connect.device.x2;

public class X2FitFile {
    public X2FitFile(String name, long id, double size) {
        mName = name;
        mID = id;
        mSize = size;
    }
    public String mName;
    public long mID;
    public double mSize;
    public double mDownloadPercent;
}
