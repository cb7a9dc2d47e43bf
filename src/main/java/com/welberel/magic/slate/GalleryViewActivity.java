/*
 * Lists the PNG files of the Pictures album folder once at creation, sorted, into galleryItems,
 * which a three-column RecyclerView adapter reads by position. Each thumbnail's listeners look up
 * their item at click time: a tap starts MainActivity with the file path as the ImageUri extra,
 * and a long press flips the item's selected flag and rebinds it. The delete button shows a
 * confirmation whose yes button gets a DeleteFilesListener holding this activity, and deleteFile
 * is overridden to remove a file by full path.
 */
package com.welberel.magic.slate;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.DeleteFilesListener;
import app.ui.DismissDialogListener;
import app.ui.PngFilenameFilter;
import app.ui.gallery.GalleryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The drawings saved in the Pictures album folder. A tap opens one in MainActivity, a long press
 * selects or deselects it, and the delete button deletes the selected ones after a confirmation.
 */
public class GalleryViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled only in onCreate; adapter positions index straight into it.
     */
    public ArrayList<GalleryItem> galleryItems = new ArrayList<GalleryItem>();
    public GalleryAdapter galleryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MainActivity.ALBUM_FOLDER);
        File[] files = album.listFiles(PngFilenameFilter.INSTANCE);
        // listFiles returns null when the folder is missing or unreadable, which leaves the
        // gallery empty.
        if (files != null) {
            // File compares by pathname, so drawings appear in path order.
            Arrays.sort(files);
            for (File file : files) {
                galleryItems.add(new GalleryItem(file.getAbsolutePath()));
            }
        }

        galleryAdapter = new GalleryAdapter();
        RecyclerView grid = findViewById(R.id.gallery_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(galleryAdapter);

        // The activity itself is the listener; onClick below serves only this button.
        findViewById(R.id.gallery_delete).setOnClickListener(this);
    }

    // delete button: confirm, then DeleteFilesListener deletes the selected drawings
    @Override
    public void onClick(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_msg)
                .setPositiveButton(R.string.yes, new DeleteFilesListener(this))
                .setNegativeButton(R.string.no, DismissDialogListener.INSTANCE)
                .show();
    }

    /**
     * The gallery's names are full paths of drawings in the album folder, not app-private files.
     */
    @Override
    public boolean deleteFile(String name) {
        // Returns false when the file is absent or cannot be removed.
        return new File(name).delete();
    }

    public final class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView thumbnail = new ImageView(parent.getContext());
            int size = (int) (110 * getResources().getDisplayMetrics().density);
            thumbnail.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The border is a twentieth of the height; e.g. density 3.0 gives 330 px cells and a
            // 16 px border after integer division.
            int border = size / 20;
            thumbnail.setPadding(border, border, border, border);
            // ViewHolder is abstract, hence the empty anonymous subclass.
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(thumbnail) {
            };
            // tap: open the drawing in MainActivity
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GalleryViewActivity.this, MainActivity.class);
                    // The position is read at click time, so a recycled holder opens the item it
                    // now shows.
                    intent.putExtra("ImageUri", galleryItems.get(holder.getAdapterPosition()).fileName);
                    // With CLEAR_TOP, activities above an existing MainActivity in the task are
                    // finished before it receives the intent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            // long press: select or deselect
            thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    GalleryItem item = galleryItems.get(holder.getAdapterPosition());
                    item.selected = !item.selected;
                    // Rebinding repaints the background to show the new selection state.
                    notifyItemChanged(holder.getAdapterPosition());
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GalleryItem item = galleryItems.get(position);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of each dimension, a sixteenth of the pixels; e.g. 1080 x 1920
            // becomes 270 x 480.
            options.inSampleSize = 4;
            ImageView thumbnail = (ImageView) holder.itemView;
            // decodeFile returns null for an unreadable file, which leaves the thumbnail blank.
            thumbnail.setImageBitmap(BitmapFactory.decodeFile(item.fileName, options));
            // Selected items get the pressed toolbar color behind the padded image, so the
            // selection shows as a border.
            thumbnail.setBackgroundColor(item.selected ? getResources().getColor(R.color.toolbar_button_pressed) : getResources().getInteger(R.integer.transparent_color));
        }

        @Override
        public int getItemCount() {
            return galleryItems.size();
        }
    }
}
