/*
 * Robolectric tests that pick palette entries through the Slate helpers and check the resulting
 * pixels, button backgrounds, view fields and saved preferences. Expected colors come from the
 * same palette_colors array the grid is built from, looked up by position. The fill test swaps in
 * a paused executor so it decides when background work runs.
 */
package com.welberel.magic.slate;

import static com.welberel.magic.slate.Slate.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 6, 10 and 11: brush color, fill and background color from the palette. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorTest {

    /**
     * Parses the palette string at a position, so pick(n) in a test is checked against entry n.
     */
    static int paletteColor(MainActivity activity, int position) {
        return Color.parseColor(activity.getResources().getStringArray(R.array.palette_colors)[position]);
    }

    @Test
    public void pickedBrushColorPaintsTheNextStroke() {
        MainActivity activity = start();
        click(activity, R.id.normal_brush);
        click(activity, R.id.brush_color_button);
        pick(3);
        // Picking closes the dialog and turns random color off.
        assertFalse(dialog().isShowing());
        assertFalse(activity.slateView.randomBrushColor);
        assertEquals(paletteColor(activity, 3), prefs().getInt("drawing_brush_color", 0));

        stroke(activity.slateView, 40, 100, 280, 100);
        assertEquals(paletteColor(activity, 3), activity.slateView.bitmap.getPixel(160, 100));
    }

    @Test
    public void fillFloodsTheTappedRegion() throws Exception {
        PausedExecutorService executor = new PausedExecutorService();
        // AsyncTask work now waits in the executor; runAll executes it, and idle follows so work
        // it posts back can run.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        MainActivity activity = start();
        click(activity, R.id.rectangle_button);
        // A rectangle outline from (50,100) to (250,300) gives a closed region for the fill.
        touch(activity.slateView, 50, 100, 250, 300);

        click(activity, R.id.fill_color_button);
        pick(10);
        assertEquals(activity.getResources().getColor(R.color.toolbar_button_pressed),
                ((ColorDrawable) activity.fillColorButton.getBackground()).getColor());
        touch(activity.slateView, 150, 200);
        executor.runAll();
        idle();

        Bitmap bitmap = activity.slateView.bitmap;
        assertEquals(paletteColor(activity, 10), bitmap.getPixel(150, 200));
        // (70,120) lies inside near a corner; (20,20) and (280,400) lie outside and stay
        // transparent.
        assertEquals(paletteColor(activity, 10), bitmap.getPixel(70, 120));
        assertEquals(0, bitmap.getPixel(20, 20));
        assertEquals(0, bitmap.getPixel(280, 400));

        // A fill that reaches the canvas edges also colors column 0 and the last column.
        touch(activity.slateView, 20, 20);
        executor.runAll();
        idle();
        // last is the index of the rightmost column.
        int last = bitmap.getWidth() - 1;
        // Rows at the top, 20, 400 and the bottom are checked on both edge columns.
        for (int y : new int[] {0, 20, 400, bitmap.getHeight() - 1}) {
            assertEquals(paletteColor(activity, 10), bitmap.getPixel(0, y));
            assertEquals(paletteColor(activity, 10), bitmap.getPixel(last, y));
        }
    }

    @Test
    public void backgroundColorIsAppliedAndSaved() {
        MainActivity activity = start();
        click(activity, R.id.background_color_button);
        pick(10);
        int green = paletteColor(activity, 10);
        // One pick sets the layout, the button, the slate and the saved preference.
        assertEquals(green, ((ColorDrawable) activity.backgroundColorLayout.getBackground()).getColor());
        assertEquals(green, ((ColorDrawable) activity.backgroundColorButton.getBackground()).getColor());
        assertEquals(green, activity.slateView.drawingBackground);
        assertEquals(green, prefs().getInt("drawing_background_color", 0));
        // A newly started activity must show the same color, so the choice persists beyond this
        // instance.
        assertEquals(green, start().slateView.drawingBackground);
    }
}
