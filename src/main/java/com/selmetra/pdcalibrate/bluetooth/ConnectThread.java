package com.selmetra.pdcalibrate.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;

public class ConnectThread extends Thread {
    private final BluetoothSocket mmSocket;
    private final BluetoothDevice mmDevice;
    private BluetoothSocket tmp;

    public ConnectThread(BluetoothDevice device) {
        // Use a temporary object that is later assigned to mmSocket
        // because mmSocket is final.
        mmDevice = device;

        // Get a BluetoothSocket on RFCOMM channel 1 via reflection.
        try {
            Method m = device.getClass().getDeclaredMethod("createRfcommSocket", int.class);

            tmp = (BluetoothSocket) m.invoke(device, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mmSocket = tmp;
    }

    @Override
    public void run() {
        // No socket when the reflective call failed: there is nothing to connect.
        if (mmSocket == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Connect to the remote device through the socket. This call blocks
                    // until it succeeds or throws an exception.
                    mmSocket.connect();
                } catch (IOException connectException) {
                    // Unable to connect; close the socket and return.
                    Log.e("mmSocket", "run: error=" + connectException.getMessage());
                    connectException.printStackTrace();
                    try {
                        mmSocket.close();
                    } catch (IOException closeException) {
                    }
                    return;
                }
                // Connected: the socket is handed on to send its message.
                manageConnectedSocket(mmSocket);
            }
        }).start();
    }

    private void manageConnectedSocket(BluetoothSocket mmSocket) {
        new ConnectedThread(mmSocket).run();
    }

    public void cancel() {
        if (mmSocket == null) {
            return;
        }
        try {
            mmSocket.close();
        } catch (IOException e) {
        }
    }
}
