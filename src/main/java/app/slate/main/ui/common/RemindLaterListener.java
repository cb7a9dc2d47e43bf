/*
 * Dialog button handler that sets the remind-me-later flag, zeroes the launch counter and stamps
 * the current time, then closes the prompt.
 */
package app.slate.main.ui.common;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Later in the start-up prompt: the launch count and the first-launch date start again.
 */
public final class RemindLaterListener implements DialogInterface.OnClickListener {

    public final SharedPreferences.Editor editor;

    public RemindLaterListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        editor.putBoolean("remindmelater", true);
        editor.putLong("launch_count", 0);
        editor.putLong("date_firstlaunch", System.currentTimeMillis());
        // All three edits go through one apply, so they are committed together.
        editor.apply();
        dialog.dismiss();
    }
}
