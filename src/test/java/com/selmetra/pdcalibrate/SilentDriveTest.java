/*
 * Tests both silent-drive tabs and SilentDriveActivity. The tests check the values each tab first
 * reads from `piano`, how a stepper change is encoded into the item written back, and the channel
 * messages each test button sends and when. `piano` records every message with its time in two
 * parallel lists, which `after` reads. The last tests check that leaving a screen stops pending
 * sends, and check the stepper's typing, its single step on a cancelled press and its EventBus
 * unregistering.
 */
package com.selmetra.pdcalibrate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;

import com.selmetra.pdcalibrate.ui.MainActivity;
import com.selmetra.pdcalibrate.ui.activity.silentdrive.SilentDriveActivity;
import com.selmetra.pdcalibrate.ui.customer.AmountView;
import com.selmetra.pdcalibrate.util.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

/** Normal settings and tests, Professional settings and tests, SilentDriveActivity. */
public class SilentDriveTest extends AppTestBase {

    /** The channel messages that reached the piano since the time, as "ms after it: hex". */
    private List<String> after(long since) {
        // Walks `messages` and `times` by one index, skips F0 (system-exclusive) messages, and
        // gives times relative to `since`; after(0) therefore lists every channel message.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < piano.messages.size(); i++) {
            String message = piano.messages.get(i);
            if (piano.times.get(i) >= since && !message.startsWith("F0")) {
                list.add((piano.times.get(i) - since) + ": " + message);
            }
        }
        return list;
    }

    @Test
    public void normalPageShowsTheControllersValuesAndWritesSteps() {
        MainActivity main = startConnected();
        openSilentDrive(main);
        assertEquals(50, num(main, R.id.av_key_hold_force));
        assertEquals(2, num(main, R.id.av_power_offset));
        assertEquals(60, num(main, R.id.av_pedal_Strike_force));
        assertEquals(40, num(main, R.id.av_pedal_hold_force));
        assertEquals(150, num(main, R.id.av_pedal_drop_time));

        // Each step writes one item: power offset 3 becomes 0x43, key hold force 51 becomes 53,
        // 51, 49, and drop time 145 becomes 29 (145 / 5).
        step(main, R.id.av_power_offset, R.id.bt_increase);
        step(main, R.id.av_key_hold_force, R.id.bt_increase);
        step(main, R.id.av_pedal_drop_time, R.id.bt_decrease);
        assertArrayEquals(new byte[]{0x43}, piano.item(0x37));
        assertArrayEquals(new byte[]{53, 51, 49}, piano.item(0x04));
        assertArrayEquals(new byte[]{29}, piano.item(0x22));
        assertEquals(3, num(main, R.id.av_power_offset));
        assertEquals(51, num(main, R.id.av_key_hold_force));
        assertEquals(145, num(main, R.id.av_pedal_drop_time));
        // The current values are also kept in preferences as JSON, and KEY_VALUE is stored there
        // as a whole command.
        String saved = PreferencesUtil.getStringFromPreferences("SavedSettings", "CurrentSettingsMap");
        assertTrue(saved, saved.contains("\"KEY_VALUE\":\"F000002A0200181540F7\""));
    }

    @Test
    public void normalTestsReachThePianoInOrderAndOnTime() {
        MainActivity main = startConnected();
        openSilentDrive(main);
        // The time is taken before the click so the test's first messages show at 0.
        long t = SystemClock.uptimeMillis();
        // Notes 0x3C, 0x40, 0x43 and 0x48 (60, 64, 67, 72) start together and stop together 8000
        // ms later; the 9000 ms run covers the stop.
        click(main, R.id.bt_key_hold_force);
        Host.run(9000);
        assertEquals(List.of("0: 90 3C 50", "0: 90 40 50", "0: 90 43 50", "0: 90 48 50",
                "8000: 80 3C 40", "8000: 80 40 40", "8000: 80 43 40", "8000: 80 48 40"), after(t));

        t = SystemClock.uptimeMillis();
        // The pedal goes down at once and comes up after 3000 ms.
        click(main, R.id.bt_pedal_Strike_force);
        Host.run(4000);
        assertEquals(List.of("0: B0 40 7F", "3000: B0 40 00"), after(t));

        t = SystemClock.uptimeMillis();
        // The pedal goes down, three notes go on and off at once, the pedal comes up and goes down
        // again at 500 ms, then comes up at 2000 ms.
        click(main, R.id.bt_pedal_drop_time);
        Host.run(3000);
        assertEquals(List.of("0: B0 40 7F", "0: 90 3C 50", "0: 90 41 50", "0: 90 46 50", "0: 80 46 40",
                "0: 80 41 40", "0: 80 3C 40", "500: B0 40 00", "500: B0 40 7F", "2000: B0 40 00"), after(t));
    }

    @Test
    public void professionalPageShowsAndWritesTheControllersValues() {
        MainActivity main = startConnected();
        openSilentDrive(main);
        openProfessional(main);
        assertEquals(20, num(main, R.id.av_minimum_note_duration));
        // PRC is shown as the byte times 6: byte 4 shows 24, and the step to 30 writes 5.
        assertEquals(24, num(main, R.id.av_prc));
        assertTrue(((Switch) main.findViewById(R.id.sw_springless_solenoids)).isChecked());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_close)).isChecked());
        assertEquals("1.5", text(main, R.id.tv_hardware_update));

        step(main, R.id.av_minimum_note_duration, R.id.bt_increase);
        step(main, R.id.av_prc, R.id.bt_increase);
        click(main, R.id.sw_springless_solenoids);
        // The springless switch writes 0 when turned off, and the single-key option writes 2 to
        // item 0x13.
        click(main, R.id.rb_single_key);
        Host.run(100);
        assertArrayEquals(new byte[]{21}, piano.item(0x0B));
        assertArrayEquals(new byte[]{5}, piano.item(0x12));
        assertArrayEquals(new byte[]{0}, piano.item(0x38));
        assertArrayEquals(new byte[]{2}, piano.item(0x13));
        assertEquals(21, num(main, R.id.av_minimum_note_duration));
        assertEquals(30, num(main, R.id.av_prc));
        assertFalse(((Switch) main.findViewById(R.id.sw_springless_solenoids)).isChecked());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_single_key)).isChecked());
    }

    @Test
    public void professionalTestsPlayKeys21To108AndPressThePedal() {
        MainActivity main = startConnected();
        openSilentDrive(main);
        openProfessional(main);
        long t = SystemClock.uptimeMillis();
        click(main, R.id.bt_minimum_note_duration);
        // The button reads STOP while the test runs and TEST once it ends.
        assertEquals("STOP", text(main, R.id.bt_minimum_note_duration));
        Host.run(60000);
        List<String> notes = after(t);
        // Keys 21 to 108 each get one note-on with velocity 1 and one note-off, 88 × 2 = 176
        // messages. Each key starts 600 ms after the previous one, so the last starts at 87 × 600
        // = 52200 ms, inside the 60 s run.
        assertEquals(176, notes.size());
        for (int key = 21; key <= 108; key++) {
            long time = (key - 21) * 600L;
            assertEquals(time + ": " + String.format("90 %02X 01", key), notes.get(2 * (key - 21)));
            assertEquals(time + ": " + String.format("80 %02X 40", key), notes.get(2 * (key - 21) + 1));
        }
        assertEquals("TEST", text(main, R.id.bt_minimum_note_duration));

        t = SystemClock.uptimeMillis();
        click(main, R.id.bt_av_prc);
        Host.run(4000);
        assertEquals(List.of("0: B0 40 7F", "3000: B0 40 00"), after(t));
    }

    @Test
    public void silentDriveActivityByIntentShowsItsTabsAndSettings() {
        startConnected();
        SilentDriveActivity activity = start(Robolectric.buildActivity(SilentDriveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SilentDriveActivity.class)));
        Host.run(300);
        assertTrue(ConnectTest.online(activity));
        assertEquals(50, num(activity, R.id.av_key_hold_force));
        click(activity, R.id.rb_professional);
        // The professional tab opens only after its agree dialog is accepted.
        click(dialog(), R.id.tv_agree_silentdrive);
        Host.run(300);
        assertEquals(20, num(activity, R.id.av_minimum_note_duration));
        click(activity, R.id.tv_save);
        assertTrue(dialog().findViewById(R.id.rt_save_name) != null);
        click(dialog(), R.id.tv_save_cancel);
        click(activity, R.id.tv_import);
        assertTrue(dialog().findViewById(R.id.rv_import_setting) != null);
        click(dialog(), R.id.tv_import_cancel);
        click(activity, R.id.iv_bluetooth);
        assertTrue(dialog().findViewById(R.id.rv_bluetooth_device) != null);
        click(dialog(), R.id.tv_cancel_bluetooth);
        click(activity, R.id.iv_home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingRightAfterTheOpenOrAPedalTestSendsNothingMore() {
        MainActivity main = startConnected();
        click(main, R.id.tv_silentDrive);
        click(dialog(), R.id.tv_agree_silentdrive);
        click(main, R.id.bt_pedal_Strike_force);
        // Clearing after the click drops the immediate pedal-down, so only a late pedal-up or
        // later sends could appear.
        piano.clearMessages();
        // The activity is destroyed right after the test starts; the 4000 ms run passes the 3000
        // ms pedal-up, which must not be sent.
        started.get(0).pause().stop().destroy();
        Host.run(4000);
        assertTrue(after(0).isEmpty());
    }

    @Test
    public void theStepperTakesDigitsWhereTypedStopsRepeatingOnACancelAndLeavesTheBusWithItsScreen() throws Exception {
        MainActivity main = startConnected();
        openSilentDrive(main);
        AmountView offset = main.findViewById(R.id.av_power_offset);
        EditText field = offset.findViewById(R.id.et_amount);
        // Typing "1" in front of "2" gives 12, and replacing the whole text with "5" gives 5.
        field.getText().insert(0, "1");
        assertEquals(12, offset.getNum());
        field.getText().replace(0, field.length(), "5");
        assertEquals(5, offset.getNum());

        View increase = offset.findViewById(R.id.bt_increase);
        long now = SystemClock.uptimeMillis();
        // A press that ends in a cancel still counts one step, 5 to 6, and must not keep repeating
        // during the second of real time; 6 is written as 0x46.
        increase.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        increase.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        Host.waitReal(1000);
        assertEquals(6, offset.getNum());
        assertArrayEquals(new byte[]{0x46}, piano.item(0x37));

        // Destroying the screen must unregister the stepper from the default EventBus.
        started.get(0).pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(offset));
    }
}
