/*
 * Runs as a started Android service that detects MIDI devices, opens them and exchanges SysEx
 * messages with them, reporting each state change to the rest of the app through broadcasts. A
 * MidiManager device callback opens each added device through MyDeviceOpenedListener. That
 * listener keeps port 0 of each side in fields, adds the input port to receiverList for sending,
 * and connects MyReceiver to the output port so incoming F0…F7 messages are reassembled. Start
 * intents drive Bluetooth opening, scanning, closing and sending, and the sending and receiving
 * paths synchronize on the service class object.
 */
package com.selmetra.pdcalibrate.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.selmetra.pdcalibrate.application.MyApplication;
import com.selmetra.pdcalibrate.base.Constant;
import com.selmetra.pdcalibrate.midi.MidiPortWrapper;
import com.selmetra.pdcalibrate.midi.MidiPrinter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OpenMidiDeviceService extends Service {

    private String TAG = this.getClass().getSimpleName();

    private MidiDevice midiDevice;
    private MidiPortWrapper midiPortWrapper;

    private MidiManager mMidiManager;
    private MidiInputPort mInputPort;
    private MidiOutputPort outputPort;

    private int mPosition;
    private int mType;
    private MyReceiver myReceiver;
    private MyDeviceCallback myDeviceCallback;
    private MyDeviceOpenedListener myDeviceOpenedListener;

    /**
     * Holds one wrapper per port of the most recently added device; onDeviceAdded clears it before
     * refilling it.
     */
    private List<MidiPortWrapper> wrapperArrayList = new ArrayList<>();
    /**
     * Collects the hex tokens of the SysEx message being received, so a message split across
     * several onSend calls is joined; it is replaced on each F0 and after each F7.
     */
    private StringBuffer buffer = new StringBuffer();

    /**
     * Receivers that sendMidiMsg writes to; input ports are added as devices open and removed when
     * a send on them throws IOException.
     */
    private ArrayList<MidiReceiver> receiverList = new ArrayList<>();


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        myReceiver = new MyReceiver();
        myDeviceCallback = new MyDeviceCallback();
        myDeviceOpenedListener = new MyDeviceOpenedListener();
        mMidiManager = (MidiManager) getSystemService(Context.MIDI_SERVICE);

        // Runs after mMidiManager is fetched because startDeviceListener registers on it.
        checkMidiSupport();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }

        // Open, scan, disconnect and close are handled before the port checks below, so they work
        // while no device is open.
        if (action.equals(Constant.ACTION_OPEN_DEVICE)) {
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra("device");
            openBluetoothDevice(bluetoothDevice);
            return START_NOT_STICKY;
        }
        if (action.equals(Constant.ACTION_SCAN_BLUETOOTH)) {
            startDeviceListener();
            return START_NOT_STICKY;
        }
        if (action.equals(Constant.ACTION_DISCONNECT_DEVICE)) {
            closeConnection();
            return START_NOT_STICKY;
        }

        if (action.equals(Constant.ACTION_CLOSE_DEVICE)) {
            closeDevice();
            return START_NOT_STICKY;
        }
        // Any other action, including ACTION_SEND_MIDI, needs both ports open; the first missing
        // one is reported by broadcast and nothing is sent.
        if (mInputPort == null) {
            Intent intentMsg = new Intent(Constant.ACTION_INPUTPORT_NULL);
            sendBroadcast(intentMsg);
            return START_NOT_STICKY;
        }
        if (outputPort == null) {
            Intent intentMsg = new Intent(Constant.ACTION_OUTPUTPORT_NULL);
            sendBroadcast(intentMsg);
            return START_NOT_STICKY;
        }

        if (action.equals(Constant.ACTION_SEND_MIDI)) {
            byte[] buffer = intent.getByteArrayExtra("buffer");
            // Without the extra, numBytes is 0 and each receiver is sent zero bytes.
            int numBytes = intent.getIntExtra("numBytes", 0);
            sendMidiMsg(buffer, numBytes);
        }

        return START_NOT_STICKY;

    }

    private void openBluetoothDevice(BluetoothDevice device) {
        if (device != null) {
            // The device opens asynchronously, and the result arrives in
            // MyDeviceOpenedListener.onDeviceOpened, the same path wired devices take.
            mMidiManager.openBluetoothDevice(device, myDeviceOpenedListener, null);
        }
    }

    private void checkMidiSupport() {
        PackageManager pm = MyApplication.getContext().getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_MIDI)) {
            Intent intent = new Intent().setAction(Constant.ACTION_DEVICE_NOT_SUPPORT);
            sendBroadcast(intent);
        } else {
            // The device callback is registered only on Android M or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startDeviceListener();
            }
        }
    }

    private void startDeviceListener() {
        //注册一个监听器去检测到midi外设的插入，因为系统不会主动通知有外设的插入
        //registered on the same manager that onDestroy unregisters it from
        mMidiManager.registerDeviceCallback(myDeviceCallback, null);
    }

    /**
     * Sends a 9-byte SysEx query, F0 through F7 inclusive, to every receiver; checkMidiPort sends
     * the same bytes.
     */
    private void sendTestMidi() {
        //发送 item 00 的查询
        sendMidiMsg(new byte[]{(byte) 0xF0, 0x00, 0x00, 0x2A, 0x02, 0x00, 0x00, 0x00, (byte) 0xF7}, 9);
    }

    /**
     * Remembers the chosen wrapper and index, then asks the manager to open the wrapper's device.
     * The ports themselves are opened later in onDeviceOpened, always at index 0.
     */
    private void openMidiPort(int position) {
        MidiPortWrapper portWrapper = wrapperArrayList.get(position);
        midiPortWrapper = portWrapper;
        mPosition = position;
        MidiDeviceInfo info = portWrapper.getDeviceInfo();
        Log.e(TAG, "openMidiPort: " + info);
        mMidiManager.openDevice(info, myDeviceOpenedListener, null);
    }

    private void checkMidiPort() {
        //发送 item 00 的查询
        sendMidiMsg(new byte[]{(byte) 0xF0, 0x00, 0x00, 0x2A, 0x02, 0x00, 0x00, 0x00, (byte) 0xF7}, 9);
    }

    /**
     * Writes the same bytes to every receiver in receiverList, and drops through the iterator any
     * receiver whose send throws, so later sends skip it. The loop runs under the class lock, as
     * MyReceiver.onSend does.
     */
    private void sendMidiMsg(byte[] buffer, int numBytes) {
        Iterator<MidiReceiver> iterator = receiverList.iterator();
        synchronized (OpenMidiDeviceService.class) {
            while (iterator.hasNext()) {
                MidiReceiver receiver = iterator.next();
                try {
                    receiver.send(buffer, 0, numBytes);
                    Log.e(TAG, "sendMidiMsg: " + MidiPrinter.formatBytes(buffer, 0, numBytes));
                } catch (IOException e) {
                    iterator.remove();
                    Log.e(TAG, "IOException: " + e.getMessage());
                }
            }
        }
    }


    /**
     * The action is chosen before anything is closed: ACTION_CONNECT_DEVICE when no device was
     * open, ACTION_REMOVE_DEVICE otherwise.
     */
    private void closeConnection() {
        Intent intent = new Intent();
        if (midiDevice == null) {
            intent.setAction(Constant.ACTION_CONNECT_DEVICE);
        } else {
            intent.setAction(Constant.ACTION_REMOVE_DEVICE);
        }
        // Closes the output port, then the input port, then the device; the broadcast in finally
        // goes out even if a close throws.
        try {
            if (outputPort != null) {
                outputPort.close();
                outputPort = null;
            }
            if (mInputPort != null) {
                mInputPort.close();
                mInputPort = null;
            }
            if (midiDevice != null) {
                midiDevice.close();
                midiDevice = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            sendBroadcast(intent);
        }
    }

    /**
     * Unlike closeConnection it sends no broadcast, and it detaches MyReceiver from the output
     * port before closing that port.
     */
    private void closeDevice() {
        try {
            if (outputPort != null) {
                outputPort.onDisconnect(myReceiver);
                outputPort.close();
                outputPort = null;
            }
            if (mInputPort != null) {
                mInputPort.close();
                mInputPort = null;
            }
            if (midiDevice != null) {
                midiDevice.close();
                midiDevice = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds SysEx messages from the device's output port as hex strings and passes each
     * complete one to MidiPrinter.checkMidiMsg.
     */
    class MyReceiver extends MidiReceiver {
        //每次一有输出信息就会进入到这里
        @Override
        public void onSend(byte[] data, int offset, int count, long timestamp) {
            synchronized (OpenMidiDeviceService.class) {
                String formatBytes = MidiPrinter.formatBytes(data, offset, count);
                // Relies on formatBytes giving space-separated tokens that match F0 and F7
                // exactly. For example, a message arriving as F0 00 00 and then 2A F7 leaves
                // buffer at F00000 after the first call, and hands F000002AF7 to checkMidiMsg
                // after the second.
                String[] split = formatBytes.split(" ");
                for (int i = 0; i < split.length; i++) {
                    String msg = split[i];
                    if (msg.equals("F0")) {
                        // A new F0 discards any unfinished message.
                        buffer = new StringBuffer();
                        buffer.append(msg);
                    } else if (msg.equals("F7")) {
                        buffer.append(msg);
                        MidiPrinter.checkMidiMsg(buffer.toString());
                        Log.e(TAG, "onReceive: " + buffer);
                        buffer = new StringBuffer();
                    } else {
                        // Bytes that arrive before any F0 are appended to whatever buffer already
                        // holds.
                        buffer.append(msg);
                    }
                }
            }
        }
    }

    //这个listener主要是用来监听本机和其他外设的插入
    class MyDeviceCallback extends MidiManager.DeviceCallback {
        @Override
        public void onDeviceAdded(MidiDeviceInfo info) {
            super.onDeviceAdded(info);
            // Skips the device that is already open so it is not listed and opened again;
            // getInfo() is reached only when a device is open.
            if (midiDevice == null || !midiDevice.getInfo().equals(info)) {
                //避免重复添加midiDevice
                wrapperArrayList.clear();
                // The port count depends on mType through getInfoPortCount, and contains relies on
                // MidiPortWrapper's equals.
                int portCount = getInfoPortCount(info);
                for (int i = 0; i < portCount; i++) {
                    MidiPortWrapper wrapper = new MidiPortWrapper(info, mType, i);
                    if (!wrapperArrayList.contains(wrapper)) {
                        wrapperArrayList.add(wrapper);
                    }
                }

                Log.e(TAG, "initData: onDeviceAdded=" + info.toString());

                for (int index = 0; index < wrapperArrayList.size(); index++) {
                    openMidiPort(index);
                }
                // Opening is asynchronous, so this query reaches only input ports already in
                // receiverList, not the ones just requested.
                sendTestMidi();
            }
        }

        /*
         * 当有外设拔出的时候，需要把之前保存记录的数据除掉
         */
        @Override
        public void onDeviceRemoved(MidiDeviceInfo info) {
            super.onDeviceRemoved(info);
            Log.e(TAG, "initData: onDeviceRemoved=" + info.toString());
            // Rebuilds the same wrappers onDeviceAdded created so that remove can match them by
            // equals.
            int portCount = getInfoPortCount(info);
            for (int i = 0; i < portCount; i++) {
                MidiPortWrapper wrapper = new MidiPortWrapper(info, mType, i);
                wrapperArrayList.remove(wrapper);
            }

            Intent intent = new Intent(Constant.ACTION_DEVICE_REMOVED);
            intent.putExtra("deviceInfo", info);
            sendBroadcast(intent);
            // The query goes to the receivers still listed, and any whose send fails is dropped
            // from receiverList.
            checkMidiPort();
            // Only the currently open device triggers closeConnection, which then broadcasts
            // ACTION_REMOVE_DEVICE because midiDevice is still set.
            if (midiDevice != null && midiDevice.getInfo().equals(info)) {
                closeConnection();
            }
        }

        @Override
        public void onDeviceStatusChanged(MidiDeviceStatus status) {
            super.onDeviceStatusChanged(status);
        }
    }

    // type 1 counts input ports, any other type counts output ports
    private int getInfoPortCount(MidiDeviceInfo info) {
        return mType == 1 ? info.getInputPortCount() : info.getOutputPortCount();
    }


    public class MyDeviceOpenedListener implements MidiManager.OnDeviceOpenedListener {
        @Override
        public void onDeviceOpened(MidiDevice device) {
            //a device opened before (once per port, or another device) is closed first
            if (device != null) {
                closeDevice();
            }
            // midiDevice is assigned even when opening failed, so a null result leaves it null.
            midiDevice = device;
            MidiDeviceInfo info = device != null ? device.getInfo() : null;
            if (device == null) {
                Log.e(TAG, "could not open " + info);
            } else {
                MidiInputPort inputPort = device.openInputPort(0);
                if (inputPort == null) {
                    Log.e(TAG, " could not open mInputPort=======");
                } else {
                    mInputPort = inputPort;
                    // Earlier input ports stay in receiverList and leave it only when a send on
                    // them throws.
                    receiverList.add(mInputPort);
                }
                MidiOutputPort openOutputPort = device.openOutputPort(0);
                if (openOutputPort == null) {
                    Log.e(TAG, " could not open output port=======");
                } else {
                    outputPort = openOutputPort;
                }

                //绑定listener
                if (outputPort != null) {
                    // outputPort can still be null here, since closeDevice cleared it and a failed
                    // open leaves it unset.
                    outputPort.connect(myReceiver);
                }
                // Sent even when one or both ports failed to open.
                Intent intent = new Intent(Constant.ACTION_NEW_DEVICE);
                intent.putExtra("deviceInfo", device.getInfo());
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // closeDevice detaches MyReceiver before the ports close, and unregistering the callback
        // stops onDeviceAdded from opening devices after destruction.
        closeDevice();
        mMidiManager.unregisterDeviceCallback(myDeviceCallback);
    }
}
