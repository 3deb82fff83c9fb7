/*
 * Checks a wheel size against the inclusive bounds below, which are read on each call; with these
 * values 10 and 9999 pass, while 9 and 10000 fail.
 */
package com.belleria.connect.device.ble.x2.sensor;

public class X2SensorUtils {

    public static int MIN_WHEEL_SIZE_MM = 10;
    public static int MAX_WHEEL_SIZE_MM = 9999;

    public static boolean isValidWheelSize(int wheelSize){
        boolean result = false;

        if(wheelSize >= MIN_WHEEL_SIZE_MM && wheelSize <= MAX_WHEEL_SIZE_MM){
            result = true;
        }

        return result;
    }
}
