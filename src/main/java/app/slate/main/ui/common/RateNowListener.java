/*
 * Dialog button handler that stores the same opt-out flag as the no-thanks choice, then hands the
 * click to an OpenStoreListener built for the given activity.
 */
package app.slate.main.ui.common;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.ui.OpenStoreListener;
import com.welberel.magic.slate.MainActivity;

/**
 * Rate now in the start-up prompt: the prompt is not shown again, and the store page opens.
 */
public final class RateNowListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final SharedPreferences.Editor editor;

    public RateNowListener(MainActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        editor.putBoolean("dontshowagain", true);
        editor.apply();
        // The flag is queued first, and this class never dismisses the dialog itself.
        new OpenStoreListener(activity).onClick(dialog, which);
    }
}
