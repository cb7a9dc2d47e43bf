/*
 * Runs the main drawing screen. It wires each button found in onCreate to one click handler and
 * forwards tool, color and size choices to the BrushView held in slateView. It also mirrors the
 * current choice in button highlights. Brush size, eraser size, background color, random-color
 * state and toolbar visibility are written to the default SharedPreferences as they change and
 * read back in onCreate, while the brush style goes through the inherited getBrushStyle and
 * setBrushStyle. Drawings leave the canvas as an album PNG, a cached share PNG or a temporary PNG
 * written on pause, and images come in through picker results. onCreate must run before any
 * handler, because it assigns the view fields those handlers use.
 */
package com.welberel.magic.slate;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import app.paint.brush.BitmapSnapshot;
import app.paint.brush.BrushView;
import app.ui.BackgroundColorPickListener;
import app.ui.BrushColorPickListener;
import app.ui.CancelBackgroundColorDialogListener;
import app.ui.CancelBrushColorDialogListener;
import app.ui.CancelBrushSizeDialogListener;
import app.ui.CancelEraserDialogListener;
import app.ui.CancelFillColorDialogListener;
import app.ui.CancelNewDrawingDialogListener;
import app.ui.CanvasImageLoader;
import app.ui.ClearCanvasListener;
import app.ui.DismissRateDialogListener;
import app.ui.EraserSize10Listener;
import app.ui.EraserSize15Listener;
import app.ui.EraserSize5Listener;
import app.ui.EraserSizeInputConfirmListener;
import app.ui.EraserSizeSeekBarListener;
import app.ui.FillColorPickListener;
import app.ui.OpenStoreListener;
import app.ui.PrefsBaseActivity;
import app.ui.ResetBackPressedRunnable;
import app.ui.Size10Listener;
import app.ui.Size15Listener;
import app.ui.Size5Listener;
import app.ui.SizeInputConfirmListener;
import app.ui.SizeSeekBarListener;
import app.ui.palette.PaletteGrid;
import app.slate.main.ui.common.ColorDefaults;
import app.slate.main.ui.common.NoThanksListener;
import app.slate.main.ui.common.RateNowListener;
import app.slate.main.ui.common.RemindLaterListener;

import com.google.android.flexbox.FlexboxLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own View.OnClickListener, so onClick dispatches on the clicked view's id. The public
 * view fields are null until onCreate assigns them, and other classes that receive this activity
 * can reach them directly.
 */
public class MainActivity extends PrefsBaseActivity implements View.OnClickListener {

    /**
     * Name of the subfolder under the shared Pictures directory where saveDrawing puts images.
     * Android 10 and above use it as the MediaStore relative path; lower versions use it as a real
     * directory.
     */
    public static final String ALBUM_FOLDER = "MagicSlateAdvance";

    public HorizontalScrollView toolBar;
    public LinearLayout colorsSwatch;
    public FlexboxLayout brushToolbar;
    /**
     * quickColorButton is the swatch currently showing the pressed drawable and selectedToolButton
     * is the tool button currently highlighted. Both start null and are only replaced by
     * setQuickBrushColor and updateToolHighlight.
     */
    public ImageButton quickColorButton, eraserButton, fillColorButton, brushMugButton, randomColorButton, selectedToolButton, zoomButton;
    public BrushView slateView;
    /**
     * selectedBrushLayout is the brush-toolbar entry currently highlighted; highlightBrushLayout
     * falls back to markerBrushLayout while it is still null.
     */
    public FrameLayout markerBrushLayout, normalBrushLayout, glowBrushLayout, glowInnerBrushLayout, embossBrushLayout, dottedPenBrushLayout, rainbowBrushLayout, gradientBrushLayout, airBrushLayout, fillBrushLayout, transparentBrushLayout, selectedBrushLayout, lineLayout, dottedLineLayout, rectangleLayout, squareLayout, circleLayout, triangleLayout;
    public RelativeLayout backgroundColorLayout;
    public View backgroundColorButton;

    /**
     * Set by the first back press and checked by the next one; onBackPressed also posts a
     * ResetBackPressedRunnable for this activity to run 3000 ms later.
     */
    public boolean backPressedOnce = false;

    /**
     * Maps a style string to the same mode on slateView and, for most styles, saves it through
     * setBrushStyle so that getBrushStyle returns it later. "fill_color" and "eraser" return
     * early, so they change the canvas mode without replacing the saved style. For example,
     * setBrushMode("circle") sets mode circle and saves "circle", while setBrushMode("eraser")
     * leaves the saved style at whatever brush came before it.
     */
    public void setBrushMode(String drawingStyle) {
        // Every call resets the fill tolerance to 0 first, whatever style follows, unknown strings
        // included.
        slateView.fillTolerance = 0;
        switch (drawingStyle) {
            case "line":
                slateView.setBrushMode("line");
                drawingStyle = "line";
                break;
            case "dotted_line":
                slateView.setBrushMode("dotted_line");
                drawingStyle = "dotted_line";
                break;
            case "normal_brush":
                slateView.setBrushMode("normal_brush");
                drawingStyle = "normal_brush";
                break;
            case "glow_brush":
                slateView.setBrushMode("glow_brush");
                drawingStyle = "glow_brush";
                break;
            case "glow_inner_brush":
                slateView.setBrushMode("glow_inner_brush");
                drawingStyle = "glow_inner_brush";
                break;
            case "marker_brush":
                slateView.setBrushMode("marker_brush");
                drawingStyle = "marker_brush";
                break;
            case "emboss_brush":
                slateView.setBrushMode("emboss_brush");
                drawingStyle = "emboss_brush";
                break;
            case "dotted_pen_brush":
                slateView.setBrushMode("dotted_pen_brush");
                drawingStyle = "dotted_pen_brush";
                break;
            case "gradient_brush":
                slateView.setBrushMode("gradient_brush");
                drawingStyle = "gradient_brush";
                break;
            case "fill_color":
                slateView.setBrushMode("fill_color");
                // The fill tool shows its own pressed state here, because this branch skips
                // setBrushStyle and the caller does not move the brush-layout highlight for it.
                fillColorButton.setBackgroundColor(getResources().getColor(R.color.toolbar_button_pressed));
                return;
            case "transparent_brush":
                slateView.setBrushMode("transparent_brush");
                drawingStyle = "transparent_brush";
                break;
            case "rainbow_brush":
                slateView.setBrushMode("rainbow_brush");
                drawingStyle = "rainbow_brush";
                break;
            case "fill_brush":
                slateView.setBrushMode("fill_brush");
                drawingStyle = "fill_brush";
                break;
            case "air_brush":
                slateView.setBrushMode("air_brush");
                drawingStyle = "air_brush";
                break;
            case "mask_brush":
                slateView.setBrushMode("mask_brush");
                drawingStyle = "mask_brush";
                break;
            case "eraser":
                slateView.setBrushMode("eraser");
                // Erasing switches random coloring off on the view only; the "brush_random_color"
                // preference is left as it was.
                slateView.randomBrushColor = false;
                return;
            case "rectangle":
                slateView.setBrushMode("rectangle");
                drawingStyle = "rectangle";
                break;
            case "square":
                slateView.setBrushMode("square");
                drawingStyle = "square";
                break;
            case "circle":
                slateView.setBrushMode("circle");
                drawingStyle = "circle";
                break;
            case "triangle":
                slateView.setBrushMode("triangle");
                drawingStyle = "triangle";
                break;
            // An unknown style string changes nothing beyond the tolerance reset above, and it is
            // not saved.
            default:
                return;
        }
        // Only reached through a break, so the saved style is always one of the styles listed
        // above, never fill_color or eraser.
        setBrushStyle(drawingStyle);
    }

