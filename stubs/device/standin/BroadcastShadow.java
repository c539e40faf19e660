/*
 * Part of the host: Android copies a broadcast's intent when it is sent, Robolectric delivers the
 * sender's own object later. The app sends an intent and then changes it for a second broadcast
 * (MidiPrinter.checkMidiMsg), so the host copies it at send time, as Android does.
 */
package standin;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class BroadcastShadow extends ShadowContextImpl {

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        super.sendBroadcast(new Intent(intent));
    }
}
