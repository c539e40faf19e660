/*
 * Starts the launcher activity named in the manifest under Robolectric, with Host's MIDI and
 * Bluetooth setup and permissions in place before the activity is built. It lets eleven seconds
 * pass and prints every visible text and image id. It also reports whether the MIDI icon shows
 * online and saves the window as a PNG.
 */
package com.selmetra.pdcalibrate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.Host;

/**
 * The app's start on this host (README): the launcher activity from the manifest, with the
 * stand-in controller plugged in; prints what the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.install();
        Host.grantPermissions();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity is found by resolving this intent through the package manager, so
        // a different launcher in the manifest is picked up with no change here.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // If the resolved class is not an Activity, asSubclass throws ClassCastException.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();
        Host.settle();
        // Plugged in only after settle has run the start's posted work and services. Any listener
        // registered by then hears onDeviceAdded on the main looper.
        Host.midiService.attach();
        // Advances the main looper's clock by 11000 ms, task by task, running started services
        // between tasks.
        Host.run(11000);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + info.activityInfo.name);
        print(root);
        ImageView midi = activity.findViewById(R.id.iv_midi);
        // Compares the resource the drawable was created from. Any drawable other than midi_online
        // prints offline.
        System.out.println("MIDI icon: " + (shadowOf(midi.getDrawable()).getCreatedFromResId() == R.drawable.midi_online ? "online" : "offline"));
        // The decor view must be laid out with a nonzero size, since createBitmap throws
        // IllegalArgumentException for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
        Host.uninstall();
    }

    /**
     * Walks the tree depth first. A hidden view returns at once, so nothing under it is printed.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            // Each visible ImageView must carry a resource id, because getResourceEntryName throws
            // Resources.NotFoundException for a view without one.
            System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
