/*
 * Immutable wrapper for one palette color int, used as an adapter item.
 */
package app.ui.palette;

/**
 * One cell of the color palette grid.
 */
public final class ColorItem {

    public final int color;

    public ColorItem(int color) {
        this.color = color;
    }
}
