/*
 * Click handler for the eraser dialog's custom-size button: it reads that button's label, turns it
 * into a String by concatenation and into an int with parseInt, passes it to setEraserSize and
 * closes the dialog.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.welberel.magic.slate.MainActivity;

public final class EraserSizeInputConfirmListener implements View.OnClickListener {

    public final MainActivity activity;
    public final Button button;
    public final AlertDialog dialog;

    public EraserSizeInputConfirmListener(MainActivity activity, Button button, AlertDialog dialog) {
        this.activity = activity;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        // The button text must be a plain integer. Empty or non-numeric text makes parseInt throw
        // NumberFormatException.
        activity.setEraserSize(Integer.parseInt("" + button.getText()));
        // Reached only after parsing and setEraserSize return normally.
        dialog.dismiss();
    }
}
