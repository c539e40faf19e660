package com.selmetra.pdcalibrate.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmetra.pdcalibrate.application.MyApplication;
import com.selmetra.pdcalibrate.bean.SettingBean;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前设置、已保存的设置与默认设置。The current settings map is the one the Silent Drive fragments
 * keep in preferences "SavedSettings" / "CurrentSettingsMap"; saved sets are kept as a list in the
 * file saved_settings.json of the app's files folder.
 */
public class DefaultSettingUtil {

    private static final String SAVED_FILE = "saved_settings.json";
    private static final String SET_COMMAND_HEAD = "F000002A0200";
    private static final String SET_COMMAND_END = "F7";

    // 设置项对应的 item (hex)。KEY_VALUE and KEY_HOLD_FORCE hold whole set commands.
    private static final Map<String, String> ITEMS = new HashMap<>();
    // 默认设置
    private static final Map<String, String> DEFAULTS = new HashMap<>();

    static {
        ITEMS.put("POWER_OFFSET", "37");
        ITEMS.put("PEDAL_STRIKE_FORCE", "07");
        ITEMS.put("PEDAL_HOLD_FORCE", "05");
        ITEMS.put("PEDAL_DROP_TIME", "22");
        ITEMS.put("MINIMUM_NOTE_DURATION", "0B");
        ITEMS.put("SPRINGLESS_SOLENOIDS", "38");
        ITEMS.put("NRC", "13");
        ITEMS.put("PRC", "12");

        DEFAULTS.put("KEY_VALUE", SET_COMMAND_HEAD + "18" + "15" + "40" + SET_COMMAND_END);
        DEFAULTS.put("KEY_HOLD_FORCE", SET_COMMAND_HEAD + "04" + "2A" + "28" + "26" + SET_COMMAND_END);
        DEFAULTS.put("POWER_OFFSET", "40");
        DEFAULTS.put("PEDAL_STRIKE_FORCE", "32");
        DEFAULTS.put("PEDAL_HOLD_FORCE", "1E");
        DEFAULTS.put("PEDAL_DROP_TIME", "14");
        DEFAULTS.put("MINIMUM_NOTE_DURATION", "0A");
        DEFAULTS.put("SPRINGLESS_SOLENOIDS", "00");
        DEFAULTS.put("NRC", "01");
        DEFAULTS.put("PRC", "05");
    }

    public static HashMap<String, String> getSavedMap() {
        String json = PreferencesUtil.getStringFromPreferences("SavedSettings", "CurrentSettingsMap");
        HashMap<String, String> map = json == null ? null
                : new Gson().<HashMap<String, String>>fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
        return map == null ? new HashMap<>() : map;
    }

    public static List<SettingBean> getSavedList() {
        File file = new File(MyApplication.getContext().getFilesDir(), SAVED_FILE);
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (Reader reader = new FileReader(file)) {
            List<SettingBean> list = new Gson().fromJson(reader, new TypeToken<List<SettingBean>>() {}.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Saves the current settings under the name, and adds them to the list handed in as well.
     */
    public static void mapToFile(String name, List<SettingBean> list) {
        SettingBean settingBean = new SettingBean(name, getSavedMap());
        List<SettingBean> savedList = getSavedList();
        savedList.add(settingBean);
        File file = new File(MyApplication.getContext().getFilesDir(), SAVED_FILE);
        try (Writer writer = new FileWriter(file)) {
            new Gson().toJson(savedList, writer);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        list.add(settingBean);
    }

    public static void initDefaultSetting() {
        PreferencesUtil.saveDataToSharedPreferences("SavedSettings", "CurrentSettingsMap", new Gson().toJson(DEFAULTS));
    }

    public static List<String> getSavedSettingList() {
        return getSettingListFromMap(getSavedMap());
    }

    /**
     * One hex SysEx set command per setting: F0 00 00 2A 02 00 item value F7, or the command the
     * map holds itself (KEY_VALUE, KEY_HOLD_FORCE). Keys that are no setting (HARDWARE_VERSION)
     * are left out.
     */
    public static List<String> getSettingListFromMap(Map<String, String> map) {
        List<String> list = new ArrayList<>();
        if (map == null) {
            return list;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            if (key.equals("KEY_VALUE") || key.equals("KEY_HOLD_FORCE")) {
                list.add(entry.getValue());
            } else if (ITEMS.containsKey(key)) {
                list.add(SET_COMMAND_HEAD + ITEMS.get(key) + entry.getValue() + SET_COMMAND_END);
            }
        }
        return list;
    }
}
