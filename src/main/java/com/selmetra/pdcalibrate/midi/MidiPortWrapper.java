package com.selmetra.pdcalibrate.midi;

import android.media.midi.MidiDeviceInfo;

import java.util.Objects;

/**
 * One port of a MIDI device: the device, the port type and the port index. Equal wrappers name the
 * same port.
 */
public class MidiPortWrapper {

    private MidiDeviceInfo deviceInfo;
    private int type;
    private int portIndex;

    public MidiPortWrapper(MidiDeviceInfo deviceInfo, int type, int portIndex) {
        this.deviceInfo = deviceInfo;
        this.type = type;
        this.portIndex = portIndex;
    }

    public MidiDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MidiPortWrapper)) {
            return false;
        }
        MidiPortWrapper other = (MidiPortWrapper) o;
        return type == other.type && portIndex == other.portIndex
                && Objects.equals(deviceInfo, other.deviceInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceInfo, type, portIndex);
    }
}
