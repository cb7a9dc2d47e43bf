/*
 * Stateless button handler for the rating dialog; its shared INSTANCE only closes whichever dialog
 * invokes it.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissRateDialogListener implements DialogInterface.OnClickListener {

    public static final DismissRateDialogListener INSTANCE = new DismissRateDialogListener();

    /**
     * Only closes the dialog. dismiss does not trigger the dialog's cancel listener.
     */
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