    /**
     * Sets the color on the view and then re-applies the saved style through setBrushMode, which
     * takes the canvas out of eraser or fill_color mode and back to the last brush. Random
     * coloring is switched off afterwards, so an explicit color always wins over the random
     * option.
     */
    public final void setBrushColor(int color) {
        slateView.setBrushColor(color);
        setBrushMode(getBrushStyle());
        slateView.randomBrushColor = false;
    }

    /**
     * Applies the size to the view and stores it under "brush_size" for the size dialog and the
     * next onCreate. It then re-applies the saved brush style, so a size change made while erasing
     * returns to drawing.
     */
    public final void setBrushSize(float brushSize) {
        slateView.setBrushSize(brushSize);
        SharedPreferences.Editor sysPrefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        sysPrefsEditor.putFloat("brush_size", brushSize);
        sysPrefsEditor.apply();
        setBrushMode(getBrushStyle());
    }

    /**
     * Handles a quick color swatch: the tapped swatch gets the pressed drawable and the previous
     * one goes back to normal, unless it is the same view. The color comes from the view's tag
     * through Color.parseColor, so every swatch tag must be a string that method accepts, such as
     * "#FF0000"; any other string makes it throw IllegalArgumentException.
     */
    public void setQuickBrushColor(View v) {
        ImageButton sbutton = (ImageButton) v;
        sbutton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.color_button_pressed, null));
        if (quickColorButton != null && quickColorButton != sbutton)
            quickColorButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.color_button_normal, null));
        quickColorButton = sbutton;

        int color = Color.parseColor(v.getTag().toString());
        setBrushColor(color);
        // setBrushColor has already re-applied the style and cleared random coloring. These lines
        // do the same again and also unhighlight the random-color button, which setBrushColor does
        // not touch.
        setBrushMode(getBrushStyle());
        slateView.randomBrushColor = false;
        randomColorButton.setBackgroundColor(getResources().getInteger(R.integer.transparent_color));
    }

    /**
     * Switches to eraser mode before resizing and saves the size under "eraser_size" for the
     * eraser dialog and onCreate. It then highlights the eraser tool, and through
     * updateToolHighlight that also turns random coloring off.
     */
    public final void setEraserSize(float eraserSize) {
        setBrushMode("eraser");
        slateView.setEraserSize(eraserSize);
        SharedPreferences.Editor sysPrefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        sysPrefsEditor.putFloat("eraser_size", eraserSize);
        sysPrefsEditor.apply();
        updateToolHighlight("eraser");
    }

    /**
     * Applies the color in three places: the layout behind the canvas, the canvas itself and the
     * toolbar button, which acts as a swatch. It then stores the color under
     * "drawing_background_color", a key that onCreate reads back and treats as unset when it holds
     * 0.
     */
    public final void setDrawingBackground(int bgColor) {
        backgroundColorLayout.setBackgroundColor(bgColor);
        slateView.setDrawingBackground(bgColor);
        backgroundColorButton.setBackgroundColor(bgColor);

        //save settings to preference
        SharedPreferences.Editor sysPrefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        sysPrefsEditor.putInt("drawing_background_color", bgColor);
        sysPrefsEditor.apply();
    }

    /**
     * Shows or hides only the main tool bar; callers handle the color swatch and the brush toolbar
     * themselves. The state is stored under "toolbars_state".
     */
    public void setToolbarsVisible(boolean visible) {
        toolBar.setVisibility(visible ? View.VISIBLE : View.GONE);

        SharedPreferences.Editor sysPrefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        sysPrefsEditor.putBoolean("toolbars_state", visible);
        sysPrefsEditor.apply();
    }

    // clear selection
    private void clearSelection() {
        // Only the old button's background is reset; selectedToolButton keeps pointing at it until
        // updateToolHighlight replaces it.
        if (selectedToolButton != null) {
            selectedToolButton.setBackgroundColor(getResources().getInteger(R.integer.transparent_color));
        }
    }

    /**
     * Clears the old tool highlight and then highlights the button for "eraser", "fill_color" or
     * "normal_brush"; any other mode leaves no tool highlighted. The eraser case also ends random
     * coloring and unhighlights the random-color button.
     */
    public final void updateToolHighlight(String mode) {
        clearSelection();

        if (mode.equals("eraser")) {
            selectedToolButton = eraserButton;
            selectedToolButton.setBackgroundColor(getResources().getColor(R.color.toolbar_button_pressed));
            slateView.randomBrushColor = false;
            randomColorButton.setBackgroundColor(getResources().getInteger(R.integer.transparent_color));
        }

        if (mode.equals("fill_color")) {
            selectedToolButton = fillColorButton;
            selectedToolButton.setBackgroundColor(getResources().getColor(R.color.toolbar_button_pressed));
        }

        if (mode.equals("normal_brush")) {
            selectedToolButton = brushMugButton;
            selectedToolButton.setBackgroundColor(getResources().getColor(R.color.toolbar_button_pressed));
        }

    }

    /**
     * Clears the previous brush-toolbar highlight, picks the layout that matches the mode and
     * highlights it. A mode with no layout, such as "mask_brush" or "eraser", keeps the previous
     * choice and highlights it again. On the very first call the null selection falls back to
     * markerBrushLayout, so the last statement has a layout to color once onCreate has assigned
     * that field.
     */
    public final void highlightBrushLayout(String drawingMode) {
        if (selectedBrushLayout != null)
            selectedBrushLayout.setBackgroundColor(getResources().getInteger(R.integer.transparent_color));
        else
            selectedBrushLayout = markerBrushLayout;

        if (drawingMode.equals("marker_brush"))
            selectedBrushLayout = markerBrushLayout;

        if (drawingMode.equals("normal_brush"))
            selectedBrushLayout = normalBrushLayout;

        if (drawingMode.equals("glow_inner_brush"))
            selectedBrushLayout = glowInnerBrushLayout;

        if (drawingMode.equals("glow_brush"))
            selectedBrushLayout = glowBrushLayout;

        if (drawingMode.equals("emboss_brush"))
            selectedBrushLayout = embossBrushLayout;

        if (drawingMode.equals("dotted_pen_brush"))
            selectedBrushLayout = dottedPenBrushLayout;

        if (drawingMode.equals("rainbow_brush"))
            selectedBrushLayout = rainbowBrushLayout;

        if (drawingMode.equals("gradient_brush"))
            selectedBrushLayout = gradientBrushLayout;

        if (drawingMode.equals("air_brush"))
            selectedBrushLayout = airBrushLayout;

        if (drawingMode.equals("fill_brush"))
            selectedBrushLayout = fillBrushLayout;

        if (drawingMode.equals("transparent_brush"))
            selectedBrushLayout = transparentBrushLayout;

        if (drawingMode.equals("line"))
            selectedBrushLayout = lineLayout;

        if (drawingMode.equals("dotted_line"))
            selectedBrushLayout = dottedLineLayout;

        if (drawingMode.equals("rectangle"))
            selectedBrushLayout = rectangleLayout;

        if (drawingMode.equals("square"))
            selectedBrushLayout = squareLayout;

        if (drawingMode.equals("circle"))
            selectedBrushLayout = circleLayout;

        if (drawingMode.equals("triangle"))
            selectedBrushLayout = triangleLayout;

        // Runs for every mode, matched or not, so exactly one brush layout stays highlighted after
        // each call.
        selectedBrushLayout.setBackgroundColor(getResources().getColor(R.color.toolbar_button_pressed));
    }

    /**
     * From Android 11 (API 30) this checks whether the app holds all-files access. Below that it
     * needs both the write and the read external-storage permissions, and a missing one gives
     * false.
     */
    public final boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return Environment.isExternalStorageManager();
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Writes the current canvas as a PNG into the MagicSlateAdvance album under Pictures and shows
     * a toast on success. Below Android 10 without permission, it requests write and read access
     * with code 159 and returns; onRequestPermissionsResult then calls this method again once
     * access is granted. On Android 10 and above it saves through MediaStore even when
     * hasStoragePermission returns false.
     */
    public final void saveDrawing() {
        boolean proceed = true;

        //check if we have storage permission
        if (!hasStoragePermission()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 159);
                proceed = false;
            }
        }
        if (!proceed)
            return;

        // The name is "MS", then the date as yyyyMMdd, a dash, the time as hhmmss and the ".png"
        // suffix kept inside the quotes. Here hh is the 12-hour clock field, and Locale.ENGLISH
        // keeps the digits Western whatever the device language.
        String filename = "MS" + new SimpleDateFormat("yyyyMMdd-" + "hhmmss'.png'", Locale.ENGLISH).format(new Date());
        OutputStream imageOut = null;
        ContentValues contentValues;
        Uri imageUri;
        // Stays empty on the MediaStore path, so the media scan there gets no paths; only the
        // file-based branch fills it.
        String[] scanPaths = new String[]{};

        //for Android 10 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + ALBUM_FOLDER);
            // Inserting the row first yields a content Uri that openOutputStream can then write
            // the PNG bytes into.
            imageUri = getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            try {
                imageOut = getApplicationContext().getContentResolver().openOutputStream(imageUri);
            } catch (Exception e) {
                imageOut = null;
            }
        } else {
            //save the file to the album
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_FOLDER);
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                // If the album folder cannot be created, proceed turns false, so nothing is
                // compressed and no toast appears.
                proceed = mediaStorageDir.mkdirs();
            }

            File imgFile = new File(mediaStorageDir, filename);
            // The absolute path is passed to the media scanner after writing, so that gallery apps
            // pick up the new file.
            scanPaths = new String[]{imgFile.getAbsolutePath()};

            //write to file
            try {
                imageOut = new FileOutputStream(imgFile);
            } catch (Exception e) {
                imageOut = null;
            }
        }

        if (proceed) {
            try {
                // PNG is lossless, so the quality argument is ignored. A null stream, or an
                // exception from compress, flush or close, turns proceed false: no success toast.
                slateView.copyBitmap(false).compress(Bitmap.CompressFormat.PNG, 100, imageOut);
                imageOut.flush();
                imageOut.close();
            } catch (Exception e) {
                proceed = false;
                try {
                    imageOut.close();
                } catch (Exception ignored) {
                }
            }
            // Runs whenever proceed was true before the write, even if the write then failed and
            // cleared it.
            MediaScannerConnection.scanFile(getApplicationContext(), scanPaths, new String[]{"image/png"}, null);
        }

        //set message
        if (proceed) {
            Toast.makeText(this, getResources().getString(R.string.save_picture), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads a picked image onto the canvas through slateView.loadBitmap. Other request codes and
     * results other than RESULT_OK, such as a cancelled picker, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000 is the request code used by the image_edit_button picker, 100 the one of the
        // drawing_gallery_button document picker. An IOException while decoding leaves the canvas
        // unchanged.
        if (requestCode == 1000 || requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK, the result intent carries the content Uri of the chosen image in
                // its data.
                Uri selectedImageUri = data.getData();

                try {
                    // The decoded bitmap is passed on as returned, with no scaling done here.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                    if (null != bitmap) {
                        slateView.loadBitmap(bitmap);
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Writes the bitmap to images/share-image.png in the app cache, exposes it through
     * FileProvider with a temporary read grant and opens a share chooser. The same file is
     * overwritten on every share. The authority string has to match the provider that the app
     * declares, or getUriForFile throws IllegalArgumentException.
     */
    public void shareBitmap(Bitmap bitmap) {
        try {
            //save to file first
            File file = new File(new File(getApplicationContext().getCacheDir(), "images"), "share-image.png");
            // Creates the images folder in the cache if needed; if it already exists, mkdirs
            // simply returns false.
            file.getParentFile().mkdirs();
            // Opens the same path as file, rebuilt from its parent folder and the fixed name.
            FileOutputStream fos = new FileOutputStream(file.getParent() + "/share-image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            // No share with a missing or stale image.
            return;
        }

        // Rebuilds the path written above so that FileProvider can turn it into a content Uri.
        File imagePath = new File(getApplicationContext().getCacheDir(), "images");
        File newFile = new File(imagePath, "share-image.png");
        Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), "com.example.magic.slate.fileprovider", newFile);
        if (fileUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The read grant lets whichever app the user picks open the content Uri without any
            // storage permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The type is asked from the content resolver, and for a FileProvider Uri it is
            // derived from the file extension, here a PNG.
            shareIntent.setDataAndType(fileUri, getContentResolver().getType(fileUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_drawing)));
        }
    }

    //user clicked a paint button
    @Override
    @SuppressWarnings("deprecation")
    public void onClick(View view) {
        if (view.getId() == R.id.home_button) {
            //home button: toggle toolbars
            setToolbarsVisible(toolBar.getVisibility() != View.VISIBLE);
            colorsSwatch.setVisibility(colorsSwatch.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (brushToolbar.getVisibility() == View.VISIBLE) brushToolbar.setVisibility(View.GONE);
        } else if (view.getId() == R.id.new_button) {
            //new button
            if (!isFinishing()) {
                AlertDialog.Builder newDialog = new AlertDialog.Builder(this);
                newDialog.setTitle(getResourceString(R.string.new_drawing));
                newDialog.setIcon(R.drawable.ic_new_file);
                newDialog.setMessage(R.string.new_drawing_msg);
                // The canvas is cleared only through ClearCanvasListener on the positive button;
                // the negative button uses a shared single listener instance.
                newDialog.setPositiveButton(R.string.yes, new ClearCanvasListener(this));
                newDialog.setNegativeButton(R.string.no, CancelNewDrawingDialogListener.INSTANCE);
                AlertDialog newAlert = newDialog.create();
                newAlert.show();
            }
        } else if (view.getId() == R.id.save_button) {
            //save button
            saveDrawing();
        } else if (view.getId() == R.id.image_edit_button) {
            //open gallery
            Intent photoPickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            photoPickIntent.setType("image/*");
            // The result comes back in onActivityResult under request code 1000.
            startActivityForResult(photoPickIntent, 1000);
        } else if (view.getId() == R.id.undo_button) {
            //undo button
            boolean undoResult;

            // Undo depends on the view's history object; without one, the click throws instead of
            // showing a toast.
            if (slateView.history == null)
                throw new IllegalStateException("Undo functionality is disable you can enable it by calling new ActionStack()");

            if (slateView.history.undoStack.size() == 0) {
                undoResult = false;
            } else {
                // Undo swaps two states: the popped snapshot is drawn over the canvas, and the
                // current canvas is pushed onto the redo stack first so redo can bring it back.
                // For example, with one snapshot A on the undo stack and the canvas showing C,
                // undo draws A and leaves the redo stack holding C.
                BitmapSnapshot before = slateView.history.pop(slateView.history.undoStack);
                BitmapSnapshot after = slateView.createSnapshot();

                slateView.history.push(slateView.history.redoStack, after);

                // The snapshot is drawn at the canvas origin with the view's srcPaint, and
                // invalidate then schedules a redraw so the change appears.
                slateView.canvas.drawBitmap(before.bitmap, 0, 0, slateView.srcPaint);
                slateView.invalidate();
                undoResult = true;
            }
            // An empty undo stack only produces a toast, and the canvas stays as it is.
            if (!undoResult) {
                //if no more undo
                CharSequence msg = getResources().getString(R.string.no_more_undo);
                Toast undoToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
                undoToast.show();
            }
        } else if (view.getId() == R.id.redo_button) {
            //redo button
            boolean redoResult;

            if (slateView.history == null)
                throw new IllegalStateException("Redo functionality is disable you can enable it by calling new ActionStack()");

            if (slateView.history.redoStack.size() == 0) {
                redoResult = false;
            } else {
                // Works like undo in the other direction: the redo snapshot replaces the canvas
                // and the current canvas goes back onto the undo stack, so undo and redo can
                // alternate.
                BitmapSnapshot before = slateView.history.pop(slateView.history.redoStack);
                BitmapSnapshot after = slateView.createSnapshot();

                slateView.history.push(slateView.history.undoStack, after);

                slateView.canvas.drawBitmap(before.bitmap, 0, 0, slateView.srcPaint);
                slateView.invalidate();
                redoResult = true;
            }
            if (!redoResult) {
                //if no more redo
                CharSequence msg = getResources().getString(R.string.no_more_redo);
                Toast redoToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
                redoToast.show();
            }
        } else if (view.getId() == R.id.brush_size_button) {
            //brush button
            final AlertDialog.Builder brushDialog = new AlertDialog.Builder(this);
            brushDialog.setTitle(getResourceString(R.string.brush_size));
            brushDialog.setIcon(R.drawable.ic_pencil_size);
            View layout = getLayoutInflater().inflate(R.layout.brush_dialog, null);
            brushDialog.setView(layout);
            brushDialog.setNegativeButton(R.string.close, CancelBrushSizeDialogListener.INSTANCE);
            SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            float savedBrushSize = getPrefs.getFloat("brush_size", 0);

            // A missing or non-positive size falls back to 10, and the value is rounded before
            // display, so a stored 12.6 shows as 13 on the button and on the seek bar.
            savedBrushSize = Math.round(savedBrushSize <= 0 ? 10.0f : savedBrushSize);
            final Button customBtn = layout.findViewById(R.id.brush_size_custom);
            customBtn.setText(formatInt((int) savedBrushSize));
            SeekBar seekSize = layout.findViewById(R.id.brush_size_seek_bar);
            seekSize.setProgress((int) savedBrushSize);
            // The seek bar listener gets the custom-size button and this activity; the size change
            // itself happens in that listener, not here.
            seekSize.setOnSeekBarChangeListener(new SizeSeekBarListener(this, customBtn));

            // The dialog has to exist before the preset and custom size listeners are built,
            // because each of them is handed this dialog.
            final AlertDialog brushAlert = brushDialog.create();
            //brush size listener
            Button sizeFive = layout.findViewById(R.id.brush_size_five);
            sizeFive.setOnClickListener(new Size5Listener(this, brushAlert));

            Button sizeTen = layout.findViewById(R.id.brush_size_ten);
            sizeTen.setOnClickListener(new Size10Listener(this, brushAlert));

            Button sizeFifteen = layout.findViewById(R.id.brush_size_fifteen);
            sizeFifteen.setOnClickListener(new Size15Listener(this, brushAlert));

            customBtn.setOnClickListener(new SizeInputConfirmListener(this, customBtn, brushAlert));
            brushAlert.show();
        } else if (view.getId() == R.id.brush_color_button) {
            if (!isFinishing()) {
                // The palette view is cast to GridView below, so PaletteGrid.create has to return
                // a GridView for this cast to hold.
                View paletteView = PaletteGrid.create(this, getResources());
                AlertDialog.Builder colorDialog = new AlertDialog.Builder(this);
                colorDialog.setTitle(getResourceString(R.string.brush_color));
                colorDialog.setView(paletteView);
                colorDialog.setIcon(R.drawable.ic_lens);
                colorDialog.setNegativeButton(R.string.close, CancelBrushColorDialogListener.INSTANCE);
                AlertDialog colorPickerDialog = colorDialog.create();
                colorPickerDialog.show();
                // Register the onClick listener with the implementation above
                GridView gridView = (GridView) paletteView;
                // The item listener is attached after show and is given the dialog, which lets a
                // color pick and closing the dialog happen in the same place.
                gridView.setOnItemClickListener(new BrushColorPickListener(MainActivity.this, colorPickerDialog));
            }//end if finishing
        } else if (view.getId() == R.id.background_color_button) {
            // Open color picker
            if (!isFinishing()) {
                View paletteView = PaletteGrid.create(this, getResources());
                AlertDialog.Builder colorDialog = new AlertDialog.Builder(this);
                colorDialog.setTitle(getResourceString(R.string.background_color));
                colorDialog.setView(paletteView);
                colorDialog.setIcon(R.drawable.ic_bucket);
                colorDialog.setNegativeButton(R.string.close, CancelBackgroundColorDialogListener.INSTANCE);
                AlertDialog colorPickerDialog = colorDialog.create();
                colorPickerDialog.show();
                GridView gridView = (GridView) paletteView;//grid
                // Same palette as the brush color dialog; only the listener differs, and it
                // receives this activity and the dialog.
                gridView.setOnItemClickListener(new BackgroundColorPickListener(MainActivity.this, colorPickerDialog));
            }//end if not finishing
        } else if (view.getId() == R.id.eraser_button) {
            //Eraser button
            final AlertDialog.Builder eraserDialog = new AlertDialog.Builder(this);
            eraserDialog.setTitle(getResourceString(R.string.eraser_size));
            eraserDialog.setIcon(R.drawable.ic_eraser);
            View layout = getLayoutInflater().inflate(R.layout.eraser_dialog, null);
            eraserDialog.setView(layout);
            eraserDialog.setNegativeButton(R.string.close, CancelEraserDialogListener.INSTANCE);
            SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            float savedEraserSize = getPrefs.getFloat("eraser_size", 0);

            // Same handling as the brush size dialog, but with a default of 20 for a missing or
            // non-positive stored eraser size.
            savedEraserSize = Math.round(savedEraserSize <= 0 ? 20.0f : savedEraserSize);
            final Button customEraserBtn = layout.findViewById(R.id.eraser_size_custom);
            customEraserBtn.setText(formatInt((int) savedEraserSize));
            SeekBar seekSize = layout.findViewById(R.id.eraser_size_seek_bar);
            seekSize.setProgress((int) savedEraserSize);
            seekSize.setOnSeekBarChangeListener(new EraserSizeSeekBarListener(this, customEraserBtn));

            // Created before the eraser preset and custom listeners because each of them is given
            // this dialog.
            final AlertDialog eraserDialogAlert = eraserDialog.create();
            //eraser size listener
            Button sizeFive = layout.findViewById(R.id.eraser_size_five);
            sizeFive.setOnClickListener(new EraserSize5Listener(this, eraserDialogAlert));
            Button sizeTen = layout.findViewById(R.id.eraser_size_ten);
            sizeTen.setOnClickListener(new EraserSize10Listener(this, eraserDialogAlert));
            Button sizeFifteen = layout.findViewById(R.id.eraser_size_fifteen);
            sizeFifteen.setOnClickListener(new EraserSize15Listener(this, eraserDialogAlert));

            customEraserBtn.setOnClickListener(new EraserSizeInputConfirmListener(this, customEraserBtn, eraserDialogAlert));
            eraserDialogAlert.show();
        } else if (view.getId() == R.id.random_color_button) {
            // Random brush color button
            // This will active or de-active random color painting
            if (slateView.randomBrushColor ^= true) {
                Toast.makeText(this, getResources().getString(R.string.random_color), Toast.LENGTH_SHORT).show();
                randomColorButton.setBackgroundColor(getResources().getColor(R.color.toolbar_button_pressed));
                setBrushMode(getBrushStyle());
                SharedPreferences.Editor sysPrefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                sysPrefsEditor.putBoolean("brush_random_color", true);
                sysPrefsEditor.apply();
                updateToolHighlight("normal_brush");
            } else {
                // The flag is already false after the toggle; it is set again before the button is
                // unhighlighted and false is stored.
                slateView.randomBrushColor = false;
                randomColorButton.setBackgroundColor(getResources().getInteger(R.integer.transparent_color));
                SharedPreferences.Editor sysPrefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                sysPrefsEditor.putBoolean("brush_random_color", false);
                sysPrefsEditor.apply();
            }//randomizing
        } else if (view.getId() == R.id.rate_button) {
            // The rate button always shows the dialog, whatever the "apprater" file holds; only
            // the automatic prompt in onCreate checks those flags.
            AlertDialog.Builder rateDialog = new AlertDialog.Builder(this);
            //new dialog

            rateDialog.setTitle(getResourceString(R.string.ic_rate));
            //set title from resources

            CharSequence message =
                    getString(R.string.rate_message);

            rateDialog.setMessage(message);
            ///set Message
            rateDialog.setIcon(R.drawable.ic_star);
            //set icon

            rateDialog.setPositiveButton(getString(R.string.rate_now), new OpenStoreListener(this));
            //set buttons
            rateDialog.setNegativeButton(getString(R.string.later), DismissRateDialogListener.INSTANCE);

            AlertDialog askRate = rateDialog.create();
            //create dialog
            askRate.show();
            //show dialog

        } else if (view.getId() == R.id.share_button) {
            //share button
            Intent sendIntent = new Intent();
            //new intent
            Resources shareRes = this.getResources();
            Intent chooserIntent =
                    Intent.createChooser(sendIntent, shareRes.getString(R.string.share_title));
            //chooser
            sendIntent.setAction(Intent.ACTION_SEND);
            //action
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareRes.getString(R.string.share_text));
            //text
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareRes.getString(R.string.email_subject));
            //put subject
            sendIntent.setType("text/plain");
            //type
            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                // The chooser opens only if some activity can handle a plain-text send; otherwise
                // the click does nothing.
                startActivity(chooserIntent);
            }
        } else if (view.getId() == R.id.share_drawing_button) {
            // Share the current drawing
            shareBitmap(slateView.copyBitmap(false));
        } else if (view.getId() == R.id.drawing_gallery_button) {
            //gallery of saved drawings
            boolean open = true;

            // Chooses by API level. Android 10 exactly (API 29) uses the document picker, whose
            // result comes back as code 100 and is loaded onto the canvas instead of opening the
            // gallery. Below that, the gallery screen needs write and read permission, requested
            // with code 162. Android 11 and above open the gallery directly.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) { //for Android 10
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/png");
                startActivityForResult(intent, 100);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if (!hasStoragePermission()) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 162);
                    // When permission is missing, the gallery opens later from
                    // onRequestPermissionsResult, and only if it is granted.
                    open = false;
                }
                if (open) {
                    startActivity(new Intent(this, GalleryViewActivity.class));
                }
            } else {
                startActivity(new Intent(this, GalleryViewActivity.class));
            }
        } else if (view.getId() == R.id.brush_mug_button) {
            //toggle brush toolbar
            if (brushToolbar.getVisibility() == View.VISIBLE) {
                brushToolbar.setVisibility(View.GONE);
                brushMugButton.setBackgroundColor(getResources().getInteger(R.integer.transparent_color));
            } else {
                brushToolbar.setVisibility(View.VISIBLE);
                brushMugButton.setBackgroundColor(getResources().getColor(R.color.toolbar_button_pressed));
            }
        } else if (view.getId() == R.id.glow_inner_brush) {
            //Glow inner brush
            setBrushMode("glow_inner_brush");
            highlightBrushLayout("glow_inner_brush");
        } else if (view.getId() == R.id.glow_brush) {
            //Glow brush
            setBrushMode("glow_brush");
            highlightBrushLayout("glow_brush");
        } else if (view.getId() == R.id.normal_brush) {
            //normal brush
            setBrushMode("normal_brush");
            highlightBrushLayout("normal_brush");
        } else if (view.getId() == R.id.transparent_brush) {
            //Transparent Brush
            setBrushMode("transparent_brush");
            highlightBrushLayout("transparent_brush");
        } else if (view.getId() == R.id.emboss_brush) {
            //Emboss Brush
            setBrushMode("emboss_brush");
            highlightBrushLayout("emboss_brush");
        } else if (view.getId() == R.id.dotted_pen_brush) {
            //Dotted pen brush
            setBrushMode("dotted_pen_brush");
            highlightBrushLayout("dotted_pen_brush");
        } else if (view.getId() == R.id.rainbow_brush) {
            //Rainbow brush
            setBrushMode("rainbow_brush");
            highlightBrushLayout("rainbow_brush");
        } else if (view.getId() == R.id.gradient_brush) {
            //Gradient brush
            setBrushMode("gradient_brush");
            highlightBrushLayout("gradient_brush");
        } else if (view.getId() == R.id.air_brush) {
            //Air brush
            setBrushMode("air_brush");
            highlightBrushLayout("air_brush");
        } else if (view.getId() == R.id.fill_brush) {
            //fill brush
            setBrushMode("fill_brush");
            highlightBrushLayout("fill_brush");
        } else if (view.getId() == R.id.marker_brush) {
            //marker brush
            setBrushMode("marker_brush");
            highlightBrushLayout("marker_brush");
        } else if (view.getId() == R.id.fill_color_button) {
            //fill with color
            if (!isFinishing()) {
                View paletteView = PaletteGrid.create(this, getResources());
                AlertDialog.Builder colorDialog = new AlertDialog.Builder(this);//create dialog
                colorDialog.setTitle(getResourceString(R.string.fill_with_color));//set title
                colorDialog.setView(paletteView);//set view
                colorDialog.setIcon(R.drawable.ic_bucket);
                colorDialog.setNegativeButton(R.string.close, CancelFillColorDialogListener.INSTANCE);
                AlertDialog colorPickerDialog = colorDialog.create();//make alert
                colorPickerDialog.show();//show alert
                //respond to grid color picker selection
                GridView gridView = (GridView) paletteView; //get containing grid
                // The fill picker's listener gets this activity and the dialog; tool highlighting
                // for fill happens in setBrushMode's fill_color branch.
                gridView.setOnItemClickListener(new FillColorPickListener(this, colorPickerDialog));
            }//end if finishing
        } else if (view.getId() == R.id.line_button) {
            //line button
            setBrushMode("line");
            // Shape and line tools go through the same pair as the brushes: set and save the mode,
            // then move the highlight.
            highlightBrushLayout("line");
        } else if (view.getId() == R.id.dotted_line_button) {
            //dotted line button
            setBrushMode("dotted_line");
            highlightBrushLayout("dotted_line");
        } else if (view.getId() == R.id.rectangle_button) {
            //rectangle button
            setBrushMode("rectangle");
            highlightBrushLayout("rectangle");
        } else if (view.getId() == R.id.square_button) {
            //square button
            setBrushMode("square");
            highlightBrushLayout("square");
        } else if (view.getId() == R.id.circle_button) {
            //circle button
            setBrushMode("circle");
            highlightBrushLayout("circle");
        } else if (view.getId() == R.id.triangle_button) {
            //triangle
            setBrushMode("triangle");
            highlightBrushLayout("triangle");
        } else if(view.getId() == R.id.zoom_button) {
            //zoom mode
            if (slateView.panZoomMode) {//selected
                slateView.panZoomMode = false;
                zoomButton.setBackgroundColor(getResources().getInteger(R.integer.transparent_color));
            } else {//not selected
                slateView.panZoomMode = true;
                zoomButton.setBackgroundColor(getResources().getColor(R.color.toolbar_button_pressed));
            }
        }else if(view.getId()==R.id.reset_zoom){
            //reset zoom
            slateView.animateToFit();
        }
    }//end click

    //set up paint when created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the content view must be set before any findViewById, and the view
        // fields must be assigned before the preference restore below, which calls methods that
        // use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The BrushView is built in code rather than found in the layout, and setSlateActivity
        // hands it this activity.
        slateView = new BrushView(this);
        slateView.setSlateActivity(this);

        RelativeLayout mainScreenLayout = findViewById(R.id.container_slate);
        // post defers CanvasImageLoader, which receives this activity and the container, to a
        // later turn of the main thread, after onCreate has returned.
        mainScreenLayout.post(new CanvasImageLoader(this, mainScreenLayout));

        //references to buttons
        toolBar = findViewById(R.id.tool_bar);
        colorsSwatch = findViewById(R.id.colors_swatch);
        backgroundColorLayout = findViewById(R.id.bg_color_layout);

        FrameLayout homeButton = findViewById(R.id.home_button);
        homeButton.setOnClickListener(this);
        // showTooltip is inherited, and every toolbar button gets the same listener and tooltip
        // setup.
        showTooltip(homeButton);

        ImageButton newButton = findViewById(R.id.new_button);
        newButton.setOnClickListener(this);
        showTooltip(newButton);

        ImageButton saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        showTooltip(saveButton);

        ImageButton undoButton = findViewById(R.id.undo_button);
        undoButton.setOnClickListener(this);
        showTooltip(undoButton);

        ImageButton redoButton = findViewById(R.id.redo_button);
        redoButton.setOnClickListener(this);
        showTooltip(redoButton);

        zoomButton = findViewById(R.id.zoom_button);
        zoomButton.setOnClickListener(this);
        showTooltip(zoomButton);

        ImageButton resetZoomButton = findViewById(R.id.reset_zoom);
        resetZoomButton.setOnClickListener(this);
        showTooltip(resetZoomButton);

        ImageButton drawingGalleryButton = findViewById(R.id.drawing_gallery_button);
        drawingGalleryButton.setOnClickListener(this);
        showTooltip(drawingGalleryButton);

        ImageButton shareDrawingButton = findViewById(R.id.share_drawing_button);
        shareDrawingButton.setOnClickListener(this);
        showTooltip(shareDrawingButton);

        ImageButton rateButton = findViewById(R.id.rate_button);
        rateButton.setOnClickListener(this);
        showTooltip(rateButton);

        ImageButton shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
        showTooltip(shareButton);

        brushMugButton = findViewById(R.id.brush_mug_button);
        brushMugButton.setOnClickListener(this);
        showTooltip(brushMugButton);

        ImageButton brushSizeButton = findViewById(R.id.brush_size_button);
        brushSizeButton.setOnClickListener(this);
        showTooltip(brushSizeButton);

        ImageButton brushColorButton = findViewById(R.id.brush_color_button);
        brushColorButton.setOnClickListener(this);
        showTooltip(brushColorButton);

        eraserButton = findViewById(R.id.eraser_button);
        eraserButton.setOnClickListener(this);
        showTooltip(eraserButton);

        fillColorButton = findViewById(R.id.fill_color_button);
        fillColorButton.setOnClickListener(this);
        showTooltip(fillColorButton);

        randomColorButton = findViewById(R.id.random_color_button);
        randomColorButton.setOnClickListener(this);
        showTooltip(randomColorButton);

        ImageButton imageEditButton = findViewById(R.id.image_edit_button);
        imageEditButton.setOnClickListener(this);
        showTooltip(imageEditButton);

        backgroundColorButton = findViewById(R.id.background_color_button);
        backgroundColorButton.setOnClickListener(this);
        showTooltip(backgroundColorButton);

        //initially hide the brush toolbar
        brushToolbar = findViewById(R.id.brush_toolbar);
        // The brush toolbar always starts hidden, whatever the saved toolbar state.
        brushToolbar.setVisibility(View.GONE);

        // brush styles
        markerBrushLayout = findViewById(R.id.marker_brush);
        markerBrushLayout.setOnClickListener(this);

        glowInnerBrushLayout = findViewById(R.id.glow_inner_brush);
        glowInnerBrushLayout.setOnClickListener(this);

        glowBrushLayout = findViewById(R.id.glow_brush);
        glowBrushLayout.setOnClickListener(this);

        normalBrushLayout = findViewById(R.id.normal_brush);
        normalBrushLayout.setOnClickListener(this);

        embossBrushLayout = findViewById(R.id.emboss_brush);
        embossBrushLayout.setOnClickListener(this);

        dottedPenBrushLayout = findViewById(R.id.dotted_pen_brush);
        dottedPenBrushLayout.setOnClickListener(this);

        rainbowBrushLayout = findViewById(R.id.rainbow_brush);
        rainbowBrushLayout.setOnClickListener(this);

        gradientBrushLayout = findViewById(R.id.gradient_brush);
        gradientBrushLayout.setOnClickListener(this);

        transparentBrushLayout = findViewById(R.id.transparent_brush);
        transparentBrushLayout.setOnClickListener(this);

        airBrushLayout = findViewById(R.id.air_brush);
        airBrushLayout.setOnClickListener(this);

        fillBrushLayout = findViewById(R.id.fill_brush);
        fillBrushLayout.setOnClickListener(this);

        lineLayout = findViewById(R.id.line_button);
        lineLayout.setOnClickListener(this);

        dottedLineLayout = findViewById(R.id.dotted_line_button);
        dottedLineLayout.setOnClickListener(this);

        rectangleLayout = findViewById(R.id.rectangle_button);
        rectangleLayout.setOnClickListener(this);

        squareLayout = findViewById(R.id.square_button);
        squareLayout.setOnClickListener(this);

        circleLayout = findViewById(R.id.circle_button);
        circleLayout.setOnClickListener(this);

        triangleLayout = findViewById(R.id.triangle_button);
        triangleLayout.setOnClickListener(this);

        // Read the latest drawing data
        // Set brush
        // Read brush size from preference
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing or non-positive stored size becomes 10, the same as the size dialog's default,
        // but it is not rounded here.
        float savedBrushSize = getPrefs.getFloat("brush_size", 0);
        savedBrushSize = savedBrushSize <= 0 ? 10.0f : savedBrushSize;
        slateView.setBrushSize(savedBrushSize);

        // Set brush color
        // Check if set brush color  with random color option
        boolean randomColorState = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("brush_random_color", true);

        if (randomColorState) {
            // Use random brush color by default
            slateView.setRandomBrushColor(true); // set random color state
            randomColorButton.setBackgroundColor(getResources().getColor(R.color.toolbar_button_pressed)); // highlight the button

            // The last used color will be used if random color option is de-activated
            int savedBrushColor = PreferenceManager.getDefaultSharedPreferences(this).getInt("drawing_brush_color", 0);
            // Calls slateView.setBrushColor directly, because the activity's setBrushColor would
            // turn random coloring off. A stored 0 counts as unset and becomes
            // ColorDefaults.DEFAULT_BRUSH_COLOR.
            slateView.setBrushColor(savedBrushColor == 0 ? ColorDefaults.DEFAULT_BRUSH_COLOR : savedBrushColor);
        }
        else {
            // Use last used color as the default color
            int savedBrushColor = PreferenceManager.getDefaultSharedPreferences(this).getInt("drawing_brush_color", 0);
            // The activity's setBrushColor also re-applies the saved style and keeps random
            // coloring off.
            setBrushColor(savedBrushColor == 0 ? ColorDefaults.DEFAULT_BRUSH_COLOR : savedBrushColor);
        }

        // Set brush style
        String brushStyle = getBrushStyle();
        // The mode is set straight on the view, not through setBrushMode, so the saved style is
        // not rewritten; highlightBrushLayout falls back to the marker layout when that style has
        // no layout.
        slateView.setBrushMode(brushStyle);
        highlightBrushLayout(brushStyle);

        // Set the background color
        int savedBgColor = PreferenceManager.getDefaultSharedPreferences(this).getInt("drawing_background_color", 0);
        // A stored 0 means unset and becomes opaque white. White itself is stored as -1
        // (0xFFFFFFFF), not 0, so it survives the round trip.
        setDrawingBackground(savedBgColor == 0 ? Color.WHITE : savedBgColor);

        // Set toolbars and colors visibility
        // Set toolbars visibility based on last user-action
        setToolbarsVisible(isToolbarsVisible());
        // Both read the stored tool bar state, so at start the swatch visibility matches the tool
        // bar's.
        colorsSwatch.setVisibility(isToolbarsVisible() ? View.VISIBLE : View.GONE);

        /*
        App rating function
         */

        //get shared preferences for rating
        SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
        // The rating prompt keeps its state in a separate "apprater" preferences file, apart from
        // the drawing settings.
        SharedPreferences.Editor editor = prefs.edit();
        boolean dontShowAgain = prefs.getBoolean("dontshowagain", false);
        boolean remindLater = prefs.getBoolean("remindmelater", false);
        // Once "dontshowagain" is true, launches are no longer counted and the prompt never
        // appears automatically.
        if (!dontShowAgain) {
            //if not dont show

            long launchCount = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launchCount);
            long firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // The first launch time is recorded once, when it is still 0, and kept from then on.
            if (firstLaunch == 0) {
                firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", firstLaunch);
            }

            //check how long
            //show after 3 days
            if (launchCount >= 5 || System.currentTimeMillis() >= firstLaunch + 259200000) {
                AlertDialog.Builder rateDialog = new AlertDialog.Builder(this);
                //new dialog
                rateDialog.setTitle(getString(R.string.ic_rate));
                //set title from resources

                CharSequence message = getString(R.string.rate_message);

                rateDialog.setIcon(R.drawable.ic_star);
                //set icon

                rateDialog.setMessage(message);
                //set message

                rateDialog.setCancelable(true);
                //make cancel
                rateDialog.setPositiveButton(getString(R.string.rate_now), new RateNowListener(this, editor));
                //set buttons
                rateDialog.setNegativeButton(getString(R.string.later), new RemindLaterListener(editor));
                //neutral to set always remind later
                rateDialog.setNeutralButton(getString(R.string.no_thanks), new NoThanksListener(editor));

                AlertDialog askRate = rateDialog.create();
                //create dialog
                askRate.show();
                //show dialog

            } //showing dialog criteria

            // Commits the launch count and the first launch time; it runs right after show
            // returns, not after the user answers.
            editor.apply();
        }
    }

    // save drawing to temporary file when app is paused.
    @Override
    public void onPause() {
        // Each pause writes the canvas from copyBitmap(true) to images/tmp.png in the app cache,
        // replacing the earlier file, and a null bitmap skips the write. PNG ignores the quality
        // value 0, and only IOException is caught.
        super.onPause();
        try {
            final Bitmap tmpDrawing = slateView.copyBitmap(true);
            if (tmpDrawing != null) {
                File file = new File(new File(this.getApplicationContext().getCacheDir(), "images"), "tmp.png");
                file.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(file.getParent() + "/tmp.png");
                tmpDrawing.compress(Bitmap.CompressFormat.PNG, 0, fos);
                fos.close();
            }
        } catch (IOException e) {

        }
    }

    // Go back button listener
    @Override
    public void onBackPressed() {
        // On the second press within the window, the usual back handling finishes the activity.
        if (backPressedOnce) {
            // On the second press while the flag is set, the usual back handling runs and finishes
            // the activity.
            super.onBackPressed();
            return;
        }
        this.backPressedOnce = true;
        CharSequence back_press_msg = getResources().getString(R.string.press_back);
        Toast press_toast = Toast.makeText(this, back_press_msg, Toast.LENGTH_SHORT);
        press_toast.show();
        // The no-argument Handler uses the main thread's looper here, so the runnable runs on the
        // UI thread 3000 ms after the first press.
        new Handler().postDelayed(new ResetBackPressedRunnable(this), 3000);
    }

    //permission request results

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request code re-runs the action that asked for access: 159 calls saveDrawing, 162
        // opens the gallery and 161 copies and shares the drawing. Only the first grant result is
        // checked, which for 159 and 162 is the write permission because it is listed first.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 159:
                //save drawing

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // saveDrawing checks permission again when it runs; nothing happens here if
                    // access was denied.
                    saveDrawing();
                }
                break;
            case 162:
                //open gallery

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, GalleryViewActivity.class));
                }
                break;
            case 161:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Shares the same copy as the share-drawing button, through shareBitmap.
                    Bitmap sharedDrawing = slateView.copyBitmap(false);
                    shareBitmap(sharedDrawing);
                }
        }
    }
}
