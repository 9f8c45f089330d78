package android.graphics;

/**
 * Stand-in for the phone's Canvas on this machine: draws bitmaps onto a bitmap.
 */
public class Canvas {
    private final Bitmap bitmap;

    public Canvas(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void drawBitmap(Bitmap src, float left, float top, Paint paint) {
        bitmap.image.getGraphics().drawImage(src.image, (int) left, (int) top, null);
    }
}
