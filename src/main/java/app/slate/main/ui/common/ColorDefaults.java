/*
 * Holds the default brush color as a compile-time int constant.
 */
package app.slate.main.ui.common;

public final class ColorDefaults {

    /**
     * The same color as R.color.default_brush_color.
     */
    public static final int DEFAULT_BRUSH_COLOR = 0xFF1565C0;
}
