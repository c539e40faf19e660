/*
 * Part of the host, where Robolectric differs from Android in two ways the app meets:
 * - Android copies a broadcast's intent when it is sent; Robolectric delivers the sender's own
 *   object later. The app sends an intent and then changes it for a second broadcast
 *   (MidiPrinter.checkMidiMsg), so the intent is copied at send time, as Android does.
 * - Robolectric records started services in a plain list, and the app starts its service from
 *   its own threads too: recording and Host's taking them are made one at a time.
 */
package standin;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ContextImplShadow extends ShadowContextImpl {

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        super.sendBroadcast(new Intent(intent));
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        synchronized (Host.class) {
            return super.startService(service);
        }
    }
}
