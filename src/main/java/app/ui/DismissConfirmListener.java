package app.ui;

import android.content.DialogInterface;

public final class DismissConfirmListener implements DialogInterface.OnClickListener {

    public static final DismissConfirmListener INSTANCE = new DismissConfirmListener();

    /**
     * Only closes the dialog. dismiss does not trigger the dialog's cancel listener.
     */
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
