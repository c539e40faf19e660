/*
 * Turns raw MIDI bytes into readable text and routes incoming messages to app broadcasts. getName,
 * formatBytes and formatMessage name and print status and data bytes. formatDeviceInfo lists a
 * device's properties and ports. checkMidiMsg takes a hex string of a received message,
 * upper-cases it and broadcasts ACTION_DEVICE_ONLINE. It then matches fixed prefixes to choose an
 * action and broadcasts the same intent again with the string under "dataStr". Needs API 23, where
 * android.media.midi is available.
 */
package com.selmetra.pdcalibrate.midi;

import android.content.Intent;
import android.media.midi.MidiDeviceInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

import com.selmetra.pdcalibrate.application.MyApplication;
import com.selmetra.pdcalibrate.base.Constant;

/**
 * 打印midi 设备信息
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class MidiPrinter {

    /**
     * Indexed by bits 4 to 6 of a channel status byte: 0x80 gives index 0 (NoteOff) through 0xE0,
     * which gives index 6 (Bend). Index 7 is never used, because 0xF0 and above take the system
     * branch.
     */
    public static final String[] CHANNEL_COMMAND_NAMES = new String[]{
            "NoteOff", "NoteOn", "PolyTouch", "Control", "Program", "Pressure", "Bend"
    };

    /**
     * Indexed by the low nibble of 0xF0 to 0xFF; codes with no name map to "". For example, 0xF8
     * gives index 8, "TimingClock", and 0xF0 gives "".
     */
    public static final String[] SYSTEM_COMMAND_NAMES = new String[]{
            "", "TimeCode", "SongPos", "", "", "", "TuneReq", "EndSysex",
            "TimingClock", "", "Start", "Continue", "Stop", "", "ActiveSensing", "Reset"
    };

    /**
     * Expects the status as an unsigned 0 to 255 value. A signed byte passed in unmasked (for
     * example 0x90 arriving as -112) is below 0x80 and is reported as "data".
     */
    public static String getName(int opcode) {
        if (opcode >= 0xF0) {
            return SYSTEM_COMMAND_NAMES[opcode & 0x0F];
        } else if (opcode >= 0x80) {
            // Example: 0x93 >> 4 is 9, and 9 & 7 is 1, giving "NoteOn".
            return CHANNEL_COMMAND_NAMES[(opcode >> 4) & 0x07];
        } else {
            return "data";
        }
    }

    public static String formatBytes(byte[] buffer, int offset, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            byte b = buffer[offset + i];
            // A Byte formatted with %X prints unsigned, so 0xF0 prints as "F0". Each byte is
            // followed by a space, so the result ends with one, and a count of 0 returns "".
            // offset + count must stay inside the buffer.
            builder.append(String.format("%02X ", b));
        }
        return builder.toString();
    }

    /**
     * Formats the data blob as the bytes of a MIDI message.
     *
     * @param data   input buffer, the message will be decoded from it
     * @param offset offset within the buffer where the message begins
     * @return formatted MIDI message
     */
    public static String formatMessage(byte[] data, int offset) {
        StringBuilder builder = new StringBuilder();
        int offsetMax = offset;
        byte statusWithCode = data[offsetMax++];
        int code = statusWithCode & 0xFF;

        builder.append(getName(code)).append("(");
        // messageSize is the number of data bytes after the status byte: one less than the total
        // message length reported by getBytesPerMessage.
        int messageSize = MidiConstants.getBytesPerMessage(statusWithCode) - 1;
        if (code >= 0x80 && code < 0xF0) {
            int channel = code & 0x0F;
            // Channels print 1-based, so 0x93 yields "NoteOn(4, ".
            builder.append(channel + 1).append(", ");
        }
        for (int i = 0; i < messageSize; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            // Data bytes are printed in decimal, comma-separated, with no trailing separator.
            int b = data[offsetMax++];
            builder.append(b);
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Formats the MIDI device information.
     *
     * @param info info of the device to be printed
     * @return formatted string
     */
    public static String formatDeviceInfo(MidiDeviceInfo info) {
        StringBuilder builder = new StringBuilder();
        // A null info yields an empty string.
        if (info != null) {
            Bundle properties = info.getProperties();
            for (String key : properties.keySet()) {
                Object val = properties.get(key);
                builder.append(key).append(" = ").append(val).append('\n');
            }
            for (MidiDeviceInfo.PortInfo port : info.getPorts()) {
                // Any port type other than TYPE_INPUT is labelled "output".
                String type = port.getType() == MidiDeviceInfo.PortInfo.TYPE_INPUT ? "input" : "output";
                builder.append(type).append("[").append(port.getPortNumber())
                        .append("").append(port.getName())
                        .append("\"\n");
            }
        }
        return builder.toString();
    }


    /**
     * 判断是否是找到设备
     */
    public static void checkMidiMsg(String dataStr) {
        // Upper-casing lets every prefix test below use upper-case hex, whatever case the caller
        // used.
        dataStr = dataStr.toUpperCase();
        Intent intent = new Intent();
        intent.setAction(Constant.ACTION_DEVICE_ONLINE);
        // This broadcast goes out for every message, including the ones dropped by the early
        // return further down. The same Intent is then modified and broadcast again.
        MyApplication.getContext().sendBroadcast(intent);

        //IQ 消息
        if (dataStr.startsWith("F000002A0601001C") && dataStr.length() == 22) {
            intent.putExtra("IQ_VERSION", dataStr);
            intent.setAction(Constant.ACTION_GET_IQ_VERSION);
        }
        //cpu 消息
        else if (dataStr.startsWith("F07E")) {
            // Characters 6 to 8 are the fourth byte; for "F07E007F…" the code is "7F", which gives
            // ACTION_ACk. A string shorter than 8 characters throws
            // StringIndexOutOfBoundsException here.
            String code = dataStr.substring(6, 8);
            if (code.equals("7F")) {
                intent.setAction(Constant.ACTION_ACk);
            } else if (code.equals("7E")) {
                intent.setAction(Constant.ACTION_NAK);
            } else if (code.equals("7D")) {
                intent.setAction(Constant.ACTION_CANCEL);
            } else if (code.equals("7C")) {
                intent.setAction(Constant.ACTION_WAIT);
            } else if (code.equals("7B")) {
                intent.setAction(Constant.ACTION_EOF);
            } else if (dataStr.startsWith("F07E020602")) {
                intent.setAction(Constant.ACTION_DEVICE_ONLINE);
            }


        } else if (dataStr.startsWith("F000002A02000018")) {
            // Each of these prefixes ends in the item byte that getCPUItemValue sent; for example,
            // item 24 (0x18) gives ACTION_GET_KEY_VALUE. The prefixes all have the same length, so
            // they cannot overlap, and their order here does not change the result.
            intent.setAction(Constant.ACTION_GET_KEY_VALUE);
        } else if (dataStr.startsWith("F000002A02000004")) {
            intent.setAction(Constant.ACTION_GET_KEY_HOLD_FORCE);
        } else if (dataStr.startsWith("F000002A02000037")) {
            intent.setAction(Constant.ACTION_GET_POWER_OFFSET);
        } else if (dataStr.startsWith("F000002A02000000")) {
            // 此类消息不转发
            return;
        } else if (dataStr.startsWith("F000002A02000007")) {
            intent.setAction(Constant.ACTION_GET_PEDAL_STRIKE_FORCE);
        } else if (dataStr.startsWith("F000002A02000005")) {
            intent.setAction(Constant.ACTION_GET_PEDAL_HOLD_FORCE);
        } else if (dataStr.startsWith("F000002A02000022")) {
            intent.setAction(Constant.ACTION_GET_PEDAL_DROP_TIME);
        } else if (dataStr.startsWith("F000002A0200000B")) {
            intent.setAction(Constant.ACTION_GET_MINIMUM_NOTE_DURATION);
        } else if (dataStr.startsWith("F000002A02000038")) {
            intent.setAction(Constant.ACTION_GET_SPRINGLESS_SOLENOIDS);
        } else if (dataStr.startsWith("F000002A02000013")) {
            intent.setAction(Constant.ACTION_GET_NRC);
        } else if (dataStr.startsWith("F000002A02000012")) {
            intent.setAction(Constant.ACTION_GET_PRC);
        } else if (dataStr.startsWith("F000002A0200001F")) {
            intent.setAction(Constant.ACTION_GET_HARDWARE_VERSION);
        } else if (dataStr.startsWith("F000002A06010007") && dataStr.length() > 18) {
            intent.setAction(Constant.ACTION_GET_AUTOMATIC_VOLUME);
        } else if (dataStr.startsWith("F000002A06010008") && dataStr.length() > 18) {
            intent.setAction(Constant.ACTION_GET_AUTOMATIC_PIANO_MIN);
        } else if (dataStr.startsWith("F000002A06010009") && dataStr.length() > 18) {
            intent.setAction(Constant.ACTION_GET_AUTOMATIC_PIANO_MAX);
        } else if (dataStr.startsWith("F000002A06010002") && dataStr.length() > 18) {
            intent.setAction(Constant.ACTION_GET_AUTOMATIC_ACC_MIN);
        } else if (dataStr.startsWith("F000002A06010001") && dataStr.length() > 18) {
            intent.setAction(Constant.ACTION_GET_AUTOMATIC_ACC_MAX);
        } else if (dataStr.startsWith("F000002A0601001B") && dataStr.length() > 18) {
            intent.setAction(Constant.ACTION_GET_AUTOMATIC_SYNC_MIN);
        } else if (dataStr.startsWith("F000002A0601001A") && dataStr.length() > 18) {
            intent.setAction(Constant.ACTION_GET_AUTOMATIC_SYNC_MAX);
        } else if (dataStr.startsWith("F000002A06010010") && dataStr.length() > 18) {
            intent.setAction(Constant.ACTION_GET_MANUAL_PIANO);
        } else if (dataStr.startsWith("F000002A06010003") && dataStr.length() > 18) {
            intent.setAction(Constant.ACTION_GET_MANUAL_ACC);
        } else if (dataStr.startsWith("F000002A06010006") && dataStr.length() > 18) {
            intent.setAction(Constant.ACTION_GET_MANUAL_SYNC);
        }
        // A message that matched no branch still carries ACTION_DEVICE_ONLINE from earlier, so it
        // is broadcast a second time under that action, now with "dataStr" attached.
        intent.putExtra("dataStr", dataStr);
        MyApplication.getContext().sendBroadcast(intent);
    }
}
