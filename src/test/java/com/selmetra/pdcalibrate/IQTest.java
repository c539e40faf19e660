/*
 * Robolectric tests that drive the app's iQ screen against the `piano` object, which the tests
 * script and inspect. Most tests start a connected MainActivity and tap the iQ entry. That tap
 * sends one version query and waits for a reply. Depending on how `piano` answers (silent, version
 * 2.5, 2.6 or 2.10), the iQ page opens or a "No iQ device found." dialog appears. Other tests
 * check the values the page first shows, change them with sliders and buttons and read back what
 * `piano` stored, play and stop the demo song, and open IQActivity directly by Intent. Host.run
 * advances the looper's time and Host.waitReal lets real time pass between steps.
 */
package com.selmetra.pdcalibrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.selmetra.pdcalibrate.ui.MainActivity;
import com.selmetra.pdcalibrate.ui.activity.iq.IQActivity;
import com.selmetra.pdcalibrate.ui.activity.iq.IQFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;

/** Open iQ, iQ settings, demo song, IQActivity. */
public class IQTest extends AppTestBase {

    /**
     * Waits 2.5 s of real time after the tap so the version reply and the page's item reads have
     * arrived before the caller asserts; callers leave `piano` answering, or the page never opens.
     */
    private MainActivity openIQ() throws InterruptedException {
        MainActivity main = startConnected();
        click(main, R.id.tv_iQ);
        Host.waitReal(2500);
        return main;
    }

