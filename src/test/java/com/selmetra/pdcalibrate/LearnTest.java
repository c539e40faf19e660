/*
 * Tests the learn screen, opened from silent-drive. It shows a list of 88 keys starting at A0,
 * which is MIDI note 21. It also shows the selected key's name and value, increase and decrease
 * buttons that write that value to `piano`, previous and next arrows, and a toggle that sends
 * note-on and note-off for the key. The second test puts the end keys' values at 0 and 127
 * beforehand, then checks that selection stops at both ends of the keyboard and that values stop
 * at their bounds.
 */
package com.selmetra.pdcalibrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.selmetra.pdcalibrate.ui.MainActivity;
import com.selmetra.pdcalibrate.ui.activity.silentdrive.LearnActivity;

import org.junit.Test;

import java.util.List;

import standin.Host;

/** Learn mode, with the ends of the keyboard and the bounds of a key's value. */
public class LearnTest extends AppTestBase {

    private LearnActivity openLearn() throws ClassNotFoundException {
        MainActivity main = startConnected();
        openSilentDrive(main);
        click(main, R.id.tv_learn);
        // startNext picks up the LearnActivity that main started; the short run lets the first
        // key's value read arrive.
        LearnActivity learn = startNext(main);
        Host.run(100);
        return learn;
    }

    /** Taps the key at the position on the keyboard. */
    private static void pickKey(LearnActivity learn, int position) {
        RecyclerView keys = learn.findViewById(R.id.rv_learn);
        // Scrolls first because findViewHolderForAdapterPosition returns null for a position that
        // has no bound view yet. The clickable view is the item's first child when the item is a
        // group. Position is the MIDI note minus 21, so 60 - 21 = 39 is C4.
        keys.scrollToPosition(position);
        Host.run(20);
        View item = keys.findViewHolderForAdapterPosition(position).itemView;
        click(item instanceof ViewGroup ? ((ViewGroup) item).getChildAt(0) : item);
    }

    @Test
    public void learnShowsEachKeysValueChangesItAndHoldsTheKey() throws Exception {
        LearnActivity learn = openLearn();
        assertEquals(88, ((RecyclerView) learn.findViewById(R.id.rv_learn)).getAdapter().getItemCount());
        assertEquals("A0", text(learn, R.id.tv_keyName));
        // A0 starts at 64 like the other keys, so one increase shows 65, and the later check on
        // note 21 shows it was written.
        click(learn, R.id.tv_value_increase);
        assertEquals("65", text(learn, R.id.tv_key_value));

        pickKey(learn, 60 - 21);
        assertEquals("C4", text(learn, R.id.tv_keyName));
        assertEquals("64", text(learn, R.id.tv_key_value));
        // Two decreases take C4 from 64 to 62 while A0 keeps 65, so each key holds its own value.
        click(learn, R.id.tv_value_decrease);
        click(learn, R.id.tv_value_decrease);
        assertEquals(62, piano.keyValue(60));
        assertEquals(65, piano.keyValue(21));
        assertEquals("62", text(learn, R.id.tv_key_value));

        click(learn, R.id.iv_next_key);
        assertEquals("C#4", text(learn, R.id.tv_keyName));
        click(learn, R.id.iv_previous_key);
        assertEquals("C4", text(learn, R.id.tv_keyName));

        // The toggle sends note-on then note-off for the selected key (0x3C is 60), and each goes
        // out exactly once.
        click(learn, R.id.tv_key_state);
        assertEquals("Key down", text(learn, R.id.tv_key_state));
        click(learn, R.id.tv_key_state);
        assertEquals("Key up", text(learn, R.id.tv_key_state));
        assertEquals(List.of("90 3C 40"), piano.messagesStartingWith("90"));
        assertEquals(List.of("80 3C 40"), piano.messagesStartingWith("80"));

        click(learn, R.id.tv_back);
        assertTrue(learn.isFinishing());
    }

    @Test
    public void selectionStopsAtTheKeyboardsEndsAndValuesAtTheirBounds() throws Exception {
        // The bounds are set before opening so the first reads return 0 for A0 and 127 for C8.
        piano.setKeyValue(21, 0);
        piano.setKeyValue(108, 127);
        LearnActivity learn = openLearn();
        // At A0, previous keeps A0 selected, and a decrease from 0 leaves 0 on the piano and on
        // screen.
        click(learn, R.id.iv_previous_key);
        assertEquals("A0", text(learn, R.id.tv_keyName));
        click(learn, R.id.tv_value_decrease);
        assertEquals(0, piano.keyValue(21));
        assertEquals("0", text(learn, R.id.tv_key_value));

        // Position 87 is note 108, the last key; next must stay there and an increase from 127
        // must stay at 127.
        pickKey(learn, 87);
        assertEquals("C8", text(learn, R.id.tv_keyName));
        click(learn, R.id.iv_next_key);
        assertEquals("C8", text(learn, R.id.tv_keyName));
        click(learn, R.id.tv_value_increase);
        assertEquals(127, piano.keyValue(108));
        assertEquals("127", text(learn, R.id.tv_key_value));
    }
}
