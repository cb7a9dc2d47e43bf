/*
 * Holder pairing a fixed file path with a selection flag that starts false and can be flipped.
 */
package app.ui.gallery;

/**
 * A saved drawing in the gallery: the full path of its PNG file, and whether it is selected for
 * deletion.
 */
public final class GalleryItem {

    public final String fileName;
    public boolean selected = false;

    public GalleryItem(String fileName) {
        this.fileName = fileName;
    }
}
