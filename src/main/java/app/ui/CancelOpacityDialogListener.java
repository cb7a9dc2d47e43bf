package app.ui;

import android.content.DialogInterface;

public final class CancelOpacityDialogListener implements DialogInterface.OnClickListener {

    public static final CancelOpacityDialogListener INSTANCE = new CancelOpacityDialogListener();

    /**
     * Uses cancel rather than dismiss, so any cancel listener on the dialog also runs.
     */
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
