/*
 * Builds nine-byte request messages framed by 0xF0 and 0xF7 and hands each one to
 * OpenMidiDeviceService as an ACTION_SEND_MIDI intent. The init methods send fixed batches of item
 * requests. checkMidiMsg's prefixes equal the first eight bytes of these requests.
 */
package com.selmetra.pdcalibrate.midi;

import android.content.Intent;

import com.selmetra.pdcalibrate.application.MyApplication;
import com.selmetra.pdcalibrate.base.Constant;
import com.selmetra.pdcalibrate.service.OpenMidiDeviceService;

/**
 * 通过midi 服务发送midi 消息
 */

public class MidiSender {


    //初始化读取普通的功用组 cpu
    public static void initNormalItemData() {
        // The CPU requests are sent back-to-back with no delay, each through its own startService
        // call. Item 31 is also requested by initProfessionalItemData.
        getCPUItemValue((byte) 31);
        getCPUItemValue((byte) 4);
        getCPUItemValue((byte) 55);
        getCPUItemValue((byte) 24);
        getCPUItemValue((byte) 7);
        getCPUItemValue((byte) 5);
        getCPUItemValue((byte) 34);
    }

    //初始化读取普通的专业组 cpu
    public static void initProfessionalItemData() {
        getCPUItemValue((byte) 11);
        getCPUItemValue((byte) 56);
        getCPUItemValue((byte) 18);
        getCPUItemValue((byte) 19);
        getCPUItemValue((byte) 31);
    }

    //初始化读取普通的 iq 信息
    public static void initIQItemData() {
        // The IQ requests run on a background thread, so the 100 ms pauses never block the caller.
        // Items 26 and 27 go out back to back with no pause between them. An interrupt silently
        // skips the rest of the sequence.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getIQItemValue((byte) 1);
                    Thread.sleep(100);
                    getIQItemValue((byte) 2);
                    Thread.sleep(100);
                    getIQItemValue((byte) 8);
                    Thread.sleep(100);
                    getIQItemValue((byte) 9);
                    Thread.sleep(100);
                    getIQItemValue((byte) 26);
                    getIQItemValue((byte) 27);
                    Thread.sleep(100);
                    getIQItemValue((byte) 7);
                    Thread.sleep(100);
                    getIQItemValue((byte) 16);
                    Thread.sleep(100);
                    getIQItemValue((byte) 3);
                    Thread.sleep(100);
                    getIQItemValue((byte) 6);

                } catch (InterruptedException e) {
                }

            }
        }).start();


    }

    //获取CPU 中的信息
    public static void getCPUItemValue(byte item) {
        // Example: item 4 produces F0 00 00 2A 02 00 00 04 F7. As hex text this starts with
        // F000002A02000004, the prefix checkMidiMsg maps to ACTION_GET_KEY_HOLD_FORCE.
        sendMidiMsg(new byte[]{(byte) 0xF0, 0x00, 0x00, 0x2A, 0x02, 0x00, 0x00, item, (byte) 0xF7}, 9);
    }

    //获得IQ 中的信息
    public static void getIQItemValue(byte item) {
        // Differs from the CPU request only in bytes 4 and 5 (0x06, 0x01), which are the bytes the
        // 0601 prefixes in checkMidiMsg test.
        sendMidiMsg(new byte[]{(byte) 0xF0, 0x00, 0x00, 0x2A, 0x06, 0x01, 0x00, item, (byte) 0xF7}, 9);
    }

    //发送Midi消息
    public static void sendMidiMsg(byte[] buffer, int numBytes) {
        // The buffer and its length travel as extras on an explicit service intent. Each call is a
        // separate start request that reaches the service's onStartCommand.
        Intent intent = new Intent(MyApplication.getContext(), OpenMidiDeviceService.class);
        intent.putExtra("buffer", buffer);
        intent.putExtra("numBytes", numBytes);
        intent.setAction(Constant.ACTION_SEND_MIDI);
        MyApplication.getContext().startService(intent);
    }


}
