/*
 * The host's side of a run under Robolectric, which has no MIDI service, no Bluetooth device and
 * does not run started services by itself: it publishes the stand-in MIDI service with the
 * controller behind it, reports the controller to a BLE scan, knows the demo song's media, and
 * hands the app's startService intents to one OpenMidiDeviceService.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.midi.IMidiManager;
import android.os.Looper;
import android.os.SystemClock;

import com.selmetra.pdcalibrate.R;
import com.selmetra.pdcalibrate.service.OpenMidiDeviceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Host {

    public static final String ADDRESS = "00:11:22:33:44:55";
    /** BluetoothDevice.toString redacts the address from targetSdk 34 on; the app targets 33. */
    private static final long REDACT_ADDRESS = 265103382L;

    public static PianoController controller;
    public static MidiServiceStandIn midiService;
    private static ServiceController<OpenMidiDeviceService> service;
    private static int startId;

    private Host() {
    }

    /** A host with MIDI and BLE, Bluetooth on, and the controller in reach but not yet attached. */
    public static PianoController install() {
        return install(1);
    }

    /** The same, with a controller of that many output ports. */
    public static PianoController install(int outputPorts) {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(ADDRESS)).setName(PianoController.NAME);
        controller = new PianoController(adapter.getRemoteDevice(ADDRESS), 1, outputPorts);
        midiService = new MidiServiceStandIn(controller);
        ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager.class, midiService);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MIDI, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.demo_song),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        Set<Long> disabled = new HashSet<>();
        disabled.add(REDACT_ADDRESS);
        Compatibility.setOverrides(new Compatibility.ChangeConfig(new HashSet<>(), disabled));
        service = null;
        return controller;
    }

    public static void uninstall() {
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        services.remove(Context.MIDI_SERVICE);
        Compatibility.clearOverrides();
        controller = null;
        midiService = null;
        service = null;
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION");
    }

    /** A running BLE scan finds the controller. */
    public static void reportScan() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(adapter.getRemoteDevice(ADDRESS), -50, new byte[0]);
        }
    }

    /** Starts the activity that the given one last asked for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> startNextActivity(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /** Lets time pass on the main looper, task by task, running started services as they are asked for. */
    public static void run(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        settle();
        while (true) {
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            long now = SystemClock.uptimeMillis();
            if (next == 0 || next > end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(end - now));
                settle();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(next - now));
            settle();
        }
    }

    /** Runs whatever is due now, and the services it starts, until nothing is left. */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = nextStartedService(app)) != null) {
                if (service == null) {
                    service = Robolectric.buildService(OpenMidiDeviceService.class, intent).create();
                }
                service.get().onStartCommand(intent, 0, ++startId);
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle() || hasStartedService(app));
    }

    private static synchronized Intent nextStartedService(Application app) {
        return shadowOf(app).getNextStartedService();
    }

    private static synchronized boolean hasStartedService(Application app) {
        return shadowOf(app).peekNextStartedService() != null;
    }

    /** Waits for the app's own threads (they sleep in real time), running what they ask for. */
    public static void waitReal(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            settle();
        }
    }
}
