/*
 * Stand-in for the piano's controller, a Bluetooth-LE MIDI device (a device, not rebuilt here). It
 * holds the controller's settings and answers the app's SysEx from them; the app reaches it through
 * the real android.media.midi calls (see MidiServiceStandIn and the two port shadows).
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.media.midi.IMidiDeviceServer;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The controller. Silent Drive items: query F0 00 00 2A 02 00 00 item [key] F7, set F0 00 00 2A 02 00
 * item value… F7 (item 18 carries key and value); iQ items: query F0 00 00 2A 06 01 00 item F7, set
 * F0 00 00 2A 06 01 item 0H 0L F7; identity request; SysEx file dump (header, packets, EOF) with
 * ACK/NAK. Every message it receives is recorded with the time it arrived.
 */
public class PianoController {

    public static final String NAME = "PD Piano";

    public final MidiDeviceInfo info;
    public final BluetoothDevice bluetoothDevice;
    final Server server = new Server();

    // Settings
    private final Map<Integer, byte[]> items = new HashMap<>();
    private final Map<Integer, Integer> iqItems = new HashMap<>();
    private final int[] keyValues = new int[128];
    private int currentKey = 21;

    // What reached the controller, as hex ("B0 40 7F"), and when (SystemClock.uptimeMillis)
    public final List<String> messages = new ArrayList<>();
    public final List<Long> times = new ArrayList<>();

    // The file dump
    public String dumpType;
    public int dumpLength;
    public boolean dumpEnded;
    public byte[] firstPacket;
    public final ByteArrayOutputStream dumpData = new ByteArrayOutputStream();
    private boolean expectFirstPacket;

    // Set by a run: answer nothing, or late; send each reply in two parts; spoil (bad checksum) or cancel the numbered packet;
    // refuse (NAK) the first packet once
    public boolean silent;
    public long replyDelay;
    public boolean splitReplies;
    public int corruptPacket = -1;
    public int cancelPacket = -1;
    public boolean nakFirstPacket;

    private final Map<IBinder, MidiReceiver> receivers = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream sysEx = new ByteArrayOutputStream();
    private boolean inSysEx;

    public PianoController(BluetoothDevice bluetoothDevice, int id, int outputPorts) {
        this.bluetoothDevice = bluetoothDevice;
        Bundle properties = new Bundle();
        properties.putString(MidiDeviceInfo.PROPERTY_NAME, NAME);
        properties.putParcelable(MidiDeviceInfo.PROPERTY_BLUETOOTH_DEVICE, bluetoothDevice);
        String[] outputNames = new String[outputPorts];
        Arrays.fill(outputNames, "out");
        info = new MidiDeviceInfo(MidiDeviceInfo.TYPE_BLUETOOTH, id, 1, outputPorts, new String[]{"in"},
                outputNames, properties, false, -1);
        items.put(0x00, new byte[]{0});
        items.put(0x04, new byte[]{52, 50, 48});
        items.put(0x37, new byte[]{0x42});
        items.put(0x07, new byte[]{60});
        items.put(0x05, new byte[]{40});
        items.put(0x22, new byte[]{30});
        items.put(0x0B, new byte[]{20});
        items.put(0x38, new byte[]{1});
        items.put(0x13, new byte[]{0});
        items.put(0x12, new byte[]{4});
        items.put(0x1F, new byte[]{1, 5});
        Arrays.fill(keyValues, 64);
        int[][] iq = {{0x07, 1}, {0x08, 10}, {0x09, 120}, {0x02, 100}, {0x01, 20}, {0x1B, 4}, {0x1A, 12},
                {0x10, 64}, {0x03, 68}, {0x06, 20}, {0x04, 0}, {0x05, 0}, {0x1C, 0x26}};
        for (int[] item : iq) {
            iqItems.put(item[0], item[1]);
        }
    }

    public byte[] item(int item) {
        return items.get(item);
    }

