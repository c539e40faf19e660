/*
 * Base class for the Robolectric tests. Each test installs Host and gets its PianoController
 * before anything starts, and Host is removed afterwards. Activities are started only through
 * start or startNext, so they land in started and can be closed later. The helpers click views,
 * let Host settle or run after each action, and read values back. openSilentDrive and
 * openProfessional chain those clicks through the confirm dialogs.
 */
package com.selmetra.pdcalibrate;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.selmetra.pdcalibrate.ui.MainActivity;
import com.selmetra.pdcalibrate.ui.customer.AmountView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Host;
import standin.PianoController;

/**
 * Runs the app on the host with the stand-in controller: started activities are destroyed after
 * each test, so nothing of one test listens in the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The controller the app talks to in this test; tests read its recorded messages and set its
     * behaviour flags.
     */
    protected PianoController piano;
    /**
     * Every activity controller started in this test; uninstallHost closes them.
     */
    protected final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void installHost() {
        piano = Host.install();
        Host.grantPermissions();
    }

    @After
    public void uninstallHost() {
        for (ActivityController<?> controller : started) {
            // Skips activities a test has already destroyed itself; the others go through pause,
            // stop and destroy in lifecycle order.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        // Settles once more, so work posted during teardown runs before Host is removed.
        Host.settle();
        Host.uninstall();
    }

    protected <T extends Activity> T start(ActivityController<T> controller) {
        // setup() creates, starts and resumes the activity before it is recorded.
        started.add(controller.setup());
        Host.settle();
        return controller.get();
    }

    protected <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
        ActivityController<T> controller = Host.startNextActivity(from);
        started.add(controller);
        Host.settle();
        return controller.get();
    }

    /** MainActivity with the controller plugged in and opened. */
    protected MainActivity startConnected() {
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        // The MIDI service is attached only after MainActivity is up; Host then settles before the
        // activity is returned.
        Host.midiService.attach();
        Host.settle();
        return main;
    }

    /** Home → Silent Drive → confirm, and the Normal page's values read. */
    protected void openSilentDrive(MainActivity main) {
        click(main, R.id.tv_silentDrive);
        // Confirms in the dialog that the click opened; dialog() returns the most recent dialog.
        click(dialog(), R.id.tv_agree_silentdrive);
        Host.run(300);
    }

    /** The Professional tab → confirm, and its values read. */
    protected void openProfessional(MainActivity main) {
        click(main, R.id.rb_professional);
        click(dialog(), R.id.tv_agree_silentdrive);
        Host.run(300);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    protected static void click(View view) {
        // Every click settles Host, so its effects are in place before the next step or assertion.
        view.performClick();
        Host.settle();
    }

    protected static void step(Activity activity, int amountViewId, int buttonId) {
        // The button is looked up inside the given AmountView, because each AmountView carries its
        // own copy of the button ids; Host then runs 100.
        click(activity.findViewById(amountViewId).findViewById(buttonId));
        Host.run(100);
    }

    protected static int num(Activity activity, int amountViewId) {
        // Reads the number the AmountView currently shows.
        return ((AmountView) activity.findViewById(amountViewId)).getNum();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
