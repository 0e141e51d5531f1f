package com.draviria.e100.utils;

/**
 * Small conversions shared by the settings record and the player.
 */
public class Utils {

    /**
     * Reads four bytes from offset as a little-endian int: 0x2C 0x01 0x00 0x00 gives 300.
     */
    public static int byteArrayToInt_Little(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff)
                | (bytes[offset + 1] & 0xff) << 8
                | (bytes[offset + 2] & 0xff) << 16
                | (bytes[offset + 3] & 0xff) << 24;
    }

    /**
     * Minutes and seconds of a duration in seconds, e.g. 75 gives "01:15".
     */
    public static String timeToText(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
