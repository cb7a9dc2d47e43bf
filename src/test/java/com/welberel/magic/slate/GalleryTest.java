/*
 * Puts three picture files in the app's album folder, then opens the gallery from the main screen.
 * It checks that the gallery lists only the two MS-named PNGs and that tapping a cell reopens the
 * main screen on that drawing. It also checks that a long-press selection is deleted only after
 * the dialog's yes button.
 */
package com.welberel.magic.slate;

import static com.welberel.magic.slate.Slate.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Job 22: the gallery of saved drawings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    @Test
    public void galleryListsOpensAndDeletesDrawings() throws Exception {
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MainActivity.ALBUM_FOLDER);
        File red = png(new File(album, "MS20261201-101010.png"), Color.RED);
        File blue = png(new File(album, "MS20261202-101010.png"), Color.BLUE);
        // notes.jpg holds a green image, yet the gallery is expected to leave it out, so it shows
        // two items below.
        png(new File(album, "notes.jpg"), Color.GREEN);

        MainActivity main = start();
        click(main, R.id.drawing_gallery_button);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryViewActivity.class.getName(), intent.getComponent().getClassName());
        // A granted permission result starts the gallery again with the same component, so both
        // the click path and the permission path open it.
        main.onRequestPermissionsResult(162, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(intent.getComponent(), shadowOf(main).getNextStartedActivity().getComponent());
        GalleryViewActivity gallery = Robolectric.buildActivity(GalleryViewActivity.class, intent).setup().get();
        idle();
        RecyclerView grid = gallery.findViewById(R.id.gallery_grid);
        assertEquals(2, gallery.galleryItems.size());
        assertEquals(2, grid.getChildCount());

        grid.getChildAt(0).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The main screen receives the file's absolute path, not a content URI, in the "ImageUri"
        // extra.
        assertEquals(red.getAbsolutePath(), open.getStringExtra("ImageUri"));
        // Row 235 is the middle of the 470-pixel-high slate that StartTest checks, so the reopened
        // drawing must show red there.
        assertEquals(Color.RED, launch(open).get().slateView.bitmap.getPixel(160, 235));

        grid.getChildAt(1).performLongClick();
        idle();
        // The long click selects the second cell, which holds the blue drawing.
        assertTrue(gallery.galleryItems.get(1).selected);
        click(gallery.getWindow().getDecorView(), R.id.gallery_delete);
        press(DialogInterface.BUTTON_NEGATIVE);
        // The negative button leaves both the file and the list untouched.
        assertTrue(blue.exists());
        assertEquals(2, gallery.galleryItems.size());

        click(gallery.getWindow().getDecorView(), R.id.gallery_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        // Only the selected blue file goes; the red one, and its cell, stay.
        assertFalse(blue.exists());
        assertTrue(red.exists());
        assertEquals(1, gallery.galleryItems.size());
        assertEquals(1, grid.getChildCount());
    }
}
