/*
 * Part of the host's MIDI stand-in: a receiver connected to the app's MidiOutputPort is registered
 * with the stand-in controller, which sends its replies to it.
 */
package standin;

import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(MidiOutputPort.class)
public class OutputPortShadow {

    @RealObject
    private MidiOutputPort realPort;

    private PianoController controller() {
        return ((PianoController.Server) ReflectionHelpers.getField(realPort, "mDeviceServer")).controller();
    }

    @Implementation
    protected void onConnect(MidiReceiver receiver) {
        controller().connect(ReflectionHelpers.<IBinder>getField(realPort, "mToken"), receiver);
    }

    @Implementation
    protected void onDisconnect(MidiReceiver receiver) {
        controller().disconnect(ReflectionHelpers.<IBinder>getField(realPort, "mToken"));
    }
}
