/*
 * Robolectric tests with native graphics that drive MainActivity through Slate's static helpers,
 * then check bitmap pixels, view fields, button backgrounds and saved preferences. Each test
 * starts its own activity, and touches are given as x, y pairs. Within a test the slate bitmap is
 * reused, so the order of steps and where it is cleared matter.
 */
package com.welberel.magic.slate;

import static com.welberel.magic.slate.Slate.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Jobs 3, 4, 5, 7, 8, 9 and 19: brushes, shapes, brush size, quick color, random color, eraser, zoom. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushTest {

    /**
     * A pixel counts as painted when its alpha is nonzero, so transparent pixels read as empty;
     * the one-argument Slate.painted is compared as a count instead.
     */
    static boolean painted(Bitmap bitmap, int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y)) != 0;
    }

    @Test
    public void eachBrushIsHighlightedStoredAndPaints() {
        MainActivity activity = start();
        // The brush toolbar is opened first and must be visible before its brush buttons are
        // clicked.
        click(activity, R.id.brush_mug_button);
        assertEquals(View.VISIBLE, activity.brushToolbar.getVisibility());
        int pressed = activity.getResources().getColor(R.color.toolbar_button_pressed);

        // ids and styles are parallel arrays of eleven entries; index i pairs a button with the
        // brush_style value it must store.
        int[] ids = {R.id.marker_brush, R.id.normal_brush, R.id.glow_brush, R.id.glow_inner_brush, R.id.emboss_brush,
                R.id.dotted_pen_brush, R.id.rainbow_brush, R.id.gradient_brush, R.id.air_brush, R.id.fill_brush,
                R.id.transparent_brush};
        String[] styles = {"marker_brush", "normal_brush", "glow_brush", "glow_inner_brush", "emboss_brush",
                "dotted_pen_brush", "rainbow_brush", "gradient_brush", "air_brush", "fill_brush", "transparent_brush"};
        for (int i = 0; i < ids.length; i++) {
            click(activity, ids[i]);
            assertEquals(pressed, ((ColorDrawable) activity.findViewById(ids[i]).getBackground()).getColor());
            assertEquals(styles[i], prefs().getString("brush_style", ""));
            // Clearing to 0 before each stroke makes the paint check reflect only the current
            // brush.
            activity.slateView.bitmap.eraseColor(0);
            touch(activity.slateView, 40, 100, 80, 180, 120, 100, 160, 180, 200, 100, 240, 180);
            assertTrue(styles[i], Slate.painted(activity.slateView.bitmap) > 0);
        }
        assertEquals(0, ((ColorDrawable) activity.markerBrushLayout.getBackground()).getColor());
    }

    @Test
    public void shapesLandWhereTheTouchesSay() {
        MainActivity activity = start();
        // One bitmap serves every shape below; it is cleared only where earlier marks could reach
        // the checked points.
        Bitmap bitmap = activity.slateView.bitmap;

        click(activity, R.id.line_button);
        touch(activity.slateView, 50, 50, 250, 50);
        // The line's midpoint is painted while a point 10 px below is not, so the stroke is
        // thinner than 20 px.
        assertTrue(painted(bitmap, 150, 50));
        assertFalse(painted(bitmap, 150, 60));

        click(activity, R.id.dotted_line_button);
        touch(activity.slateView, 20, 100, 300, 100);
        int dots = 0;
        // Samples 240 pixels from x 40 to 279; a count between 61 and 199 means gaps exist but the
        // dots are not sparse.
        for (int x = 40; x < 280; x++) dots += painted(bitmap, x, 100) ? 1 : 0;
        assertTrue(dots > 60 && dots < 200);

        bitmap.eraseColor(0);
        click(activity, R.id.rectangle_button);
        touch(activity.slateView, 50, 150, 250, 250);
        // Corners (50,150) and (250,250): each edge's midpoint is painted and the center (150,200)
        // is not, so only the outline is drawn.
        assertTrue(painted(bitmap, 50, 200) && painted(bitmap, 150, 150) && painted(bitmap, 250, 200) && painted(bitmap, 150, 250));
        assertFalse(painted(bitmap, 150, 200));

        bitmap.eraseColor(0);
        click(activity, R.id.square_button);
        touch(activity.slateView, 50, 150, 150, 200);
        // Dragging from (50,150) to (150,200) still paints (100,250), so the square takes a 100 px
        // side from the horizontal span, and its center (100,200) stays empty.
        assertTrue(painted(bitmap, 100, 250) && painted(bitmap, 150, 200));
        assertFalse(painted(bitmap, 100, 200));

        bitmap.eraseColor(0);
        click(activity, R.id.circle_button);
        touch(activity.slateView, 150, 250, 200, 250);
        // Center (150,250) dragged to (200,250) gives radius 50, so (150,200) and (100,250) lie on
        // the circle.
        assertTrue(painted(bitmap, 150, 200) && painted(bitmap, 100, 250));
        assertFalse(painted(bitmap, 150, 250));

        bitmap.eraseColor(0);
        click(activity, R.id.triangle_button);
        touch(activity.slateView, 50, 300, 250, 300);
        // The first drag draws only the base from (50,300) to (250,300); the left side's midpoint
        // (100,225) is still empty.
        assertTrue(painted(bitmap, 150, 300));
        assertFalse(painted(bitmap, 100, 225));
        // A single tap at (150,150) adds the apex; both side midpoints become painted while
        // (150,250) inside stays empty.
        touch(activity.slateView, 150, 150);
        assertTrue(painted(bitmap, 100, 225) && painted(bitmap, 200, 225));
        assertFalse(painted(bitmap, 150, 250));
    }

    @Test
    public void brushSizeDialogSetsAndSavesTheSize() {
        MainActivity activity = start();
        click(activity, R.id.brush_size_button);
        View layout = dialog().getWindow().getDecorView();
        assertEquals("10", ((Button) layout.findViewById(R.id.brush_size_custom)).getText().toString());
        click(layout, R.id.brush_size_five);
        assertEquals(5f, activity.slateView.brushSize, 0);
        assertEquals(5f, prefs().getFloat("brush_size", 0), 0);
        assertFalse(dialog().isShowing());

        click(activity, R.id.brush_size_button);
        layout = dialog().getWindow().getDecorView();
        SeekBar seekBar = layout.findViewById(R.id.brush_size_seek_bar);
        assertEquals(5, seekBar.getProgress());
        seekBar.setProgress(0);
        Button custom = layout.findViewById(R.id.brush_size_custom);
        assertEquals("1", custom.getText().toString());
        seekBar.setProgress(33);
        // setProgress does not fire onStopTrackingTouch, so the test calls it through the shadow's
        // listener; that call saves 33.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(33f, prefs().getFloat("brush_size", 0), 0);
        custom.performClick();
        assertEquals(33f, activity.slateView.brushSize, 0);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void quickColorPaintsTheNextStrokeAndShowsPressed() {
        MainActivity activity = start();
        click(activity, R.id.normal_brush);
        ImageButton red = (ImageButton) activity.colorsSwatch.getChildAt(1);
        ImageButton green = (ImageButton) activity.colorsSwatch.getChildAt(2);
        red.performClick();
        // Picking a quick color turns random color off and clears the random button's highlight.
        assertFalse(activity.slateView.randomBrushColor);
        assertEquals(0, ((ColorDrawable) activity.randomColorButton.getBackground()).getColor());
        stroke(activity.slateView, 40, 100, 280, 100);
        assertEquals(Color.parseColor((String) red.getTag()), activity.slateView.bitmap.getPixel(160, 100));

        green.performClick();
        // The pressed state is read from the button art's center pixel: the new choice has
        // rgb(33,33,33) there and the previous one no longer does.
        int pressedArt = Color.rgb(33, 33, 33);
        assertEquals(pressedArt, center(green));
        assertNotEquals(pressedArt, center(red));
    }

    /**
     * Assumes the button's drawable is a BitmapDrawable, or the cast throws ClassCastException.
     */
    static int center(ImageButton button) {
        Bitmap art = ((BitmapDrawable) button.getDrawable()).getBitmap();
        return art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
    }

    @Test
    public void randomColorTogglesAndEachStrokeTakesAListedColor() {
        MainActivity activity = start();
        click(activity, R.id.random_color_button);
        // The first click turns random color off, so it starts on in a fresh activity.
        assertFalse(activity.slateView.randomBrushColor);
        // The default true means only a stored false passes.
        assertFalse(prefs().getBoolean("brush_random_color", true));

        click(activity, R.id.random_color_button);
        assertTrue(prefs().getBoolean("brush_random_color", false));
        assertEquals(activity.getString(R.string.random_color), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.normal_brush);
        List<String> colors = Arrays.asList(activity.getResources().getStringArray(R.array.random_brush_colors));
        for (int y = 50; y <= 250; y += 100) {
            stroke(activity.slateView, 40, y, 280, y);
            int color = activity.slateView.bitmap.getPixel(160, y);
            // Masking off alpha and formatting as uppercase #RRGGBB, e.g. 0xFF00FF00 becomes
            // #00FF00, must match an entry of random_brush_colors as written.
            assertTrue(colors.contains(String.format("#%06X", color & 0xFFFFFF)));
        }
    }

    @Test
    public void eraserDialogSetsTheSizeAndAStrokeClears() {
        MainActivity activity = start();
        activity.slateView.canvas.drawColor(Color.RED);
        click(activity, R.id.eraser_button);
        View layout = dialog().getWindow().getDecorView();
        assertEquals("20", ((Button) layout.findViewById(R.id.eraser_size_custom)).getText().toString());
        click(layout, R.id.eraser_size_ten);
        assertFalse(dialog().isShowing());
        assertEquals("eraser", activity.slateView.brushMode);
        assertEquals(10f, activity.slateView.eraserSize, 0);
        assertEquals(10f, prefs().getFloat("eraser_size", 0), 0);
        assertEquals(activity.getResources().getColor(R.color.toolbar_button_pressed),
                ((ColorDrawable) activity.eraserButton.getBackground()).getColor());

        stroke(activity.slateView, 40, 100, 280, 100);
        // Pixels on the stroke become 0, fully transparent, while a pixel 30 px away stays red.
        assertEquals(0, activity.slateView.bitmap.getPixel(160, 100));
        assertEquals(Color.RED, activity.slateView.bitmap.getPixel(160, 130));
    }

    @Test
    public void panModeDragsTheDrawingAndResetZoomFitsIt() {
        MainActivity activity = start();
        click(activity, R.id.zoom_button);
        assertTrue(activity.slateView.panZoomMode);
        // Down at (100,100), move to (150,130), up there: the drawing shifts by 50 and 30 and
        // nothing is painted.
        touch(activity.slateView, 100, 100, 150, 130, 150, 130);
        assertEquals(50f, activity.slateView.drawingTranslationX, 0);
        assertEquals(30f, activity.slateView.drawingTranslationY, 0);
        assertEquals(0, Slate.painted(activity.slateView.bitmap));

        click(activity, R.id.reset_zoom);
        // Advances the paused main looper by a second so work the reset posted, including delayed
        // work, runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, activity.slateView.drawingTranslationX, 0);
        assertEquals(0f, activity.slateView.drawingTranslationY, 0);
        assertEquals(1f, activity.slateView.scaleFactor, 0);

        // The zoom button toggles, so a second click leaves pan mode.
        click(activity, R.id.zoom_button);
        assertFalse(activity.slateView.panZoomMode);
    }
}
