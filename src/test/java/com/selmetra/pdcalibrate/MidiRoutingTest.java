/*
 * Tests how MidiPrinter.checkMidiMsg turns a reply hex string into app broadcasts. Each routed
 * reply is preceded by a bare ACTION_DEVICE_ONLINE broadcast, then sent under an action chosen by
 * its prefix and item byte, with the reply text in the "dataStr" extra. A reply that matches no
 * action gives only the online broadcast. The last test has `piano` deliver a reply in two sends
 * and checks that receivers still get it once, whole.
 */
package com.selmetra.pdcalibrate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selmetra.pdcalibrate.midi.MidiPrinter;
import com.selmetra.pdcalibrate.midi.MidiSender;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

/** How replies are routed (MidiPrinter.checkMidiMsg) and put together from parts (the service's receiver). */
public class MidiRoutingTest extends AppTestBase {

    /** The broadcasts sent for one reply, as "action" or "action dataStr". */
    private static List<String> route(String reply) {
        // Recorded broadcasts are cleared first so only those caused by this reply are listed.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        MidiPrinter.checkMidiMsg(reply);
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            String data = intent.getStringExtra("dataStr");
            sent.add(intent.getAction() + (data == null ? "" : " " + data));
        }
        return sent;
    }

    private static void assertRoute(String action, String reply) {
        // Order matters: the bare online broadcast comes first, then the routed one carrying the
        // reply.
        assertEquals(List.of("ACTION_DEVICE_ONLINE", action + " " + reply), route(reply));
    }

    @Test
    public void repliesGoToTheActionTheirPrefixNames() {
        // Pairs of item byte (hex) and action suffix; each reply is built as the fixed prefix, the
        // item, one data byte and F7.
        String[][] silentDrive = {{"18", "KEY_VALUE"}, {"04", "KEY_HOLD_FORCE"}, {"37", "POWER_OFFSET"},
                {"07", "PEDAL_STRIKE_FORCE"}, {"05", "PEDAL_HOLD_FORCE"}, {"22", "PEDAL_DROP_TIME"},
                {"0B", "MINIMUM_NOTE_DURATION"}, {"38", "SPRINGLESS_SOLENOIDS"}, {"13", "NRC"}, {"12", "PRC"},
                {"1F", "HARDWARE_VERSION"}};
        for (String[] item : silentDrive) {
            assertRoute("ACTION_GET_" + item[1], "F000002A020000" + item[0] + "40F7");
        }
        // iQ replies use a different prefix and carry two value bytes after the item.
        String[][] iq = {{"07", "AUTOMATIC_VOLUME"}, {"08", "AUTOMATIC_PIANO_MIN"}, {"09", "AUTOMATIC_PIANO_MAX"},
                {"02", "AUTOMATIC_ACC_MIN"}, {"01", "AUTOMATIC_ACC_MAX"}, {"1B", "AUTOMATIC_SYNC_MIN"},
                {"1A", "AUTOMATIC_SYNC_MAX"}, {"10", "MANUAL_PIANO"}, {"03", "MANUAL_ACC"}, {"06", "MANUAL_SYNC"}};
        for (String[] item : iq) {
            assertRoute("ACTION_GET_" + item[1], "F000002A060100" + item[0] + "0400F7");
        }
        assertRoute("ACTION_GET_IQ_VERSION", "F000002A0601001C0206F7");
    }

    @Test
    public void handshakesIdentityAndTheCheckReplyAreRoutedOrDropped() {
        // The action names must match exactly as written, including the lower-case k in
        // "ACTION_ACk".
        String[][] handshakes = {{"7F", "ACTION_ACk"}, {"7E", "ACTION_NAK"}, {"7D", "ACTION_CANCEL"},
                {"7C", "ACTION_WAIT"}, {"7B", "ACTION_EOF"}};
        for (String[] handshake : handshakes) {
            assertRoute(handshake[1], "F07E02" + handshake[0] + "01F7");
        }
        // The identity reply is routed to the online action itself, so it appears twice: bare,
        // then with the reply data.
        assertRoute("ACTION_DEVICE_ONLINE", "F07E02060200002A0200000001050000F7");
        // Item 00 matches no action, so only the bare online broadcast goes out.
        assertEquals(List.of("ACTION_DEVICE_ONLINE"), route("F000002A0200000000F7"));
    }

    @Test
    public void aReplySplitAcrossTwoSendsIsPutTogether() {
        startConnected();
        // Set after connecting so only the requested item's reply is split into two sends.
        piano.splitReplies = true;
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        MidiSender.getCPUItemValue((byte) 0x37);
        Host.settle();
        List<String> sent = new ArrayList<>();
        // Counts only the power-offset broadcasts; exactly one with the joined reply proves the
        // halves were not routed on their own.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getAction().equals("ACTION_GET_POWER_OFFSET")) sent.add(intent.getStringExtra("dataStr"));
        }
        assertEquals(List.of("F000002A0200003742F7"), sent);
    }
}
