/*
 * Checks undo and redo on the slate's history stacks, the confirm step of a new drawing, and
 * opening an image through the content picker. The DecodingMedia shadow makes MediaStore's
 * getBitmap decode the picked file, so an opened image has real pixels to assert on. The painted
 * helper below tests a single point, while Slate.painted counts a whole bitmap.
 */
package com.welberel.magic.slate;

import static com.welberel.magic.slate.Slate.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Jobs 12, 13 and 15: undo and redo, new drawing, open image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HistoryTest.DecodingMedia.class)
public class HistoryTest {

    /** Robolectric's own MediaStore.Images.Media.getBitmap returns a blank bitmap: decode the picked file instead. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        /**
         * Closes the stream through try-with-resources; decodeStream returns null when the bytes
         * are no image.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * A point counts as painted when its alpha is nonzero, since untouched slate pixels read as
     * fully transparent here.
     */
    static boolean painted(MainActivity activity, int x, int y) {
        return Color.alpha(activity.slateView.bitmap.getPixel(x, y)) != 0;
    }

    @Test
    public void undoAndRedoStepThroughTheStrokesInOrder() {
        MainActivity activity = start();
        click(activity, R.id.undo_button);
        // Undo on an empty history shows a toast rather than changing the bitmap.
        assertEquals(activity.getString(R.string.no_more_undo), ShadowToast.getTextOfLatestToast());

        stroke(activity.slateView, 40, 100, 280, 100);
        stroke(activity.slateView, 40, 300, 280, 300);
        // Two strokes at rows 100 and 300: the first undo removes only the later one at 300, and
        // the second removes the one at 100.
        click(activity, R.id.undo_button);
        assertTrue(painted(activity, 160, 100));
        assertFalse(painted(activity, 160, 300));
        click(activity, R.id.undo_button);
        assertFalse(painted(activity, 160, 100));

        // Redo replays in the same order, row 100 before row 300.
        click(activity, R.id.redo_button);
        assertTrue(painted(activity, 160, 100));
        assertFalse(painted(activity, 160, 300));
        click(activity, R.id.redo_button);
        assertTrue(painted(activity, 160, 300));
        assertEquals(2, activity.slateView.history.undoStack.size());
        // Each undo entry is counted as one full bitmap's bytes, so two entries make totalSize
        // twice getByteCount().
        assertEquals(2L * activity.slateView.bitmap.getByteCount(), activity.slateView.history.totalSize);

        click(activity, R.id.redo_button);
        // With the redo stack empty again, a third redo only toasts.
        assertEquals(activity.getString(R.string.no_more_redo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewStrokeDropsTheRedoHistory() {
        MainActivity activity = start();
        stroke(activity.slateView, 40, 100, 280, 100);
        click(activity, R.id.undo_button);
        stroke(activity.slateView, 40, 300, 280, 300);
        // Drawing after an undo empties the redo stack, leaving one undo entry worth one bitmap.
        assertEquals(0, activity.slateView.history.redoStack.size());
        assertEquals(1, activity.slateView.history.undoStack.size());
        assertEquals(activity.slateView.bitmap.getByteCount(), activity.slateView.history.totalSize);
    }

    @Test
    public void newDrawingClearsOnYesOnly() {
        MainActivity activity = start();
        stroke(activity.slateView, 40, 100, 280, 100);
        click(activity, R.id.new_button);
        // The negative button keeps the stroke; only the positive one clears.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(painted(activity, 160, 100));

        click(activity, R.id.new_button);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
        // Slate.painted is qualified because the local painted helper takes different arguments;
        // zero means no pixel keeps any alpha.
        assertEquals(0, Slate.painted(activity.slateView.bitmap));
    }

    @Test
    public void openedImageIsDrawnAndUndone() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.image_edit_button);
        // The image button starts a picker for a result, a GET_CONTENT request for any image type.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        File red = png(new File(RuntimeEnvironment.getApplication().getFilesDir(), "red.png"), Color.RED);
        // The picker's result carries a file URI to a 10×10 red PNG, which the shadow above
        // decodes.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(red)));
        idle();
        Bitmap bitmap = activity.slateView.bitmap;
        assertEquals(Color.RED, bitmap.getPixel(160, 235));

        click(activity, R.id.undo_button);
        // Undo returns the middle pixel to fully transparent 0, so opening an image is one history
        // step.
        assertEquals(0, activity.slateView.bitmap.getPixel(160, 235));

        // the drawing picked in the SDK 29 document picker comes back the same way
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(red)));
        // No idle runs after this direct call, so the image is expected to be drawn inside
        // onActivityResult itself.
        assertEquals(Color.RED, activity.slateView.bitmap.getPixel(160, 235));
    }
}