    /**
     * Only the latest dialog is checked; the null check covers a dialog with a different layout,
     * and the message must match exactly.
     */
    private static boolean noDeviceShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.tv_waring_message);
        return dialog.isShowing() && message != null && message.getText().toString().equals("No iQ device found.");
    }

    /** Drags the bar's thumb nearest the start to the end (x as a part of the bar's width). */
    private static void drag(Activity activity, int id, float from, float to) {
        // `from` and `to` are fractions of the bar's width, so drag(…, 0.9f, 1f) presses at 90%
        // and releases at the far end; all three events share one time stamp and y = 5, and the
        // closing Host.run(100) lets posted work such as the resulting write run.
        View bar = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() * from, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.getWidth() * to, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() * to, 5, 0));
        Host.run(100);
    }

    @Test
    public void iqOpensFromVersion26AndShowsNoDeviceBelowWithoutReplyOrOnCancel() throws Exception {
        MainActivity main = startConnected();
        // With `piano` silent the version query gets no reply, so only the timeout can end the
        // wait.
        piano.silent = true;
        click(main, R.id.tv_iQ);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.pb_iq).isShown());
        // The tap must send the query exactly once, not repeat it while waiting.
        assertTrue(piano.messagesStartingWith("F0 00 00 2A 06 01 00 1C F7").size() == 1);
        // Ten seconds without a reply must turn the waiting ring into the no-device dialog.
        Host.run(10000);
        assertTrue(noDeviceShown());
        click(dialog(), R.id.tv_waring_confirm);

        click(main, R.id.tv_iQ);
        // Pressing back on the waiting dialog counts as cancelling and must lead to the same
        // no-device dialog.
        ShadowDialog.getLatestDialog().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.settle();
        assertTrue(noDeviceShown());
        click(dialog(), R.id.tv_waring_confirm);

        piano.silent = false;
        // A reply of 2.5 is below the accepted range, so the dialog shows at once without any
        // timeout.
        piano.setIqVersion(2, 5);
        click(main, R.id.tv_iQ);
        assertTrue(noDeviceShown());
        click(dialog(), R.id.tv_waring_confirm);

        // 2.6 is the lowest version that opens the page, which then shows the automatic-volume
        // switch and no dialog.
        piano.setIqVersion(2, 6);
        click(main, R.id.tv_iQ);
        Host.run(1000);
        assertEquals("IQ", text(main, R.id.tv_title));
        assertTrue(main.findViewById(R.id.sw_automatic_volume).isShown());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(main, R.id.iv_home);
        // A minor number of 10 must also open the page, so the check cannot treat "2.10" as lower
        // than "2.6".
        piano.setIqVersion(2, 10);
        click(main, R.id.tv_iQ);
        Host.run(1000);
        assertEquals("IQ", text(main, R.id.tv_title));
    }

    @Test
    public void leavingWhileTheIqCheckWaitsShowsNoDialogAfterwards() {
        MainActivity main = startConnected();
        // The activity is destroyed while the silent query waits, and the run goes past the 10 s
        // timeout. The latest dialog must still be the waiting ring, so no no-device dialog is
        // created for the dead screen.
        piano.silent = true;
        click(main, R.id.tv_iQ);
        Dialog ring = ShadowDialog.getLatestDialog();
        started.get(0).pause().stop().destroy();
        Host.run(11000);
        assertSame(ring, ShadowDialog.getLatestDialog());
    }

    @Test
    public void iqPageReadsAndWritesEverySetting() throws Exception {
        MainActivity main = openIQ();
        // These first values come from the items `piano` holds when the page reads them on
        // opening.
        assertTrue(((Switch) main.findViewById(R.id.sw_automatic_volume)).isChecked());
        assertEquals("94%", text(main, R.id.tv_total_progress));
        assertEquals("73%", text(main, R.id.tv_current_progress_accompaniment));
        assertEquals("12", text(main, R.id.et_current_progress_sync));
        assertEquals("4", text(main, R.id.et_total_progress_sync));
        assertEquals(50, num(main, R.id.av_piano));
        assertEquals(50, num(main, R.id.av_acc));
        assertEquals(4, num(main, R.id.av_sync));

        // Dragging the piano range's upper thumb to the end writes 127 to item 0x09.
        drag(main, R.id.rsb_piano, 0.9f, 1f);
        assertEquals(127, piano.iqItem(0x09));
        click(main, R.id.tv_acc_default);
        click(main, R.id.tv_sync_default);
        click(main, R.id.bt_minimum_volume);
        click(main, R.id.bt_max_volume);
        assertEquals(136, piano.iqItem(0x02));
        assertEquals(0, piano.iqItem(0x01));
        assertEquals(16, piano.iqItem(0x1B));
        assertEquals(16, piano.iqItem(0x1A));
        assertEquals(1, piano.iqItem(0x04));
        assertEquals(2, piano.iqItem(0x05));

        // Turning automatic volume off writes 0 to item 0x07 and shows the manual panel; the real
        // wait covers the write and reread.
        click(main, R.id.sw_automatic_volume);
        Host.waitReal(2500);
        assertEquals(0, piano.iqItem(0x07));
        assertTrue(main.findViewById(R.id.ll_manual_mode).isShown());
        step(main, R.id.av_piano, R.id.bt_decrease);
        step(main, R.id.av_sync, R.id.bt_increase);
        // The manual piano value 50 stepped to 49 is scaled to 0–127 with integer division: 49 *
        // 127 / 100 = 62.
        assertEquals(49 * 127 / 100, piano.iqItem(0x10));
        // The sync value 4 stepped to 5 is stored with 16 added, giving 21.
        assertEquals(5 + 16, piano.iqItem(0x06));
    }

    @Test
    public void demoSongPlaysAndStops() throws Exception {
        MainActivity main = openIQ();
        Fragment iq = null;
        // Looks through every attached fragment; the last IQFragment found is kept.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IQFragment) iq = fragment;
        }
        click(main, R.id.tv_play_demo_song);
        assertEquals("Stop demo song", text(main, R.id.tv_play_demo_song));
        // The private `mediaPlayer` field is read by reflection, since the view shows only the
        // label.
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(iq, "mediaPlayer").isPlaying());
        click(main, R.id.tv_play_demo_song);
        assertEquals("Play demo song", text(main, R.id.tv_play_demo_song));
        // Stopping the song must drop the player, leaving the field null.
        assertNull(ReflectionHelpers.getField(iq, "mediaPlayer"));
    }

    @Test
    public void iqActivityByIntentReadsWritesAndPlays() throws Exception {
        // A connected MainActivity is started first so IQActivity finds the connection already
        // open.
        startConnected();
        IQActivity iq = start(Robolectric.buildActivity(IQActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IQActivity.class)));
        Host.waitReal(2500);
        assertTrue(ConnectTest.online(iq));
        assertEquals("94%", text(iq, R.id.tv_total_progress));
        assertEquals(50, num(iq, R.id.av_piano));
        // The piano default button writes both ends of the range, 1 to item 0x08 and 127 to item
        // 0x09.
        click(iq, R.id.tv_piano_default);
        assertEquals(1, piano.iqItem(0x08));
        assertEquals(127, piano.iqItem(0x09));
        click(iq, R.id.tv_play_demo_song);
        assertEquals("Stop demo song", text(iq, R.id.tv_play_demo_song));
        click(iq, R.id.iv_bluetooth);
        assertTrue(dialog().findViewById(R.id.rv_bluetooth_device) != null);
        click(dialog(), R.id.tv_cancel_bluetooth);
        // Home finishes this activity rather than starting another one.
        click(iq, R.id.iv_home);
        assertTrue(iq.isFinishing());
    }
}
