/*
 * Static helpers that the test classes import to start MainActivity under Robolectric and act on
 * it as a user would. They also inspect bitmaps and write small PNG fixtures. Every action helper
 * ends by idling the main looper, so work the app posts runs before the caller asserts.
 */
package com.welberel.magic.slate;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test helper: starts the app and drives its views as a user would. */
final class Slate {

    static void idle() {
        // Runs every task queued on the main looper that is due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs() {
        // The default preferences file, which tests seed before start() to set what the app
        // restores.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static ActivityController<MainActivity> launch(Intent intent) {
        // setup() drives the activity through creation to a resumed, visible state; the idle after
        // it runs what start-up posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    static MainActivity start() {
        // A null intent starts MainActivity with no extras.
        return launch(null).get();
    }

    static void click(View root, int id) {
        // Searches the whole tree under root; a missing id makes findViewById return null and the
        // click throw.
        root.findViewById(id).performClick();
        idle();
    }

    static void click(MainActivity activity, int id) {
        // Searching the decor view reaches any view in the activity's window.
        click(activity.getWindow().getDecorView(), id);
    }

    /** Down at the first point, a move to each middle point, up at the last. */
    static void touch(View view, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last pair UP, and the pairs between are MOVE; event
            // times step 40 ms a point because i advances by 2.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(0, 20L * i, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // A single point sends only DOWN in the loop, so a DOWN and UP pair at the same spot
        // follows, which makes it a tap.
        if (xy.length == 2) {
            touch(view, xy[0], xy[1], xy[0], xy[1]);
        }
        idle();
    }

    /** A drag from one point to another in ten steps. */
    static void stroke(View view, float x1, float y1, float x2, float y2) {
        float[] xy = new float[22];
        for (int i = 0; i <= 10; i++) {
            // Eleven evenly spaced points, i from 0 to 10: from 40 to 280 they run 40, 64, 88 …
            // 280.
            xy[2 * i] = x1 + (x2 - x1) * i / 10;
            xy[2 * i + 1] = y1 + (y2 - y1) * i / 10;
        }
        touch(view, xy);
    }

    static int painted(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int count = 0;
        for (int pixel : pixels) {
            // The unsigned shift leaves just the alpha byte, so any pixel with nonzero alpha
            // counts as painted.
            if (pixel >>> 24 != 0) count++;
        }
        return count;
    }

    static AlertDialog dialog() {
        // The latest dialog of any kind, cast to the androidx AlertDialog; null when none has
        // shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int whichButton) {
        // Clicks the button on the most recent dialog, so it must still be the one under test.
        dialog().getButton(whichButton).performClick();
        idle();
    }

    /** Picks the palette cell at position in the color dialog that is showing. */
    static void pick(int position) {
        // Uses the first GridView found in the dialog's view tree.
        GridView grid = find(dialog().getWindow().getDecorView(), GridView.class);
        // A fresh cell view is built for the click, and the position doubles as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, parent before children, so the first match in that order wins; null when
        // none is found.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static File png(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A 10×10 square of one colour in a lossless PNG, so the colour reads back exactly;
        // returns the same file for chaining.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
