/*
 * Runs firmware updates against PianoController and checks what it received. update walks the
 * screens from the hardware version text to the Send confirmation and returns the progress dialog.
 * Tests then compare the dump type, length, data and message counts with the asset file. Flags on
 * the controller make it NAK, cancel, delay replies or stay silent, and each test checks how the
 * dump goes on or stops.
 */
package com.selmetra.pdcalibrate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import com.selmetra.pdcalibrate.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import standin.Host;

/** Firmware update over SysEx file dump: the whole update, NAK, CANCEL, cancel, and the packets. */
public class FirmwareTest extends AppTestBase {

    /**
     * Same order as the rows of the version dialog; update picks a row by its index in this list.
     */
    private static final List<String> VERSIONS = List.of("hiresdvr", "standarddvr", "basicdvr", "hiresexp");

    private MainActivity openProfessional() {
        MainActivity main = startConnected();
        openSilentDrive(main);
        openProfessional(main);
        return main;
    }

    /** Hardware version → warning → the version → Send → confirm; the dump starts. */
    private Dialog update(MainActivity main, String version) {
        click(main, R.id.tv_hardware_update);
        click(dialog(), R.id.tv_waring_confirm);
        RecyclerView list = dialog().findViewById(R.id.rv_dialog_version);
        // Runs Host briefly before the rows are looked up.
        Host.run(20);
        click(list.findViewHolderForAdapterPosition(VERSIONS.indexOf(version)).itemView);
        click(main, R.id.bt_send_hardware);
        click(dialog(), R.id.tv_agree_update);
        return dialog();
    }

