/*
 * Dialog action that clears the drawing by replacing the slate's bitmap with a blank one of the
 * same size. It refits the view and reapplies the saved brush style before closing the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welberel.magic.slate.MainActivity;

public final class ClearCanvasListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ClearCanvasListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With no canvas yet there is no size to copy, so clearing is skipped.
        if(activity.slateView.canvas!=null) {
            // A newly created ARGB_8888 bitmap starts fully transparent, which is what makes the
            // result blank.
            activity.slateView.bitmap = Bitmap.createBitmap(
                    activity.slateView.canvas.getWidth(), activity.slateView.canvas.getHeight(), Bitmap.Config.ARGB_8888);
            activity.slateView.canvas = new Canvas(activity.slateView.bitmap);
            activity.slateView.animateToFit();
            activity.slateView.invalidate();
        }

        // Runs even when nothing was cleared, so the tool always returns to the stored brush
        // style.
        activity.setBrushMode(activity.getBrushStyle());

        dialog.dismiss();
    }
}
