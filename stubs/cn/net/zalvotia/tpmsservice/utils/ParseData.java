/*
 * Stand-in for the sensors' Bluetooth library (cn.net.zalvotia.tpmsservice), which is not served
 * anywhere. This file replaces the library's ParseData with a documented advertisement format of
 * its own.
 *
 * Advertisement format. A sensor advertises manufacturer specific data (AD type 0xFF) under the
 * company id COMPANY_ID (0xFFFF, the id the Bluetooth SIG keeps for tests). In the raw
 * advertisement the company id comes first, low byte first (FF FF), then the 9 payload bytes below;
 * ScanRecord.getManufacturerSpecificData(COMPANY_ID) returns only the payload, which parse() reads:
 *
 *   byte 0..2  sensor id, 3 bytes, most significant first: 0x12 0xAB 0xCD is id "12ABCD"
 *   byte 3..4  pressure in kPa (gauge), unsigned, most significant first: 0x00 0xFA = 250 kPa = 2.5 bar
 *   byte 5     temperature in degrees C, signed (two's complement): 0x19 = 25, 0xF6 = -10
 *   byte 6..7  battery voltage in millivolts, unsigned, most significant first: 0x0B 0xB8 = 3.0 V;
 *              0 = not reported
 *   byte 8     status flags: bit 0 (0x01) = leak; the other bits are unused
 *
 * Extra bytes after byte 8 are ignored; a payload shorter than 9 bytes is not a reading.
 * Example: a full advertisement for sensor 12ABCD at 2.5 bar, 25 C, 3.0 V, no leak:
 *   0C FF FF FF 12 AB CD 00 FA 19 0B B8 00   (length 12, type 0xFF, company FFFF, payload)
 */
package cn.net.zalvotia.tpmsservice.utils;

import cn.net.zalvotia.tpmsservice.entity.TyreInfo;

import java.util.Locale;

/**
 * Parses sensor advertisements and checks sensor ids.
 */
public class ParseData {

    /** The company id whose manufacturer specific data carries the reading. */
    public static final int COMPANY_ID = 0xFFFF;

    /** Length of the manufacturer specific payload. */
    public static final int PAYLOAD_LENGTH = 9;

    /** Bit of the status byte that says the tyre is leaking. */
    public static final int FLAG_LEAK = 0x01;

    /**
     * True for a sensor id: exactly 6 hex digits, either case, after trimming.
     */
    public static boolean isDeviceId(String id) {
        return id != null && id.trim().matches("[0-9a-fA-F]{6}");
    }

    /**
     * The reading in a manufacturer specific payload (see the format at the top of this file), or
     * null when there is no payload or it is too short.
     */
    public static TyreInfo parse(byte[] advertisement) {
        if (advertisement == null || advertisement.length < PAYLOAD_LENGTH) {
            return null;
        }
        int id = ((advertisement[0] & 0xFF) << 16) | ((advertisement[1] & 0xFF) << 8)
                | (advertisement[2] & 0xFF);
        int kpa = ((advertisement[3] & 0xFF) << 8) | (advertisement[4] & 0xFF);
        int temperature = advertisement[5];
        int millivolts = ((advertisement[6] & 0xFF) << 8) | (advertisement[7] & 0xFF);
        boolean leak = (advertisement[8] & FLAG_LEAK) != 0;
        return new TyreInfo(String.format(Locale.ROOT, "%06X", id), kpa / 100f, temperature,
                millivolts / 1000.0, leak);
    }
}