    private static byte[] asset(MainActivity main, String name) throws Exception {
        try (InputStream in = main.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void updateSendsHeaderEveryPacketAndEofThenRereads() throws Exception {
        MainActivity main = openProfessional();
        for (String version : List.of("hiresexp", "standarddvr")) {
            piano.clearMessages();
            Dialog progress = update(main, version);
            // At the end of the dump, the progress dialog is closed and shows 100.
            assertFalse(progress.isShowing());
            assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pb_update)).getProgress());
            byte[] file = asset(main, version);
            // Names ending in "exp" are expected as an EXP dump, all others as DVR.
            boolean dvr = !version.endsWith("exp");
            assertEquals(dvr ? "DVR" : "EXP", piano.dumpType);
            assertEquals(file.length, piano.dumpLength);
            assertArrayEquals(file, piano.dumpData.toByteArray());
            // Each packet carries 38 data bytes, so a file needs ceil(length / 38) of them; 100
            // bytes give (100 + 37) / 38 = 3. A DVR file expects one packet more.
            assertEquals((file.length + 37) / 38 + (dvr ? 1 : 0), piano.messagesStartingWith("F0 7E 02 07 02").size());
            // Only a DVR dump expects a single WAIT (7C), and every dump ends with exactly one
            // end-of-file message (7B 00).
            assertEquals(dvr ? List.of("F0 7E 02 7C F7") : List.of(), piano.messagesStartingWith("F0 7E 02 7C"));
            assertEquals(List.of("F0 7E 02 7B 00 F7"), piano.messagesStartingWith("F0 7E 02 7B"));
            if (dvr) {
                // The first DVR packet must hold the file's first 38 bytes.
                assertArrayEquals(Arrays.copyOf(file, 38), piano.firstPacket);
            }
            piano.clearMessages();
            // After the dump the app must request the hardware version again and show the version
            // it gets back.
            Host.run(3000);
            assertTrue(piano.messages.contains("F0 00 00 2A 02 00 00 1F F7"));
            assertEquals("1.5", text(main, R.id.tv_hardware_update));
        }
    }

    @Test
    public void aNakedPacketGoesAgainAndTheControllersCancelStopsTheDump() throws Exception {
        MainActivity main = openProfessional();
        // Makes the controller NAK packet 1, which the app must then send again.
        piano.corruptPacket = 1;
        update(main, "hiresexp");
        Host.settle();
        // Packet 01 goes out twice, and the data still arrives complete.
        assertEquals(2, piano.messagesStartingWith("F0 7E 02 07 02 01").size());
        assertArrayEquals(asset(main, "hiresexp"), piano.dumpData.toByteArray());

        piano.corruptPacket = 2;
        update(main, "hiresdvr");
        Host.settle();
        assertTrue(piano.dumpEnded);
        assertArrayEquals(asset(main, "hiresdvr"), piano.dumpData.toByteArray());

        // A NAK on the first packet of a DVR dump; the resent packet must carry the same 38 bytes.
        piano.nakFirstPacket = true;
        update(main, "standarddvr");
        Host.settle();
        assertTrue(piano.dumpEnded);
        assertArrayEquals(Arrays.copyOf(asset(main, "standarddvr"), 38), piano.firstPacket);
        assertArrayEquals(asset(main, "standarddvr"), piano.dumpData.toByteArray());

        piano.clearMessages();
        // The controller cancels at packet 1: only its 38 bytes arrive, packet 02 is never sent,
        // and the button reads Send again.
        piano.cancelPacket = 1;
        update(main, "basicdvr");
        Host.run(3000);
        assertFalse(piano.dumpEnded);
        assertEquals(38, piano.dumpData.size());
        assertTrue(piano.messagesStartingWith("F0 7E 02 07 02 02").isEmpty());
        assertEquals("Send", text(main, R.id.bt_send_hardware));
    }

    @Test
    public void cancelOnTheProgressDialogStopsTheDumpAndSendNeedsAVersion() throws Exception {
        MainActivity main = openProfessional();
        click(main, R.id.bt_send_hardware);
        assertEquals("Please choose a version first.", ShadowToast.getTextOfLatestToast());

        // Delayed replies keep the dump running long enough for it to be cancelled.
        piano.replyDelay = 50;
        update(main, "hiresexp");
        Host.run(60);
        Dialog progress = dialog();
        assertTrue(progress.isShowing());
        click(progress, R.id.tv_cancel_upgrade);
        click(dialog(), R.id.tv_agree_silentdrive);
        Host.run(3000);
        assertFalse(progress.isShowing());
        // At most one data packet may go out before the cancel takes effect.
        assertTrue(piano.messagesStartingWith("F0 7E 02 07 02").size() <= 1);
        assertFalse(piano.dumpEnded);
        assertEquals("Send", text(main, R.id.bt_send_hardware));
    }

    @Test
    public void anUnansweredUpdateWaitsForTheControllersIdentityReplyAndRunsOnce() throws Exception {
        MainActivity main = openProfessional();
        // While the controller is silent, no dump header (07 01) may go out, however many updates
        // and reads are requested.
        piano.silent = true;
        update(main, "hiresexp");
        update(main, "hiresexp");
        click(main, R.id.bt_minimum_note_duration);
        Host.run(1000);
        click(main, R.id.bt_minimum_note_duration);
        assertTrue(piano.messagesStartingWith("F0 7E 02 07 01").isEmpty());

        piano.silent = false;
        Host.run(10000);
        byte[] file = asset(main, "hiresexp");
        // Once the controller answers, the requested updates run as a single EXP dump.
        assertEquals(1, piano.messagesStartingWith("F0 7E 02 07 01").size());
        assertEquals((file.length + 37) / 38, piano.messagesStartingWith("F0 7E 02 07 02").size());
        assertArrayEquals(file, piano.dumpData.toByteArray());
    }

    @Test
    public void closingTheScreenJustAfterAnUpdateLeavesNothingRunning() throws Exception {
        MainActivity main = openProfessional();
        update(main, "hiresexp");
        assertTrue(piano.dumpEnded);
        // Destroys MainActivity right after the dump; running Host for 3000 afterwards must not
        // throw.
        started.get(0).pause().stop().destroy();
        Host.run(3000);
    }
}
