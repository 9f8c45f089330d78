package com.googlecode.tesseract.android;

import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/**
 * Stand-in for tess-two's TessBaseAPI (Tesseract on Android: its served AAR carries only Android's
 * native libraries, which a JVM on this machine can't load), with
 * the members the app calls, handed on to the machine's Tesseract library (libtesseract) through
 * tess4j's TessAPI (net.sourceforge.tess4j:tess4j). TessAPI looks each C function up when first
 * called, so an older libtesseract without tess4j's newest functions serves as well.
 */
public class TessBaseAPI {
    private static final TessAPI API = TessAPI.INSTANCE;
    private final ITessAPI.TessBaseAPI handle = API.TessBaseAPICreate();

    /** datapath is the folder that holds tessdata/, as tess-two takes it. */
    public boolean init(String datapath, String language) {
        if (!datapath.endsWith(File.separator)) datapath += File.separator;
        return API.TessBaseAPIInit3(handle, datapath + "tessdata", language) == 0;
    }

    public void setImage(File file) {
        BufferedImage image;
        try {
            image = ImageIO.read(file);
        } catch (IOException e) {
            image = null;
        }
        if (image == null) throw new RuntimeException("Failed to read image file");
        int w = image.getWidth(), h = image.getHeight();
        ByteBuffer rgb = ByteBuffer.allocateDirect(w * h * 3);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = image.getRGB(x, y);
                rgb.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p);
            }
        }
        rgb.flip();
        API.TessBaseAPISetImage(handle, rgb, w, h, 3, w * 3);
    }

    public String getUTF8Text() {
        Pointer text = API.TessBaseAPIGetUTF8Text(handle);
        if (text == null) return null;
        String result = text.getString(0, "UTF-8");
        API.TessDeleteText(text);
        return result;
    }
}
