package app.ui.ids;

/**
 * Mirrors R.styleable for the widgets that read their attributes through this class.
 */
public final class Styleable {
    public static final int[] MySeekbarProperties = com.pelriren.ralrevan.debug.R.styleable.MySeekbarProperties;
    public static final int[] GIFView = com.pelriren.ralrevan.debug.R.styleable.GIFView;

    private Styleable() {}
}
