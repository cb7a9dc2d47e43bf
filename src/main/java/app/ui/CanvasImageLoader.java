/*
 * Runnable that attaches the activity's slate view to a layout and sizes its bitmap from that
 * layout. It then loads a starting picture, first from the file path in the intent's "ImageUri"
 * extra and otherwise from cache/images/tmp.png.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.welberel.magic.slate.MainActivity;

import java.io.File;

public final class CanvasImageLoader implements Runnable {

    public final MainActivity activity;
    public final RelativeLayout layout;

    public CanvasImageLoader(MainActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    public final void run() {

        // Index 0 places the slate view beneath the layout's other children.
        layout.addView(activity.slateView, 0);
        // The width and height are zero until the layout has been measured, so this must run after
        // layout has finished.
        activity.slateView.bitmapWidth = layout.getWidth();
        activity.slateView.bitmapHeight = layout.getHeight();

        boolean success = false;
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            // A missing key yields the "" default, which sends control to the cache fallback
            // below.
            String imagePath = extras.getString("ImageUri", "");
            if (!imagePath.equals("")) {
                File imgFile = new File(imagePath);
                Bitmap bitmap = BitmapFactory
                        .decodeFile(imgFile.getAbsolutePath());
                if (bitmap != null) {
                    // copy(..., true) returns a mutable ARGB_8888 bitmap, so the picture can still
                    // be drawn on; a null copy counts as failure.
                    Bitmap tmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (tmp != null) {
                        activity.slateView.loadBitmap(tmp);
                        success = true;
                    }
                }
            }
        }
        // Also reached when the extra path is missing, empty or cannot be decoded. If the cache
        // file fails too, nothing is loaded.
        if (!success) {
            // The fallback file is tmp.png inside the "images" folder of the app's cache
            // directory.
            File imagePath = new File(activity.getApplicationContext().getCacheDir(), "images");
            Bitmap bitmap = BitmapFactory.decodeFile(new File(imagePath, "tmp.png").getAbsolutePath());
            Bitmap tmp = null;
            if (bitmap != null) {
                tmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (tmp != null) {
                activity.slateView.loadBitmap(tmp);
            }
        }
    }
}
