/*
 * Writes one fixed message to a Bluetooth socket that is already connected, then closes it.
 * ConnectThread calls run directly, on its own worker thread, instead of starting this as a
 * separate thread.
 */
package com.selmetra.pdcalibrate.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

public class ConnectedThread extends Thread {
    private BluetoothSocket mmSocket;

    public ConnectedThread(BluetoothSocket mmSocket) {
        this.mmSocket = mmSocket;

    }

    @Override
    public void run() {
        try {
            byte[] buffer = new byte[32];
            buffer[0] = (byte) 0x90;
            buffer[1] = (byte) '3';
            buffer[2] = (byte) '2';
            buffer[3] = (byte) '3';
            buffer[4] = (byte) 0x00;
            // Only the first five bytes of the 32-byte buffer are sent.
            mmSocket.getOutputStream().write(buffer, 0, 5);
            mmSocket.close();
        } catch (IOException e) {
            Log.e("mmSocket", "run: error=" + e.getMessage());
            try {
                // The socket is closed on the failure path too, so run tries to close it on every
                // path.
                mmSocket.close();
            } catch (IOException e1) {
            }
        }
    }
}
