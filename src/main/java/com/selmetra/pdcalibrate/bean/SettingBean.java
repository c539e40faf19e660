/*
 * Holds a name and the settings map passed in; the map is kept by reference, not copied, and Gson
 * writes and reads these beans.
 */
package com.selmetra.pdcalibrate.bean;

import java.util.Map;

/**
 * 一组已保存的设置：名称和设置项 (key → hex value or whole command)
 */
public class SettingBean {

    private String name;
    private Map<String, String> map;

    public SettingBean(String name, Map<String, String> map) {
        this.name = name;
        this.map = map;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getMap() {
        return map;
    }
}