    public int iqItem(int item) {
        return iqItems.get(item);
    }

    /** The iQ firmware version, answered to item 1C as two bytes (major, minor). */
    public void setIqVersion(int major, int minor) {
        iqItems.put(0x1C, major << 4 | minor);
    }

    public int keyValue(int key) {
        return keyValues[key];
    }

    public void setKeyValue(int key, int value) {
        keyValues[key] = value;
    }

    public void clearMessages() {
        messages.clear();
        times.clear();
    }

    /** Messages recorded so far that start with the given hex ("90", "B0 40"), in order. */
    public List<String> messagesStartingWith(String prefix) {
        List<String> list = new ArrayList<>();
        for (String message : messages) {
            if (message.startsWith(prefix)) list.add(message);
        }
        return list;
    }

    /** Bytes from the app's input port. Channel messages come whole; SysEx may span calls. */
    void receive(byte[] data, int offset, int count) {
        for (int i = offset; i < offset + count; i++) {
            int b = data[i] & 0xFF;
            if (b == 0xF0) {
                inSysEx = true;
                sysEx.reset();
            }
            if (inSysEx) {
                sysEx.write(b);
                if (b == 0xF7) {
                    inSysEx = false;
                    byte[] message = sysEx.toByteArray();
                    record(message);
                    handleSysEx(message);
                }
            } else if (b >= 0x80) {
                int length = (b & 0xF0) == 0xC0 || (b & 0xF0) == 0xD0 ? 2 : 3;
                record(Arrays.copyOfRange(data, i, Math.min(i + length, offset + count)));
                i += length - 1;
            }
        }
    }

    private void record(byte[] message) {
        messages.add(hex(message));
        times.add(SystemClock.uptimeMillis());
    }

    private void handleSysEx(byte[] m) {
        int n = m.length;
        if (n >= 6 && m[1] == 0x7E) {
            handleUniversal(m);
        } else if (n >= 9 && m[1] == 0 && m[2] == 0 && m[3] == 0x2A && m[4] == 0x02 && m[5] == 0) {
            if (m[6] == 0) {
                int item = m[7];
                byte[] value = items.get(item);
                if (item == 0x18) {
                    currentKey = n == 10 ? m[8] : currentKey;
                    value = new byte[]{(byte) currentKey, (byte) keyValues[currentKey]};
                }
                reply(concat(Arrays.copyOf(m, 8), value == null ? new byte[]{0} : value, new byte[]{(byte) 0xF7}));
            } else if (m[6] == 0x18 && n == 10) {
                currentKey = m[7];
                keyValues[currentKey] = m[8];
            } else {
                items.put((int) m[6], Arrays.copyOfRange(m, 7, n - 1));
            }
        } else if (n >= 9 && m[1] == 0 && m[2] == 0 && m[3] == 0x2A && m[4] == 0x06 && m[5] == 0x01) {
            if (n == 9 && m[6] == 0) {
                int value = iqItems.getOrDefault((int) m[7], 0);
                reply(concat(Arrays.copyOf(m, 8), new byte[]{(byte) (value >> 4), (byte) (value & 0x0F), (byte) 0xF7}));
            } else if (n == 10) {
                iqItems.put((int) m[6], m[7] << 4 | m[8]);
            }
        }
    }

