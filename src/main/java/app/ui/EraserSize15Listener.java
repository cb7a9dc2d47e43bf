/*
 * Click handler for the eraser dialog's size-15 preset: it keeps the activity and the dialog so
 * that a single click sets the size and then dismisses the dialog.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.welberel.magic.slate.MainActivity;

public final class EraserSize15Listener implements View.OnClickListener {

    public final MainActivity activity;
    public final AlertDialog dialog;

    public EraserSize15Listener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        // Preset button: sets the eraser size to 15 and then closes the dialog.
        activity.setEraserSize(15.0F);

        dialog.dismiss();
    }
}
