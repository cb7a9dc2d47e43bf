/*
 * Runnable that holds one MainActivity and, when run, clears the backPressedOnce flag on that
 * instance.
 */
package app.ui;

import com.welberel.magic.slate.MainActivity;

public final class ResetBackPressedRunnable implements Runnable {

    public final MainActivity activity;

    public ResetBackPressedRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Clears the back-press flag so that the next back press counts as the first one again.
        activity.backPressedOnce = false;
    }
}
