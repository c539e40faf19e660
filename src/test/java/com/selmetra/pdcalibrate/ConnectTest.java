/*
 * Drives the Bluetooth connect flow and the online watch through MainActivity. Each test reads the
 * MIDI icon's drawable to see whether the app considers the controller online. The tests check the
 * device list dialog, the toast and the row state, and the device list when the MIDI service
 * detaches. They also check the icon when the controller stops answering identity requests, and a
 * controller with two output ports.
 */
package com.selmetra.pdcalibrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmetra.pdcalibrate.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Host;

/** Connect over Bluetooth, and the online watch. */
public class ConnectTest extends AppTestBase {

    /**
     * Tells online from offline by which drawable resource the MIDI icon was last given.
     */
    static boolean online(Activity activity) {
        ImageView midi = activity.findViewById(R.id.iv_midi);
        return shadowOf(midi.getDrawable()).getCreatedFromResId() == R.drawable.midi_online;
    }

    @Test
    public void bluetoothIconScansListsAndConnectsTheController() {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Bluetooth starts switched off, so tapping the icon must first ask to turn it on.
        shadowOf(adapter).setEnabled(false);
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        click(main, R.id.iv_bluetooth);
        Intent enable = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        // Returns RESULT_OK as if the user had agreed, after turning the adapter on.
        shadowOf(main).receiveResult(enable, Activity.RESULT_OK, null);
        Host.settle();
        Host.reportScan();
        // The same controller reported twice must show as one device in the list.
        Host.reportScan();
        Host.settle();
        assertEquals("Found 1 device(s)", ((TextView) dialog().findViewById(R.id.tv_bluetooth_num)).getText().toString());
        RecyclerView list = dialog().findViewById(R.id.rv_bluetooth_device);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("PD Piano connected", ShadowToast.getTextOfLatestToast());
        assertEquals("Connected", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_bluetooth_state)).getText().toString());
        assertTrue(online(main));

        // Detaching the MIDI service must empty the device list and turn the icon offline.
        Host.midiService.detach();
        Host.settle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(online(main));
    }

    @Test
    public void onlineWatchKeepsTheIconOnlineWhileTheControllerAnswers() {
        MainActivity main = startConnected();
        openSilentDrive(main);
        // Over 20000 the app must keep sending the MIDI identity request and stay online while it
        // is answered; at least two requests must go out.
        Host.run(20000);
        assertTrue(online(main));
        assertTrue(piano.messagesStartingWith("F0 7E 02 06 01 F7").size() >= 2);

        // Once the controller stops answering, the icon goes offline and the controls are
        // disabled: the hold force button drops to half alpha and learn is no longer clickable.
        piano.silent = true;
        Host.run(20000);
        assertFalse(online(main));
        assertEquals(0.5f, main.findViewById(R.id.bt_key_hold_force).getAlpha(), 0);
        assertFalse(main.findViewById(R.id.tv_learn).isClickable());
    }

    @Test
    public void aTappedControllerThatGoesAwayBeforeTheConnectIsNotOpened() {
        MainActivity main = startConnected();
        click(main, R.id.iv_bluetooth);
        Host.reportScan();
        Host.settle();
        RecyclerView list = dialog().findViewById(R.id.rv_bluetooth_device);
        // Clicks without settling, so the detach comes before the tap is handled.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.midiService.detach();
        Host.settle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(online(main));
    }

    @Test
    public void aControllerWithTwoOutputPortsIsOpenedOnceAndGetsEachMessageOnce() {
        Host.uninstall();
        // Installs Host again, this time with a controller that has two output ports.
        piano = Host.install(2);
        Host.grantPermissions();
        MainActivity main = startConnected();
        openSilentDrive(main);
        assertEquals(2, num(main, R.id.av_power_offset));
        piano.clearMessages();
        step(main, R.id.av_power_offset, R.id.bt_increase);
        // Exactly one set command for item 37, and a shown value that moves by one, show that a
        // step is not doubled across the two ports.
        assertEquals(List.of("F0 00 00 2A 02 00 37 43 F7"), piano.messagesStartingWith("F0 00 00 2A 02 00 37"));
        assertEquals(3, num(main, R.id.av_power_offset));
    }
}
