/*
 * Checks what MainActivity does on start: it restores brush, background and toolbar settings from
 * the default preferences, or falls back to defaults on a first start. It also checks the autosave
 * to the cache's images/tmp.png on pause and its reload, the home button's toolbar toggle, and the
 * double back press that exits. Activities come from the Slate helpers, and launch() is used where
 * the controller or an intent is needed.
 */
package com.welberel.magic.slate;

import static com.welberel.magic.slate.Slate.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Jobs 1, 2, 20 and 21: start, autosave and restore, toolbars, back to exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    static int background(View view) {
        // Assumes the view's background is a ColorDrawable; any other drawable fails the cast.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void startRestoresSavedSettings() {
        // Keys the app reads on start, seeded so every restored setting differs from the
        // first-start defaults below.
        prefs().edit().putFloat("brush_size", 22f).putBoolean("brush_random_color", false)
                .putInt("drawing_brush_color", Color.GREEN).putString("brush_style", "circle")
                .putInt("drawing_background_color", Color.BLUE).putBoolean("toolbars_state", true).commit();
        MainActivity activity = start();
        int pressed = activity.getResources().getColor(R.color.toolbar_button_pressed);

        // The slate view is expected as the first child of its container.
        assertSame(activity.slateView, activity.<android.view.ViewGroup>findViewById(R.id.container_slate).getChildAt(0));
        assertEquals(22f, activity.slateView.brushSize, 0);
        assertFalse(activity.slateView.randomBrushColor);
        assertEquals(Color.GREEN, activity.slateView.brushColor);
        assertEquals("circle", activity.slateView.brushMode);
        // The circle brush's button shows the pressed colour, marking the restored brush style.
        assertEquals(pressed, background(activity.circleLayout));
        assertEquals(Color.BLUE, background(activity.backgroundColorLayout));
        assertEquals(Color.BLUE, activity.slateView.drawingBackground);
        assertEquals(View.VISIBLE, activity.toolBar.getVisibility());
        assertEquals(View.VISIBLE, activity.colorsSwatch.getVisibility());
        // Toolbars on still leaves the brush toolbar hidden until its own button is pressed.
        assertEquals(View.GONE, activity.brushToolbar.getVisibility());
        View save = activity.findViewById(R.id.save_button);
        // Each toolbar button's tooltip is expected to match its content description.
        assertEquals(save.getContentDescription(), save.getTooltipText());
    }

    @Test
    public void firstStartUsesDefaults() {
        MainActivity activity = start();
        assertTrue(activity.slateView.randomBrushColor);
        // On a first start the random-colour button shows as pressed, matching randomBrushColor.
        assertEquals(activity.getResources().getColor(R.color.toolbar_button_pressed), background(activity.randomColorButton));
        assertEquals(activity.getResources().getColor(R.color.default_brush_color), activity.slateView.brushColor);
        assertEquals("glow_brush", activity.slateView.brushMode);
        assertEquals(Color.WHITE, activity.slateView.drawingBackground);
        assertEquals(View.GONE, activity.toolBar.getVisibility());
        // The slate bitmap is 470 pixels high; row 235, used elsewhere, is its middle.
        assertEquals(470, activity.slateView.bitmap.getHeight());
    }

    @Test
    public void pauseSavesDrawingAndNextStartShowsIt() throws Exception {
        ActivityController<MainActivity> controller = launch(null);
        stroke(controller.get().slateView, 40, 30, 280, 30);
        // Pausing through the controller is what writes the autosave file.
        controller.pause();

        File tmp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/tmp.png");
        Bitmap saved = BitmapFactory.decodeFile(tmp.getAbsolutePath());
        assertNotEquals(0, Color.alpha(saved.getPixel(160, 30)));
        // tmp.png keeps the stroke at row 30 and leaves row 300 transparent, so the autosave is
        // not flattened onto a background.
        assertEquals(0, Color.alpha(saved.getPixel(160, 300)));

        // A plain start with no intent reloads tmp.png.
        assertNotEquals(0, Color.alpha(start().slateView.bitmap.getPixel(160, 30)));
        // extras without "ImageUri" also load tmp.png
        assertNotEquals(0, Color.alpha(launch(new Intent().putExtra("other", 1)).get().slateView.bitmap.getPixel(160, 30)));

        // an "ImageUri" extra is loaded instead of tmp.png, scaled to fit
        File red = png(new File(RuntimeEnvironment.getApplication().getFilesDir(), "red.png"), Color.RED);
        Bitmap shown = launch(new Intent().putExtra("ImageUri", red.getAbsolutePath())).get().slateView.bitmap;
        // The 10×10 image fills the middle, yet row 30 stays transparent, so the image is fitted
        // without stretching and the autosaved stroke is not shown.
        assertEquals(Color.RED, shown.getPixel(160, 235));
        assertEquals(0, Color.alpha(shown.getPixel(160, 30)));
    }

    @Test
    public void homeButtonTogglesToolbarsAndTheStateIsRestored() {
        MainActivity activity = start();
        click(activity, R.id.home_button);
        assertEquals(View.VISIBLE, activity.toolBar.getVisibility());
        assertEquals(View.VISIBLE, activity.colorsSwatch.getVisibility());
        // The toggle is saved at once, so the next start shows the toolbars again.
        assertTrue(prefs().getBoolean("toolbars_state", false));
        assertEquals(View.VISIBLE, start().toolBar.getVisibility());

        // Opening the brush toolbar before the second home click checks that hiding also closes
        // it.
        click(activity, R.id.brush_mug_button);
        click(activity, R.id.home_button);
        assertEquals(View.GONE, activity.toolBar.getVisibility());
        assertEquals(View.GONE, activity.colorsSwatch.getVisibility());
        assertEquals(View.GONE, activity.brushToolbar.getVisibility());
        assertFalse(prefs().getBoolean("toolbars_state", true));
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        MainActivity activity = start();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_back), ShadowToast.getTextOfLatestToast());
        // The first back press only toasts, and the activity keeps running.
        assertFalse(activity.isFinishing());

        // 3100 ms passes the three-second window, so the next press counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // Two presses within the window finish the activity.
        assertTrue(activity.isFinishing());
    }
}
