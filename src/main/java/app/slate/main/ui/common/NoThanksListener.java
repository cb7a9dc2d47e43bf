/*
 * Dialog button handler that records the opt-out flag in shared preferences and then closes the
 * prompt.
 */
package app.slate.main.ui.common;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * No thanks in the start-up prompt: the prompt is not shown again.
 */
public final class NoThanksListener implements DialogInterface.OnClickListener {

    public final SharedPreferences.Editor editor;

    public NoThanksListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        editor.putBoolean("dontshowagain", true);
        // apply queues the write and returns at once, so the dismiss that follows does not wait
        // for storage.
        editor.apply();
        dialog.dismiss();
    }
}
