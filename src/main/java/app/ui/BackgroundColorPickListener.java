/*
 * Grid-item click handler for the background color dialog: it reads the ColorItem at the tapped
 * position, hands its color to the activity, repaints the background button with it and closes the
 * dialog.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import app.ui.palette.ColorItem;
import com.welberel.magic.slate.MainActivity;

public final class BackgroundColorPickListener implements AdapterView.OnItemClickListener {

    public final MainActivity activity;
    public final AlertDialog dialog;

    public BackgroundColorPickListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Adapter items must be ColorItem instances, or this cast throws ClassCastException.
        int clr = ((ColorItem) adapterView.getItemAtPosition(i)).color;
        // Only the position i is used; the row id l is ignored.
        activity.setDrawingBackground(clr);
        // The button shows the chosen background color. Nothing is written to preferences here.
        activity.backgroundColorButton.setBackgroundColor(clr);
        dialog.dismiss();
    }
}
