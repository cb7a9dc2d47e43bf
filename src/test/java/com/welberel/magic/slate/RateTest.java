/*
 * Checks the rate prompt, whose state lives in the "apprater" preferences under launch_count,
 * date_firstlaunch, dontshowagain and remindmelater. Each start() builds a new MainActivity, which
 * counts one launch. The rate button's own dialog is checked separately.
 */
package com.welberel.magic.slate;

import static com.welberel.magic.slate.Slate.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 18: the start-up rate prompt and the rate button's dialog. */
@RunWith(RobolectricTestRunner.class)
public class RateTest {

    /**
     * Mode 0 is MODE_PRIVATE, the same file the app writes its counters to.
     */
    static SharedPreferences rater() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
    }

    /**
     * Takes the next started intent off the queue, so a later call sees only newer launches.
     */
    static void assertOpensStore(MainActivity activity) {
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.play_store_url), store.getDataString());
    }

    @Test
    public void promptComesAtTheFifthStartAndRateNowStopsIt() {
        for (int launch = 1; launch <= 4; launch++) {
            start();
            assertNull(ShadowDialog.getLatestDialog());
            // Launches one to four bump the count without a prompt.
            assertEquals(launch, rater().getLong("launch_count", 0));
        }
        assertTrue(rater().getLong("date_firstlaunch", 0) > 0);

        MainActivity activity = start();
        Dialog prompt = dialog();
        assertTrue(prompt.isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertOpensStore(activity);
        assertTrue(rater().getBoolean("dontshowagain", false));
        assertFalse(prompt.isShowing());

        start();
        // The latest dialog is still the old one, so no new prompt came once dontshowagain was
        // set.
        assertSame(prompt, dialog());
    }

    @Test
    public void promptComesThreeDaysAfterTheFirstStartLaterPutsItOffNoThanksStopsIt() {
        long before = System.currentTimeMillis();
        // 259200000 ms is 3 × 86,400,000, three days, and the extra 1000 ms puts the first launch
        // just past that, so the second launch prompts on age alone.
        rater().edit().putLong("launch_count", 1).putLong("date_firstlaunch", before - 259200000L - 1000).commit();
        start();
        Dialog prompt = dialog();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());
        assertTrue(rater().getBoolean("remindmelater", false));
        // "Later" resets the count to 0 and restarts the clock at the current time.
        assertEquals(0, rater().getLong("launch_count", -1));
        assertTrue(rater().getLong("date_firstlaunch", 0) >= before);
        start();
        assertSame(prompt, dialog());

        // A count of 4 becomes 5 on this start, which brings a new prompt.
        rater().edit().putLong("launch_count", 4).commit();
        start();
        assertNotSame(prompt, dialog());
        // The neutral button is "no thanks", which stops the prompt for good.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(rater().getBoolean("dontshowagain", false));
    }

    @Test
    public void rateButtonOpensTheStoreOrCloses() {
        MainActivity activity = start();
        click(activity, R.id.rate_button);
        press(DialogInterface.BUTTON_POSITIVE);
        assertOpensStore(activity);

        click(activity, R.id.rate_button);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        // The negative button only closes; no store intent is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
