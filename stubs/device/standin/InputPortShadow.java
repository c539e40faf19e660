/*
 * Part of the host's MIDI stand-in: the app's MidiInputPort hands its bytes to the stand-in
 * controller instead of a pipe (Java has no SOCK_SEQPACKET).
 */
package standin;

import android.media.midi.MidiInputPort;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

@Implements(MidiInputPort.class)
public class InputPortShadow {

    @RealObject
    private MidiInputPort realPort;

    /** The framework's checks, then the bytes go to the controller while it is attached. */
    @Implementation
    protected void onSend(byte[] msg, int offset, int count, long timestamp) throws IOException {
        if (offset < 0 || count < 0 || offset + count > msg.length) {
            throw new IllegalArgumentException("offset or count out of range");
        }
        if (count > 1015) {
            throw new IllegalArgumentException("count exceeds max message size");
        }
        if (ReflectionHelpers.<Boolean>getField(realPort, "mIsClosed")) {
            throw new IOException("MidiInputPort is closed");
        }
        PianoController controller = ((PianoController.Server) ReflectionHelpers.getField(realPort, "mDeviceServer")).controller();
        if (!Host.midiService.isAttached()) {
            throw new IOException("device removed");
        }
        controller.receive(msg, offset, count);
    }

    @Implementation
    protected void onFlush() {
    }
}
