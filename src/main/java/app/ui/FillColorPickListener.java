/*
 * Handles a tap on a palette entry by switching the tool to fill mode with that color, turning off
 * random coloring, clearing the random button's highlight and closing the dialog.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import app.ui.palette.ColorItem;
import com.welberel.magic.slate.MainActivity;
import com.welberel.magic.slate.R;

public final class FillColorPickListener implements AdapterView.OnItemClickListener {

    public final MainActivity activity;
    public final AlertDialog dialog;

    public FillColorPickListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter must hold ColorItem objects; any other item throws ClassCastException.
        int clr = ((ColorItem) adapterView.getItemAtPosition(i)).color;

        // Choosing a fill color also switches the tool to fill mode and highlights that tool. The
        // fill paints with the brush color.
        activity.setBrushMode("fill_color");
        // The field is set directly, and unlike the brush color picker nothing is saved to
        // preferences, so the choice is not stored.
        activity.slateView.brushColor = clr;
        activity.updateToolHighlight("fill_color");

        // Without this, random coloring could replace the fill color that was just picked.
        activity.slateView.randomBrushColor = false;
        activity.randomColorButton.setBackgroundColor(
                activity.getResources().getInteger(R.integer.transparent_color));

        dialog.dismiss();
    }
}
