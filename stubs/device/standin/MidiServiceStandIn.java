/*
 * Stand-in for the host's MIDI system service (Robolectric publishes none): the part of
 * IMidiManager that MidiManager calls, serving the one stand-in controller.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.media.midi.IMidiDeviceListener;
import android.media.midi.IMidiDeviceOpenCallback;
import android.media.midi.IMidiDeviceServer;
import android.media.midi.IMidiManager;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps which devices are attached and who listens. Its callbacks arrive later on the main looper,
 * as one-way binder calls do, and an exception thrown by the app's code does not reach the caller.
 */
public class MidiServiceStandIn extends IMidiManager.Stub {

    private final PianoController controller;
    private final List<IMidiDeviceListener> listeners = new ArrayList<>();
    private boolean attached;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MidiServiceStandIn(PianoController controller) {
        this.controller = controller;
    }

    public boolean isAttached() {
        return attached;
    }

    /** The controller is plugged in: listeners hear onDeviceAdded. */
    public void attach() {
        attached = true;
        for (final IMidiDeviceListener listener : new ArrayList<>(listeners)) {
            post(() -> listener.onDeviceAdded(controller.info));
        }
    }

    /** The controller is gone: listeners hear onDeviceRemoved, and its ports stop working. */
    public void detach() {
        attached = false;
        for (final IMidiDeviceListener listener : new ArrayList<>(listeners)) {
            post(() -> listener.onDeviceRemoved(controller.info));
        }
    }

    interface Call {
        void run() throws RemoteException;
    }

    private void post(final Call call) {
        handler.post(() -> {
            try {
                call.run();
            } catch (RemoteException | RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public MidiDeviceInfo[] getDevices() {
        return attached ? new MidiDeviceInfo[]{controller.info} : new MidiDeviceInfo[0];
    }

    @Override
    public MidiDeviceInfo[] getDevicesForTransport(int transport) {
        return getDevices();
    }

    @Override
    public void registerListener(IBinder clientToken, IMidiDeviceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(IBinder clientToken, IMidiDeviceListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void openDevice(IBinder clientToken, MidiDeviceInfo info, final IMidiDeviceOpenCallback callback) {
        final boolean found = attached && controller.info.equals(info);
        post(() -> callback.onDeviceOpened(found ? controller.server : null, new Binder()));
    }

    /** Opening the controller by its Bluetooth address connects it, and then it counts as added. */
    @Override
    public void openBluetoothDevice(IBinder clientToken, BluetoothDevice device, final IMidiDeviceOpenCallback callback) {
        if (!device.getAddress().equals(controller.bluetoothDevice.getAddress())) {
            post(() -> callback.onDeviceOpened(null, null));
            return;
        }
        boolean wasAttached = attached;
        attached = true;
        post(() -> callback.onDeviceOpened(controller.server, new Binder()));
        if (!wasAttached) {
            attach();
        }
    }

    @Override
    public void closeDevice(IBinder clientToken, IBinder deviceToken) {
    }

    @Override
    public MidiDeviceInfo registerDeviceServer(IMidiDeviceServer server, int numInputPorts, int numOutputPorts,
            String[] inputPortNames, String[] outputPortNames, Bundle properties, int type, int defaultProtocol) {
        return null;
    }

    @Override
    public void unregisterDeviceServer(IMidiDeviceServer server) {
    }

    @Override
    public MidiDeviceInfo getServiceDeviceInfo(String packageName, String className) {
        return null;
    }

    @Override
    public MidiDeviceStatus getDeviceStatus(MidiDeviceInfo deviceInfo) {
        return new MidiDeviceStatus(deviceInfo);
    }

    @Override
    public void setDeviceStatus(IMidiDeviceServer server, MidiDeviceStatus status) {
    }

    @Override
    public void updateTotalBytes(IMidiDeviceServer server, int inputBytes, int outputBytes) {
    }
}
