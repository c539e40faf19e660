/*
 * Wraps a scanned device with a connection state that starts as disconnected and changes only
 * through setState.
 */
package com.selmetra.pdcalibrate.bean;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/**
 * 扫描到的蓝牙设备及其连接状态 (BluetoothGatt.STATE_*)。Two beans are equal when their devices have
 * the same address, so a scan lists each device once.
 */
public class BluetoothDeviceBean {

    private BluetoothDevice bluetoothDevice;
    private int state = BluetoothGatt.STATE_DISCONNECTED;

    public BluetoothDeviceBean(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Compares addresses only, so two beans for one device are equal even when their states
     * differ.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BluetoothDeviceBean
                && bluetoothDevice.getAddress().equals(((BluetoothDeviceBean) o).bluetoothDevice.getAddress());
    }

    /**
     * Hashes the address alone to match equals, so hash-based collections keep a single bean per
     * device.
     */
    @Override
    public int hashCode() {
        return bluetoothDevice.getAddress().hashCode();
    }
}
