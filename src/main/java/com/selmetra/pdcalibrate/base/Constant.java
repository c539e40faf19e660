/*
 * Holds the shared string and int constants for the app. Each action string has a value equal to
 * its own name, so a receiver's filter must use the exact spelling. MidiPrinter.checkMidiMsg sets
 * these actions on the broadcasts it builds from incoming MIDI hex strings. MidiSender sets
 * ACTION_SEND_MIDI on the intent it passes to OpenMidiDeviceService.
 */
package com.selmetra.pdcalibrate.base;

public class Constant {

    public static final String ACTION_REQUEST_BLUETOOTH_LOCATION_PERMISSION = "ACTION_REQUEST_BLUETOOTH_LOCATION_PERMISSION";//开启定位权限
    public static final String ACTION_OPEN_BLUETOOTH_DEVICE = "ACTION_OPEN_BLUETOOTH_DEVICE";//打开蓝牙设备
    public static final String ACTION_CONNECT_DEVICE = "ACTION_CONNECT_DEVICE";//连接 MIDI 设备
    public static final String ACTION_DISCONNECT_DEVICE = "ACTION_DISCONNECT_DEVICE";//断开 MIDI 设备连接
    public static final String ACTION_OPEN_DEVICE = "ACTION_OPEN_DEVICE";
    public static final String ACTION_CLOSE_DEVICE = "ACTION_CLOSE_DEVICE";
    public static final String ACTION_SCAN_BLUETOOTH = "ACTION_SCAN_BLUETOOTH";//开始扫描设备
    public static final String ACTION_SHOW_DEVICE_LIST = "ACTION_SHOW_DEVICE_LIST";

    public static final String ACTION_NEW_DEVICE = "ACTION_NEW_DEVICE";//新设备广播
    public static final String ACTION_REMOVE_DEVICE = "ACTION_REMOVE_DEVICE";//移除设备广播
    public static final String ACTION_DEVICE_REMOVED = "ACTION_DEVICE_REMOVED";
    /**
     * checkMidiMsg broadcasts this action once for every incoming message, before it classifies
     * the message. It is also the action left on the second broadcast when no prefix matches, and
     * it is chosen for F07E020602 messages whose fourth byte is not 7B to 7F.
     */
    public static final String ACTION_DEVICE_ONLINE = "ACTION_DEVICE_ONLINE";
    /**
     * Chosen only when the message starts with the IQ prefix and is exactly 22 hex characters
     * long. The string is attached under "IQ_VERSION" as well as "dataStr".
     */
    public static final String ACTION_GET_IQ_VERSION = "ACTION_GET_IQ_VERSION";
    /**
     * MidiSender.sendMidiMsg puts this action on a service intent, together with the extras
     * "buffer" (byte[]) and "numBytes" (int).
     */
    public static final String ACTION_SEND_MIDI = "ACTION_SEND_MIDI";
    public static final String ACTION_CHANGE_FRAGMENT = "ACTION_CHANGE_FRAGMENT";
    public static final String MY_UUID = "";
    public static final String ACTION_UPDATE_DATA = "ACTION_UPDATE_DATA";//更新界面数据


    //蓝牙蓝牙通信广播
    public static final String ACTION_ACk = "ACTION_ACk";//接收应答消息
    /**
     * ACTION_ACk keeps its lowercase k in both the name and the value. checkMidiMsg picks these
     * five actions from characters 6 to 8 of an F07E message: 7F gives ACk, 7E gives NAK, 7D gives
     * CANCEL, 7C gives WAIT and 7B gives EOF.
     */
    public static final String ACTION_NAK = "ACTION_NAK";//接收无应答消息
    public static final String ACTION_CANCEL = "ACTION_CANCEL";//接收取消指令
    public static final String ACTION_WAIT = "ACTION_WAIT";
    public static final String ACTION_EOF = "ACTION_EOF";

    //设备无服务
    public static final String ACTION_DEVICE_NOT_SUPPORT = "ACTION_DEVICE_NOT_SUPPORT";
    public static final String ACTION_OUTPUTPORT_NULL = "ACTION_OUTPUTPORT_NULL";
    public static final String ACTION_INPUTPORT_NULL = "ACTION_INPUTPORT_NULL";


