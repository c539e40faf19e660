/*
 * Tests saving the silent-drive settings under a name, importing a saved set or the defaults, and
 * turning a saved map into commands. A save takes the values currently shown and stores them
 * through DefaultSettingUtil. Single-byte items are stored as two hex digits, and multi-byte items
 * as whole reply strings. An import writes the set to `piano` and then rereads the tab, so the
 * screen follows the written values. One test bounds how often NRC is rewritten when importing on
 * the Professional tab.
 */
package com.selmetra.pdcalibrate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.selmetra.pdcalibrate.ui.MainActivity;
import com.selmetra.pdcalibrate.util.DefaultSettingUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.Host;

/** Save and import settings, and the commands a saved set turns into. */
public class SettingsTest extends AppTestBase {

    /**
     * Leaves the dialog open when a save is refused, so callers can check the toast and the
     * dialog.
     */
    private static void save(MainActivity main, String name) {
        click(main, R.id.tv_save);
        ((EditText) dialog().findViewById(R.id.rt_save_name)).setText(name);
        click(dialog(), R.id.tv_save_setting);
    }

    @Test
    public void saveKeepsTheShownValuesUnderANameAndRefusesEmptyAndUsedNames() {
        MainActivity main = startConnected();
        openSilentDrive(main);
        // An empty name is refused with a toast, and the dialog stays open.
        save(main, "");
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        click(dialog(), R.id.tv_save_cancel);
        save(main, "Mine");
        assertTrue(!dialog().isShowing());
        // A second save under a used name is refused, so the list keeps one entry.
        save(main, "Mine");
        assertEquals("This name is already used.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        assertEquals(1, DefaultSettingUtil.getSavedList().size());
        Map<String, String> saved = DefaultSettingUtil.getSavedList().get(0).getMap();
        // Single-byte items keep just the value, while KEY_HOLD_FORCE keeps the whole reply with
        // bytes 0x34 0x32 0x30, that is 52, 50, 48.
        assertEquals("42", saved.get("POWER_OFFSET"));
        assertEquals("F000002A020004343230F7", saved.get("KEY_HOLD_FORCE"));
    }

    @Test
    public void importSendsASavedSetOrTheDefaultsAndRereadsTheTab() throws Exception {
        MainActivity main = startConnected();
        openSilentDrive(main);
        save(main, "Mine");
        // Changing values after saving gives the import something to restore; power offset becomes
        // 0x43.
        step(main, R.id.av_power_offset, R.id.bt_increase);
        step(main, R.id.av_key_hold_force, R.id.bt_decrease);
        assertArrayEquals(new byte[]{0x43}, piano.item(0x37));

        // A fresh MainActivity shows the saved list outlasts the screen that made it.
        main.finish();
        MainActivity again = startConnected();
        openSilentDrive(again);
        click(again, R.id.tv_import);
        RecyclerView list = dialog().findViewById(R.id.rv_import_setting);
        Host.run(20);
        assertEquals(1, list.getAdapter().getItemCount());
        // An entry must be picked before confirming; the real wait covers the writes and the
        // reread.
        click(list.findViewHolderForAdapterPosition(0).itemView);
        click(dialog(), R.id.tv_confirm_import);
        Host.waitReal(2500);
        assertArrayEquals(new byte[]{0x42}, piano.item(0x37));
        assertArrayEquals(new byte[]{52, 50, 48}, piano.item(0x04));
        // Power offset is shown as the byte minus 0x40: 0x42 shows 2, and the default 0x40 shows
        // 0.
        assertEquals(2, num(again, R.id.av_power_offset));
        assertEquals(50, num(again, R.id.av_key_hold_force));

        click(again, R.id.tv_import);
        // Importing the defaults writes 0x40, the three bytes 42, 40, 38 and a PRC of 5.
        click(dialog(), R.id.tv_import_default);
        click(dialog(), R.id.tv_confirm_import);
        Host.waitReal(2500);
        assertArrayEquals(new byte[]{0x40}, piano.item(0x37));
        assertArrayEquals(new byte[]{42, 40, 38}, piano.item(0x04));
        assertArrayEquals(new byte[]{5}, piano.item(0x12));
        assertEquals(0, num(again, R.id.av_power_offset));
    }

    @Test
    public void importOnTheProfessionalTabWritesTheNrcOnlyAFewTimes() throws Exception {
        MainActivity main = startConnected();
        openSilentDrive(main);
        openProfessional(main);
        // Replies come 10 ms late, so that an exchange without end stays bounded in the looper's time
        piano.replyDelay = 10;
        // Earlier messages are cleared so only the import's writes are counted.
        piano.clearMessages();
        click(main, R.id.tv_import);
        click(dialog(), R.id.tv_import_default);
        click(dialog(), R.id.tv_confirm_import);
        Host.waitReal(2500);
        Host.run(2000);
        // Counts writes of item 0x13 (NRC); more than three would mean write and reread keep
        // setting each other off. The value still ends at 1, with the normal-key option checked.
        int writes = piano.messagesStartingWith("F0 00 00 2A 02 00 13").size();
        assertTrue(writes + " NRC writes", writes <= 3);
        assertArrayEquals(new byte[]{1}, piano.item(0x13));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_normal_key)).isChecked());
    }

    @Test
    public void saveAfterBothTabsKeepsTheSettingsOfBoth() {
        MainActivity main = startConnected();
        openSilentDrive(main);
        openProfessional(main);
        // Returning to the normal tab before stepping shows that the professional values read on
        // the earlier visit are still saved.
        click(main, R.id.rb_normal);
        step(main, R.id.av_power_offset, R.id.bt_increase);
        save(main, "Both");
        Map<String, String> saved = DefaultSettingUtil.getSavedList().get(0).getMap();
        assertEquals("43", saved.get("POWER_OFFSET"));
        assertEquals("14", saved.get("MINIMUM_NOTE_DURATION"));
        assertEquals("01", saved.get("SPRINGLESS_SOLENOIDS"));
        assertEquals("00", saved.get("NRC"));
        assertEquals("04", saved.get("PRC"));
    }

    @Test
    public void aSavedSetBecomesOneSetCommandPerSetting() {
        // The map has the shape of a saved set. Each single-byte entry becomes prefix + item +
        // value + F7, for example POWER_OFFSET 42 gives F000002A02003742F7. KEY_VALUE and
        // KEY_HOLD_FORCE already hold whole commands and pass through unchanged. HARDWARE_VERSION
        // yields no command, so 11 entries give 10 commands. Order is not checked.
        Map<String, String> map = new HashMap<>();
        map.put("POWER_OFFSET", "42");
        map.put("PEDAL_STRIKE_FORCE", "3C");
        map.put("PEDAL_HOLD_FORCE", "28");
        map.put("PEDAL_DROP_TIME", "1E");
        map.put("MINIMUM_NOTE_DURATION", "14");
        map.put("SPRINGLESS_SOLENOIDS", "01");
        map.put("NRC", "02");
        map.put("PRC", "04");
        map.put("KEY_VALUE", "F000002A0200181540F7");
        map.put("KEY_HOLD_FORCE", "F000002A020004343230F7");
        map.put("HARDWARE_VERSION", "F000002A0200001F0105F7");
        Set<String> expected = new HashSet<>(List.of("F000002A02003742F7", "F000002A0200073CF7", "F000002A02000528F7",
                "F000002A0200221EF7", "F000002A02000B14F7", "F000002A02003801F7", "F000002A02001302F7",
                "F000002A02001204F7", "F000002A0200181540F7", "F000002A020004343230F7"));
        List<String> commands = DefaultSettingUtil.getSettingListFromMap(map);
        assertEquals(10, commands.size());
        assertEquals(expected, new HashSet<>(commands));
    }
}
