/*
 * Wraps one bitmap as an undo or redo entry and reports its pixel byte count as the entry's size.
 */
package app.paint.brush;

import android.graphics.Bitmap;

/**
 * One state of the drawing, kept for undo and redo.
 */
public final class BitmapSnapshot {

    public final Bitmap bitmap;

    public BitmapSnapshot(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The bytes that the bitmap's pixels take.
     */
    public int getSize() {
        return bitmap.getByteCount();
    }
}
