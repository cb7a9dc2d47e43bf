/*
 * Turns the palette color strings into ColorItem objects and shows them in a five-column GridView
 * whose adapter paints one fixed-height View per item.
 */
package app.ui.palette;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.welberel.magic.slate.R;

import java.util.ArrayList;

/**
 * Builds the color palette grid that the color dialogs show.
 */
public final class PaletteGrid {

    /**
     * A grid with one ColorItem for each color of R.array.palette_colors; each cell shows its
     * color.
     */
    public static GridView create(Context context, Resources resources) {
        ArrayList<ColorItem> items = new ArrayList<ColorItem>();
        for (String color : resources.getStringArray(R.array.palette_colors)) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot read, so
            // every palette entry must be a valid color.
            items.add(new ColorItem(Color.parseColor(color)));
        }
        // 40 dp in pixels; e.g. density 2.0 gives 80 px cells.
        final int cellSize = (int) (40 * resources.getDisplayMetrics().density);

        GridView grid = new GridView(context);
        grid.setNumColumns(5);
        // The layout resource 0 is never inflated because getView is overridden.
        grid.setAdapter(new ArrayAdapter<ColorItem>(context, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused and just recolored.
                View cell = convertView != null ? convertView : new View(getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                cell.setBackgroundColor(getItem(position).color);
                return cell;
            }
        });
        return grid;
    }
}