    //读取命令消息广播
    public static final String ACTION_GET_KEY_VALUE = "ACTION_GET_KEY_VALUE";/*获得琴键值*/
    /**
     * Each GET action is matched by a 16-character prefix of the upper-case hex message, and the
     * full string rides along as "dataStr". For example, the KEY_HOLD_FORCE prefix equals the
     * first eight bytes of the request that MidiSender.getCPUItemValue((byte) 4) sends.
     */
    public static final String ACTION_GET_KEY_HOLD_FORCE = "ACTION_GET_KEY_HOLD_FORCE";/*获取琴键压力*/
    public static final String ACTION_GET_POWER_OFFSET = "ACTION_GET_POWER_OFFSET";
    public static final String ACTION_GET_PEDAL_STRIKE_FORCE = "ACTION_GET_PEDAL_STRIKE_FORCE";
    public static final String ACTION_GET_PEDAL_HOLD_FORCE = "ACTION_GET_PEDAL_HOLD_FORCE";
    public static final String ACTION_GET_PEDAL_DROP_TIME = "ACTION_GET_PEDAL_DROP_TIME";
    public static final String ACTION_GET_MINIMUM_NOTE_DURATION = "ACTION_GET_MINIMUM_NOTE_DURATION";
    public static final String ACTION_GET_SPRINGLESS_SOLENOIDS = "ACTION_GET_SPRINGLESS_SOLENOIDS";

    //cpu
    public static final String ACTION_GET_NRC = "ACTION_GET_NRC";
    public static final String ACTION_GET_PRC = "ACTION_GET_PRC";
    public static final String ACTION_GET_HARDWARE_VERSION = "ACTION_GET_HARDWARE_VERSION";
    /**
     * The IQ volume actions are chosen only when the message is longer than 18 hex characters, so
     * a string exactly nine bytes long never gets them.
     */
    public static final String ACTION_GET_AUTOMATIC_VOLUME = "ACTION_GET_AUTOMATIC_VOLUME";//自动音量
    public static final String ACTION_GET_AUTOMATIC_PIANO_MIN = "ACTION_GET_AUTOMATIC_PIANO_MIN";//最小钢琴音量
    public static final String ACTION_GET_AUTOMATIC_PIANO_MAX = "ACTION_GET_AUTOMATIC_PIANO_MAX";//最大钢琴音量
    public static final String ACTION_GET_AUTOMATIC_ACC_MIN = "ACTION_GET_AUTOMATIC_ACC_MIN";//最小伴奏音量
    public static final String ACTION_GET_AUTOMATIC_ACC_MAX = "ACTION_GET_AUTOMATIC_ACC_MAX";//最大伴奏音量
    public static final String ACTION_GET_AUTOMATIC_SYNC_MIN = "ACTION_GET_AUTOMATIC_SYNC_MIN";//最小同步音量
    public static final String ACTION_GET_AUTOMATIC_SYNC_MAX = "ACTION_GET_AUTOMATIC_SYNC_MAX";//最大同步音量
    public static final String ACTION_GET_MANUAL_PIANO = "ACTION_GET_MANUAL_PIANO";//手动钢琴音量
    public static final String ACTION_GET_MANUAL_ACC = "ACTION_GET_MANUAL_ACC";//手动伴奏音量
    public static final String ACTION_GET_MANUAL_SYNC = "ACTION_GET_MANUAL_SYNC";//手动同步音量


    //连接状态
    public static final int STATE_OFF = 10;// 蓝牙关闭
    /**
     * The three bond states are 0 to 2 and STATE_OFF is 10, so none of these four values collide.
     */
    public static final int BOUNDING = 1;
    public static final int BOUNDED = 2;
    public static final int UNBOUND = 0;

    //白键记录 position
    public static final int KEY_LEFT = 2;
    public static final int KEY_MIDDLE = 3;
    public static final int KEY_ONE = 1;
    public static final int KEY_RIGHT = 4;
    public static final int KEY_BLACK = 5;
    /**
     * KEY_UP has the same value as KEY_ONE, so a bare 1 cannot tell a direction from a key
     * position. KEY_DOWN is its negative counterpart.
     */
    public static final int KEY_UP = 1;
    public static final int KEY_DOWN = -1;
}
