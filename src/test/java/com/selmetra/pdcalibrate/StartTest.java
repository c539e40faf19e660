/*
 * Checks the main screen's behaviour through the helpers of AppTestBase. On start, the MIDI
 * service is started, the home page is shown and permissions are requested. Without the MIDI
 * feature, a dialog finishes the screen. The home icon and back return to the home page, and a
 * second back closes it. A storage dialog comes back after a canceled visit to the app's settings.
 */
package com.selmetra.pdcalibrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.selmetra.pdcalibrate.service.OpenMidiDeviceService;
import com.selmetra.pdcalibrate.ui.MainActivity;

import standin.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Start and navigation. */
public class StartTest extends AppTestBase {

    @Test
    public void startShowsTheHomePageStartsTheServiceAndAsksForPermissions() {
        // Storage and location are denied before the start, so the activity has permissions to ask
        // for. The test later checks that location is among them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        // peekNextStartedService reads the start without taking it. This must come before
        // Host.settle, which takes each started intent and hands it to the service.
        assertEquals(OpenMidiDeviceService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());
        Host.settle();
        MainActivity main = controller.get();
        assertEquals("PD Calibrate", text(main, R.id.tv_title));
        assertTrue(main.findViewById(R.id.tv_silentDrive).isShown());
        assertTrue(main.findViewById(R.id.tv_iQ).isShown());
        assertTrue(main.findViewById(R.id.iv_bluetooth).isShown());
        assertTrue(main.findViewById(R.id.iv_midi).isShown());
        // The home icon stays in the layout on the home page but is INVISIBLE, so its visibility
        // is checked rather than isShown.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_home).getVisibility());
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    @Test
    public void withoutMidiTheNotSupportedDialogFinishesTheScreen() {
        // The feature is switched off before the activity is built, so the check made at creation
        // finds no MIDI.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MIDI, false);
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        assertEquals(main.getString(R.string.not_support_midi),
                ((android.widget.TextView) dialog().findViewById(R.id.tv_waring_message)).getText().toString());
        click(dialog(), R.id.tv_waring_confirm);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeIconAndBackReturnToTheHomePageAndBackThereCloses() {
        MainActivity main = startConnected();
        openSilentDrive(main);
        assertEquals("Silent Drive", text(main, R.id.tv_title));
        click(main, R.id.iv_home);
        assertEquals("PD Calibrate", text(main, R.id.tv_title));
        assertTrue(main.findViewById(R.id.tv_silentDrive).isShown());

        openSilentDrive(main);
        // Back from Silent Drive goes to the home page without finishing. Only the back pressed on
        // the home page finishes the activity.
        main.onBackPressed();
        Host.settle();
        assertTrue(main.findViewById(R.id.tv_silentDrive).isShown());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void storageStillDeniedAfterTheSettingsKeepsItsDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        // The result for request code 1 has write storage denied and location granted. It is the
        // denial that leads to the dialog whose positive button opens the settings.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED});
        // Taken off the queue so that the intent read after the click is the one the positive
        // button started.
        shadowOf(main).getNextStartedActivityForResult(); // the permission request of the start
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen returns canceled while storage is still denied. After settle, the
        // dialog must be showing again.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Host.settle();
        AlertDialog storage = null;
        // Keeps the last AlertDialog in the shown list. If none was shown, storage stays null and
        // the next line fails with NullPointerException.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog) storage = (AlertDialog) shown;
        }
        assertTrue(storage.isShowing());
        assertEquals(main.getString(R.string.no_storage_permission), ((TextView) storage.findViewById(R.id.alertTitle)).getText().toString());
    }
}
