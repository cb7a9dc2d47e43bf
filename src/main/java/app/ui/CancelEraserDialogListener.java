/*
 * Stateless button handler for the eraser dialog; it holds no state, so the shared INSTANCE works
 * for every dialog.
 */
package app.ui;

import android.content.DialogInterface;

public final class CancelEraserDialogListener implements DialogInterface.OnClickListener {

    public static final CancelEraserDialogListener INSTANCE = new CancelEraserDialogListener();

    /**
     * Uses cancel rather than dismiss, so any cancel listener on the dialog also runs.
     */
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
