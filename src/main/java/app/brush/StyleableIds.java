package app.brush;

public final class StyleableIds {

    /**
     * Fixed integer constants, twelve entries, in ascending order.
     */
    public static final int[] brushAttrs = {
            2130968616,
            2130968617,
            2130968682,
            2130968683,
            2130968684,
            2130968711,
            2130968712,
            2130968740,
            2130968773,
            2130968810,
            2130968811,
            2130968812
    };

    /**
     * Ten consecutive ascending constants; readers that index into these arrays depend on this
     * order and count.
     */
    public static final int[] paletteAttrs = {
            2130968744,
            2130968745,
            2130968746,
            2130968747,
            2130968748,
            2130968749,
            2130968750,
            2130968751,
            2130968752,
            2130968753
    };
}
