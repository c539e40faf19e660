/*
 * Shows a short toast with the application context, so it can be called without an activity.
 */
package com.selmetra.pdcalibrate.util;

import android.widget.Toast;

import com.selmetra.pdcalibrate.application.MyApplication;

public class ToastUtil {

    public static void showToast(String message) {
        Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
