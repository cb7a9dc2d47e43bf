/*
 * Stateless button handler for the background color dialog; the single shared INSTANCE can serve
 * every such dialog because it keeps no fields.
 */
package app.ui;

import android.content.DialogInterface;

public final class CancelBackgroundColorDialogListener implements DialogInterface.OnClickListener {

    public static final CancelBackgroundColorDialogListener INSTANCE = new CancelBackgroundColorDialogListener();

    /**
     * Uses cancel rather than dismiss, so any cancel listener on the dialog also runs.
     */
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
