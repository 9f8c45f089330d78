package android.graphics;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the phone's Bitmap on this machine: ARGB pixels in a BufferedImage, with the
 * members that the shell-side server and the OpenCV Utils stand-in call.
 */
public final class Bitmap {
    public enum Config {
        ALPHA_8, RGB_565, ARGB_4444, ARGB_8888
    }

    public enum CompressFormat {
        JPEG, PNG, WEBP
    }

    final BufferedImage image;

    Bitmap(BufferedImage image) {
        this.image = image;
    }

    public static Bitmap createBitmap(int width, int height, Config config) {
        return new Bitmap(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    public static Bitmap createBitmap(int[] colors, int width, int height, Config config) {
        Bitmap bitmap = createBitmap(width, height, config);
        bitmap.setPixels(colors, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public void getPixels(int[] pixels, int offset, int stride, int x, int y, int width, int height) {
        image.getRGB(x, y, width, height, pixels, offset, stride);
    }

    public void setPixels(int[] pixels, int offset, int stride, int x, int y, int width, int height) {
        image.setRGB(x, y, width, height, pixels, offset, stride);
    }

    public Bitmap copy(Config config, boolean isMutable) {
        int[] pixels = new int[getWidth() * getHeight()];
        getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
        return createBitmap(pixels, getWidth(), getHeight(), config);
    }

    public boolean compress(CompressFormat format, int quality, OutputStream stream) {
        try {
            return ImageIO.write(image, format == CompressFormat.PNG ? "png" : "jpeg", stream);
        } catch (IOException e) {
            return false;
        }
    }

    public void recycle() {
    }
}
