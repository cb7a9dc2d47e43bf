/*
 * Stateless button handler for the brush size dialog; one shared INSTANCE is enough since the
 * click only acts on the dialog passed in.
 */
package app.ui;

import android.content.DialogInterface;

public final class CancelBrushSizeDialogListener implements DialogInterface.OnClickListener {

    public static final CancelBrushSizeDialogListener INSTANCE = new CancelBrushSizeDialogListener();

    /**
     * Uses cancel rather than dismiss, so any cancel listener on the dialog also runs.
     */
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
