package android.graphics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the phone's BitmapFactory on this machine: decodes with ImageIO into ARGB
 * pixels; null when the data is no image.
 */
public class BitmapFactory {
    public static class Options {
        public Bitmap.Config inPreferredConfig = Bitmap.Config.ARGB_8888;
        public boolean inScaled = true;
    }

    public static Bitmap decodeFile(String pathName, Options opts) {
        try {
            return argb(ImageIO.read(new File(pathName)));
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap decodeStream(InputStream is) {
        try {
            return argb(ImageIO.read(is));
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap argb(BufferedImage read) {
        if (read == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(read.getWidth(), read.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.image.getGraphics().drawImage(read, 0, 0, null);
        return bitmap;
    }
}
