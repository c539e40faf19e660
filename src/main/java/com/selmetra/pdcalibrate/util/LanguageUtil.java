/*
 * Reports whether the system language differs from the one stored on the previous call, and stores
 * the current language every time.
 */
package com.selmetra.pdcalibrate.util;

import android.app.Activity;

/**
 * 判断系统语言是否变化：比较当前语言与上次记录的语言，并记录当前语言
 */
public class LanguageUtil {

    public static boolean isLanguageChanged(Activity activity, Class<?> cls) {
        String language = activity.getResources().getConfiguration().locale.getLanguage();
        String saved = PreferencesUtil.getStringFromPreferences("Language", "language");
        PreferencesUtil.saveDataToSharedPreferences("Language", "language", language);
        // Returns false on the first call, when nothing is stored yet; stored "en" and current
        // "de" give true, and a second call with "de" gives false.
        return saved != null && !saved.equals(language);
    }
}
