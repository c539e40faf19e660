package com.selmetra.pdcalibrate.midi;

/**
 * MIDI 消息长度
 */
public class MidiConstants {

    // Note off, note on, poly touch, control, program, pressure, bend
    private static final int[] CHANNEL_BYTE_LENGTHS = {3, 3, 3, 3, 2, 2, 3};
    // F0 (SysEx start) .. FF; F1 and F3 carry one data byte, F2 two
    private static final int[] SYSTEM_BYTE_LENGTHS = {1, 2, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * @return the length of a message with this status byte, status included; 0 for a data byte
     */
    public static int getBytesPerMessage(byte status) {
        int code = status & 0xFF;
        if (code >= 0xF0) {
            return SYSTEM_BYTE_LENGTHS[code & 0x0F];
        } else if (code >= 0x80) {
            return CHANNEL_BYTE_LENGTHS[(code >> 4) - 8];
        }
        return 0;
    }
}
