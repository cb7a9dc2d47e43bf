/*
 * Handles a tap on a palette entry by making that color the brush color, saving it to default
 * shared preferences, turning off random brush coloring, clearing the random-color button's
 * background and closing the dialog.
 */
package app.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import app.ui.palette.ColorItem;
import com.welberel.magic.slate.MainActivity;
import com.welberel.magic.slate.R;

public final class BrushColorPickListener implements AdapterView.OnItemClickListener {

    public final MainActivity activity;
    public final AlertDialog dialog;

    public BrushColorPickListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter must hold ColorItem objects; any other item type throws ClassCastException
        // here.
        int clr = ((ColorItem) adapterView.getItemAtPosition(i)).color;

        activity.setBrushColor(clr);

        // The value is stored under "drawing_brush_color"; apply() writes to disk in the
        // background, so the call returns before the write completes.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        prefs.putInt("drawing_brush_color", clr);
        prefs.apply();

        // Turning random color off keeps the chosen color from being replaced, and the transparent
        // background shows the random button as inactive.
        activity.slateView.randomBrushColor = false;
        activity.randomColorButton.setBackgroundColor(
                activity.getResources().getInteger(R.integer.transparent_color));

        dialog.dismiss();
    }
}
