/*
 * Dialog action that opens the store URL held in a string resource, then dismisses the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.welberel.magic.slate.MainActivity;
import com.welberel.magic.slate.R;

public final class OpenStoreListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public OpenStoreListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // ACTION_VIEW lets the system pick the handler; when no app can open the URL,
        // startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(activity.getString(R.string.play_store_url))
        ));
        dialog.dismiss();
    }
}