    private void handleUniversal(byte[] m) {
        int n = m.length;
        if (m[3] == 0x06 && m[4] == 0x01) {
            byte[] version = items.get(0x1F);
            reply(new byte[]{(byte) 0xF0, 0x7E, 0x02, 0x06, 0x02, 0x00, 0x00, 0x2A, 0x02, 0x00, 0x00, 0x00,
                    version[0], version[1], 0x00, 0x00, (byte) 0xF7});
        } else if (m[3] == 0x07 && m[4] == 0x01) {
            dumpLength = 0;
            for (int i = 3; i >= 0; i--) {
                dumpLength = dumpLength << 7 | m[10 + i];
            }
            dumpType = new String(m, n - 4, 3);
            dumpEnded = false;
            dumpData.reset();
            expectFirstPacket = dumpType.equals("DVR");
            handshake(0x7F, 0);
        } else if (m[3] == 0x07 && m[4] == 0x02 && expectFirstPacket && nakFirstPacket) {
            nakFirstPacket = false;
            handshake(0x7E, m[5]);
        } else if (m[3] == 0x07 && m[4] == 0x02 && expectFirstPacket) {
            expectFirstPacket = false;
            firstPacket = unpack(m, 6, n - 1);
            handshake(0x7F, m[5]);
        } else if (m[3] == 0x07 && m[4] == 0x02) {
            int packet = m[5];
            if (packet == cancelPacket) {
                cancelPacket = -1;
                handshake(0x7D, packet);
                return;
            }
            if (packet == corruptPacket) {
                corruptPacket = -1;
                m[8] ^= 0x01;
            }
            int checksum = 0;
            for (int i = 1; i < n - 2; i++) {
                checksum ^= m[i];
            }
            if (checksum != m[n - 2]) {
                handshake(0x7E, packet);
                return;
            }
            byte[] data = unpack(m, 7, n - 2);
            dumpData.write(data, 0, data.length);
            handshake(0x7F, packet);
        } else if (m[3] == 0x7B) {
            dumpEnded = true;
        }
    }

    /** 7-bit groups: a byte of high bits (first byte's at 0x40), then up to seven low parts. */
    static byte[] unpack(byte[] m, int from, int to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int group = from; group < to; group += 8) {
            for (int j = 0; j < 7 && group + 1 + j < to; j++) {
                out.write(m[group + 1 + j] | (m[group] << (j + 1)) & 0x80);
            }
        }
        return out.toByteArray();
    }

    private void handshake(int code, int packet) {
        reply(new byte[]{(byte) 0xF0, 0x7E, 0x02, (byte) code, (byte) packet, (byte) 0xF7});
    }

    /** Sends to every connected output-port receiver, later on the main looper, as a device does. */
    private void reply(final byte[] message) {
        if (silent) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (MidiReceiver receiver : new ArrayList<>(receivers.values())) {
                    try {
                        if (splitReplies) {
                            receiver.send(message, 0, message.length / 2);
                            receiver.send(message, message.length / 2, message.length - message.length / 2);
                        } else {
                            receiver.send(message, 0, message.length);
                        }
                    } catch (IOException e) {
                        receivers.values().remove(receiver);
                    }
                }
            }
        }, replyDelay);
    }

    void connect(IBinder token, MidiReceiver receiver) {
        receivers.put(token, receiver);
    }

    void disconnect(IBinder token) {
        receivers.remove(token);
    }

    static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(builder.length() == 0 ? "" : " ").append(String.format("%02X", b));
        }
        return builder.toString();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** The device's side of the framework's MIDI device server: ports are tokens, no pipes. */
    class Server extends IMidiDeviceServer.Stub {
        @Override
        public FileDescriptor openInputPort(IBinder token, int portNumber) {
            // An unconnected descriptor. The framework's device server returns one end of a socket
            // pair here. In this stub, bytes reach the controller through InputPortShadow and come
            // back through the receivers registered by OutputPortShadow.
            return new FileDescriptor();
        }

        @Override
        public FileDescriptor openOutputPort(IBinder token, int portNumber) {
            return new FileDescriptor();
        }

        @Override
        public void closePort(IBinder token) {
            disconnect(token);
        }

        @Override
        public void closeDevice() {
        }

        @Override
        public int connectPorts(IBinder token, FileDescriptor fd, int outputPortNumber) {
            return 0;
        }

        @Override
        public MidiDeviceInfo getDeviceInfo() {
            return info;
        }

        @Override
        public void setDeviceInfo(MidiDeviceInfo deviceInfo) {
        }

        PianoController controller() {
            return PianoController.this;
        }
    }
}
