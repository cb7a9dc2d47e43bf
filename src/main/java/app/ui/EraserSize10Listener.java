/*
 * Click handler for the eraser dialog's size-10 preset: it holds the activity and the dialog so
 * that one click can apply the size and then close the dialog.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.welberel.magic.slate.MainActivity;

public final class EraserSize10Listener implements View.OnClickListener {

    public final MainActivity activity;
    public final AlertDialog dialog;

    public EraserSize10Listener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        // Preset button: sets the eraser size to 10 and then closes the dialog.
        activity.setEraserSize(10.0F);

        dialog.dismiss();
    }
}
