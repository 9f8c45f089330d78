package app.ui.ids;

/**
 * Mirrors R.styleable for the seekbar widgets that read their attributes through this class.
 */
public final class StyleIds {
    public static final int[] MySeekbarProperties = com.pelriren.ralrevan.debug.R.styleable.MySeekbarProperties;

    private StyleIds() {}
}
