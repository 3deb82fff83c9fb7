/*
 * Builds a sensor data message that carries a wheel size and is keyed by the peripheral name; the
 * radio type is always set to ANT, whatever sensor type the caller passes.
 */
package com.belleria.connect.device.ble.x2.sensor;

import com.melnevel.blelib.bean.Sensor;

public class X2SensorDataMessage {
    public static Sensor.sensor_data_message createWheelSize(String peripheralName, Sensor.SENSOR_TYPE sensorType, int wheelSize){
        Sensor.sensor_data_message message = Sensor.sensor_data_message.newBuilder()
                .setSensorType(sensorType)
                .setSensorRadioType(Sensor.SENSOR_RADIO_TYPE.enum_SENSOR_RADIO_TYPE_ANT)
                .setSensorKey(peripheralName)
                .setWheelSize(wheelSize)
                .build();
        return message;
    }
}
