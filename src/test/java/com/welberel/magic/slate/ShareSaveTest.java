/*
 * Checks saving a drawing into the MediaStore album, the failure path when the album file cannot
 * be opened, sharing the drawing through a FileProvider URI in a chooser, and sharing the app's
 * text only when some activity accepts it. Save results are read back through the ContentResolver,
 * not from a file path.
 */
package com.welberel.magic.slate;

import static com.welberel.magic.slate.Slate.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

/** Jobs 14, 16 and 17: save, share drawing, share app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareSaveTest {

    @Test
    public void saveWritesThePngOnItsBackgroundToThePicturesAlbum() throws Exception {
        // Registers an external storage directory for the save to write to.
        ShadowEnvironment.addExternalDir("storage");
        MainActivity activity = start();
        click(activity, R.id.normal_brush);
        click(activity, R.id.background_color_button);
        // Palette cell 0 sets the background; the saved file later shows black at an untouched
        // spot.
        pick(0);
        stroke(activity.slateView, 40, 100, 280, 100);
        // The stroke's colour is read back from the live bitmap instead of being predicted.
        int strokeColor = activity.slateView.bitmap.getPixel(160, 100);
        click(activity, R.id.save_button);
        assertEquals(activity.getString(R.string.save_picture), ShadowToast.getTextOfLatestToast());

        ContentResolver resolver = activity.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Bitmap saved;
        try (Cursor cursor = resolver.query(images, new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.RELATIVE_PATH}, null, null, null)) {
            // Exactly one image row means this one save wrote one entry.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // Names must look like MS20261201-101010.png: MS, eight digits, a dash, six digits.
            assertTrue(cursor.getString(1), cursor.getString(1).matches("MS\\d{8}-\\d{6}\\.png"));
            assertEquals("Pictures/" + MainActivity.ALBUM_FOLDER, cursor.getString(2));
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(images, cursor.getLong(0)))) {
                saved = BitmapFactory.decodeStream(in);
            }
        }
        assertEquals(strokeColor, saved.getPixel(160, 100));
        // Row 300 was never stroked, yet it reads as opaque black, so the saved PNG is flattened
        // onto the background colour.
        assertEquals(Color.BLACK, saved.getPixel(160, 300));

        // the save resumes once the storage permission is granted
        activity.onRequestPermissionsResult(159, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        // A second row appears with no idle, so the grant callback saves again at once.
        try (Cursor cursor = resolver.query(images, null, null, null, null)) {
            assertEquals(2, cursor.getCount());
        }
    }

    @Test
    public void saveThatCannotOpenTheAlbumFileShowsNoSavedToast() throws Exception {
        ShadowEnvironment.addExternalDir("storage");
        // a plain file where the Pictures folder goes, so the album file cannot be opened
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        pictures.getParentFile().mkdirs();
        // createNewFile must return true, so a plain file really sits where the Pictures folder
        // goes.
        assertTrue(pictures.createNewFile());
        click(start(), R.id.save_button);
        // A failed save shows no toast at all, not even an error text.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareDrawingSendsTheFileProviderUri() {
        MainActivity activity = start();
        click(activity, R.id.share_drawing_button);
        // Sharing first writes the drawing to images/share-image.png in the cache directory.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/share-image.png").isFile());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.magic.slate.fileprovider", uri.getAuthority());
        assertEquals("image/png", send.getType());
        // The chooser wraps a SEND intent whose stream URI comes from the FileProvider authority,
        // with the read grant that lets the receiving app open it.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareAppSendsTheTextWhenAnAppTakesIt() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.share_button);
        // Nothing in the bare package manager accepts text/plain SEND, so no activity starts.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Send");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // CATEGORY_DEFAULT is needed for an implicit startActivity intent to resolve to this
        // filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        click(activity, R.id.share_button);

        // Once a handler exists, the share goes out as a chooser wrapping SEND, which carries the
        // share text and email subject.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.email_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
