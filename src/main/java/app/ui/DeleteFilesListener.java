/*
 * Dialog action that deletes every selected gallery file from the app's private files directory.
 * Each successful deletion also removes that item from the activity's list.
 */
package app.ui;

import android.content.DialogInterface;

import app.ui.gallery.GalleryItem;
import com.welberel.magic.slate.GalleryViewActivity;

import java.util.ArrayList;

public final class DeleteFilesListener implements DialogInterface.OnClickListener {

    public final GalleryViewActivity activity;

    public DeleteFilesListener(GalleryViewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        ArrayList<GalleryItem> tmp = activity.galleryItems;
        for (int i = 0; i < tmp.size(); i++) {
            if (tmp.get(i).selected) {
                // If deleteFile returns false, the item stays in the list and remains selected.
                if (activity.deleteFile(tmp.get(i).fileName)) {
                    tmp.remove(tmp.get(i));
                    // the next item has moved into this index
                    i--;
                }
                // The adapter is refreshed once for each selected item, whether or not its
                // deletion succeeded.
                activity.galleryAdapter.notifyDataSetChanged();
            }
        }
        dialog.dismiss();
    }
}
