package com.selmetra.pdcalibrate.util;

/**
 * 十六进制字符串与字节的转换
 */
public class DecimalUtil {

    /**
     * Two hex characters a byte: "F07E" gives F0 7E.
     */
    public static byte[] hex2byte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Two upper-case hex digits: 136 gives "88", 1 gives "01".
     */
    public static String IntToHex(int value) {
        return String.format("%02X", value & 0xFF);
    }

    /**
     * One byte a hex digit: "7F" gives 07 0F.
     */
    public static byte[] getByteByHexString(String hex) {
        byte[] bytes = new byte[hex.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Character.digit(hex.charAt(i), 16);
        }
        return bytes;
    }
}
