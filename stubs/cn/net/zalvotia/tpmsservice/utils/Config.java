/*
 * Stand-in for the sensors' Bluetooth library (cn.net.zalvotia.tpmsservice), which is not served
 * anywhere. This file replaces the library's Config: it holds only the tyre positions the app uses.
 */
package cn.net.zalvotia.tpmsservice.utils;

/**
 * Constants of the sensor library.
 */
public class Config {

    /**
     * The four tyres a sensor can be bound to.
     */
    public enum DevicePosition {
        LEFT_FRONT,
        LEFT_REAR,
        RIGHT_FRONT,
        RIGHT_REAR
    }
}
