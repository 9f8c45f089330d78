/*
 * Tests pixel colours and recolours OpenCV Mats in place, reading and writing one pixel at a time
 * through Mat.get and Mat.put. The run detectors scan rows or columns for a streak of consecutive
 * pixels that pass a colour threshold, and they stop at the first streak found. The binarising
 * methods rewrite pixel values to 0 or 255, and the column finders look for a first-channel value
 * of exactly 0. Every colour test reads the first byte as red, the second as green and the third
 * as blue, so the multi-channel tests need at least three channels.
 */
package com.galbemex.aiserver.utils;

import org.opencv.core.Mat;

public class ColorUtils {
    /**
     * Returns true once 7 horizontally adjacent pixels in one row pass isGunRectYellow. For
     * example, 6 yellow pixels followed by a non-yellow one reset the count and do not match.
     */
    public static boolean isContainYellowPix(Mat mat) {
        boolean isContain = false;
        // One buffer is reused for every pixel, sized to the Mat's channel count, so a Mat with
        // fewer than three channels makes the colour test index past its end.
        byte[] pix = new byte[mat.channels()];

        int contune = 0;

        int width = mat.width();
        int height = mat.height();

        outer:
        for (int i = 0; i<height; i++) {
            // The counter restarts on every row, so a run cannot continue from the end of one row
            // into the next.
            contune = 0; // 重置连续计数
            for (int j = 0; j<width; j++) {
                mat.get(i,j,pix);
                if (isGunRectYellow(pix)) {
                    if (++contune >= 7) {
                        isContain = true;
                        break outer;
                    }
                }
                else {
                    if (contune > 0)
                        contune = 0;
                }
            }
        }

        return isContain;
    }

    /**
     * Works column by column and needs 5 vertically adjacent pixels that pass isYellow. A null Mat
     * gives false.
     */
    public static boolean isContainYellowPix2(Mat mat) {
        if (mat != null) {
            boolean isContain = false;
            byte[] pix = new byte[mat.channels()];
            int width = mat.width();
            int height = mat.height();
            outer:
            for (int j = 0; j < width; j++) {
                int continuous = 0; // 重置连续计数
                for (int i = 0; i< height; i++) {
                    mat.get(i, j, pix);
                    if (isYellow(pix)) {
                        if (++continuous >= 5) {
                            isContain = true;
                            break outer;
                        }
                    }
                    else {
                        if (continuous > 0)
                            continuous = 0;
                    }
                }
            }

            return isContain;
        }
        return false;
    }

    /**
     * A single-channel pixel is black only when its one value is 0. Otherwise only the first three
     * bytes must all be 0, so a fourth (alpha) byte is ignored.
     */
    public static boolean isBlackColor(byte[] colorByte) {

        if (colorByte.length == 1) {
            int r = colorByte[0] & 0xFF; // 灰度图只有一个通道,黑色时r=0
            if (r != 0) {
                return false;
            }
        }
        else {
            int r = colorByte[0] & 0xFF;
            int g = colorByte[1] & 0xFF;
            int b = colorByte[2] & 0xFF;
            if (r != 0 || g != 0|| b!= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same run search as isContainYellowPix2, but with isGunReloadRed: 5 consecutive pixels going
     * down one column, with the count reset at the start of each column.
     */
    public static boolean isContainRedPix(Mat mat) {
        boolean isContain = false;
        byte[] pix = new byte[mat.channels()];

        int contune = 0;

        int width = mat.width();
        int height = mat.height();

        outer:
        for (int i = 0; i<width; i++) {
            contune = 0; // 重置连续计数
            for (int j = 0; j<height; j++) {
                mat.get(j,i,pix);
                if (isGunReloadRed(pix)) {
                    if (++contune >= 5) {
                        isContain = true;

                        break outer;
                    }
                }
                else {
                    if (contune > 0)
                        contune = 0;
                }
            }
        }

        return isContain;
    }

    /**
     * 判断像素点是否黄色
     */
    public static boolean isYellow(byte[] colorByte) {
        int r = colorByte[0] & 0xFF;
        int g = colorByte[1] & 0xFF;
        int b = colorByte[2] & 0xFF;
        // Bounds are inclusive: (240, 210, 130) counts as yellow, and (239, 255, 0) does not.
        if (r >= 240 && g >= 210 && b <= 130) {
            return true;
        }
        return false;
    }

    private static boolean isGunRectYellow(byte[] colorByte) {
        int r = colorByte[0] & 0xFF;
        int g = colorByte[1] & 0xFF;
        int b = colorByte[2] & 0xFF;
        if (r >= 222 && g >= 210 && b <= 80) {
            return true;
        }
        return false;
    }

    private static boolean isGunReloadRed(byte[] colorByte) {
        int r = colorByte[0] & 0xFF;
        int g = colorByte[1] & 0xFF;
        int b = colorByte[2] & 0xFF;
        // Needs strong red with almost no green or blue; for example, (230, 60, 10) passes and
        // (230, 60, 16) fails on blue.
        if (r >= 222 && g <= 70 && b <= 15) {
            return true;
        }
        return false;
    }

    /**
     * 判断像素点是否黄色
     */
    private boolean isAccessoriesYellow(byte[] colorByte) {
        int r = colorByte[0] & 0xFF;
        int g = colorByte[1] & 0xFF;
        int b = colorByte[2] & 0xFF;

        // All bounds are exclusive, so red must be 211 to 219, green 101 to 119 and blue 33 to 39.
        if (r > 210 && r < 220 &&
                g > 100 && g < 120 &&
                b > 32 && b < 40) {
            return true;
        }

        return false;
    }

    /**
     * Only the first channel is tested, with exclusive bounds, so values 35 to 53 pass. The same
     * applies to the three band tests below.
     */
    public static boolean isAccessoriesPageLine1Gray(byte[] colorByte) {
        int r = colorByte[0] & 0xFF;
        if (r > 34 && r < 54) {
            return true;
        }
        return false;
    }

    public static boolean isAccessoriesPageLine2Gray(byte[] colorByte) {
        int r = colorByte[0] & 0xFF;
        if (r > 56 && r < 110) {
            return true;
        }
        return false;
    }

    public static boolean isAccessoriesPageLine3Gray(byte[] colorByte) {
        int r = colorByte[0] & 0xFF;
        if (r > 58 && r < 66) {
            return true;
        }
        return false;
    }

    public static boolean isAccessoriesPageLine4Gray(byte[] colorByte) {
        int r = colorByte[0] & 0xFF;
        if (r > 66 && r < 92) {
            return true;
        }
        return false;
    }

    /**
     * Only 1- and 4-channel Mats are changed; other channel counts leave the Mat untouched.
     */
    public static void colorConvert(Mat mat, int grayThreshold) {
        byte[] pixel = new byte[mat.channels()];
        int width = mat.width();
        int height = mat.height();

        if (mat.channels() == 1) {
            for (int i = 0; i < width; i++) {
                for (int j = 0; j<height; j++) {
                    mat.get(j,i,pixel);

                    // The value is inverted first and then thresholded. With grayThreshold 100, an
                    // input of 30 becomes 225 and then 255, and an input of 200 becomes 55 and
                    // then 0.
                    pixel[0] = (byte)(255 - pixel[0]);

                    // 颜色反转后按阈值二值化,大于阈值置255,否则置0
                    if ((pixel[0] & 0XFF) > grayThreshold) {
                        pixel[0] = (byte)255;
                    }
                    else {
                        pixel[0] = (byte)0;
                    }

                    mat.put(j, i, pixel);
                }
            }
        }
        else if (mat.channels() == 4) {

            for (int i = 0; i < width; i++) {
                for (int j = 0; j<height; j++) {
                    mat.get(j,i,pixel);

                    // 反转颜色,大于阈值置白色255
                    pixel[0] = (byte)(255 - pixel[0]);
                    if ((pixel[0] & 0XFF) > grayThreshold) {
                        pixel[0] = (byte)255;
                    }

                    pixel[1] = (byte)(255 - pixel[1]);
                    if ((pixel[1] & 0XFF) > grayThreshold) {
                        pixel[1] = (byte)255;
                    }

                    pixel[2] = (byte)(255 - pixel[2]);
                    if ((pixel[2] & 0XFF) > grayThreshold) {
                        pixel[2] = (byte)255;
                    }

                    mat.put(j, i, pixel);
                }
            }
        }
    }


    /**
     * Plain binarisation with no inversion, applied only to single-channel Mats. With
     * grayThreshold 100, an input of 101 becomes 255 and an input of 100 becomes 0.
     */
    public static void colorConvert2(Mat mat, int grayThreshold) {
        byte[] pixel = new byte[mat.channels()];
        int width = mat.width();
        int height = mat.height();

        if (mat.channels() == 1) {
            for (int i = 0; i < width; i++) {
                for (int j = 0; j<height; j++) {
                    mat.get(j,i,pixel);

                    // 按阈值二值化,大于阈值置255,否则置0
                    if ((pixel[0] & 0XFF)  > grayThreshold) {
                        pixel[0] = (byte)255;
                    }
                    else {
                        pixel[0] = (byte)0;
                    }

                    mat.put(j, i, pixel);
                }
            }
        }
    }

    /**
     * Looks only at the middle fifth of the width and the middle third of the height; with width
     * 100 and height 90 that is columns 40 to 59 and rows 30 to 59. A value above 250 counts as
     * white, and Mats that are not single-channel always give false.
     */
    public static boolean centerContainWhite(Mat mat) {
        byte[] pixel = new byte[mat.channels()];
        int width = mat.width();
        int height = mat.height();

        if (mat.channels() == 1) {
            int startWidth = width * 2 / 5;
            int endWidth = width * 3 / 5;

            int startHeight = height / 3;
            int endHeight = height * 2 / 3;

            for (int i = startWidth; i < endWidth; i++) {
                for (int j = startHeight; j<endHeight; j++) {
                    mat.get(j,i,pixel);

                    if ((pixel[0] & 0xFF) > 250) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Checks only the first channel for exactly 0, so in a colour Mat a pixel with red 0 counts
     * whatever its other channels hold.
     */
    public static boolean isContainBlackColor(Mat mat) {
        byte[] pixel = new byte[mat.channels()];
        int width = mat.width();
        int height = mat.height();

        boolean isContainBlackColor = false;

        for (int i = 0; i < width; i++) {
            for (int j = 0; j<height; j++) {
                mat.get(j,i,pixel);
                if ((pixel[0] & 0XFF) == 0) {
                    isContainBlackColor = true;
                    break;
                }
            }
            if (isContainBlackColor) {
                break;
            }
        }

        return isContainBlackColor;
    }

    /**
     * Only 4-channel Mats are changed; the fourth channel is written back unchanged.
     */
    public static void quickSightColorConvert(Mat mat) {
        byte[] pixel = new byte[mat.channels()];
        int width = mat.width();
        int height = mat.height();

        if (mat.channels() == 4) {

            for (int i = 0; i < width; i++) {
                for (int j = 0; j<height; j++) {
                    mat.get(j,i,pixel);

                    int r = pixel[0] & 0xFF;
                    int g = pixel[1] & 0xFF;
                    int b = pixel[2] & 0xFF;
                    // max ends up as the largest pairwise difference among the three channels,
                    // which measures how far the pixel is from a pure gray.
                    int max = Math.abs(r - g);
                    int t = Math.abs(r-b);
                    if (max < t) {
                        max = t;
                    }
                    t = Math.abs(g-b);
                    if (max < t) {
                        max = t;
                    }

                    // 接近白色的灰度像素置黑色,其余像素置白色
                    if (r > 150 && g > 150 && b > 150 && max <= 30) {
                        pixel[0] = 0;
                        pixel[1] = 0;
                        pixel[2] = 0;
                    }
                    else {
                        pixel[0] = (byte)255;
                        pixel[1] = (byte)255;
                        pixel[2] = (byte)255;
                    }

                    mat.put(j, i, pixel);
                }
            }
        }
    }

    /**
     * Binarises the first channel at 150 for any channel count (above 150 becomes 255, otherwise
     * 0) and leaves all other channels as they are.
     */
    public static void weaponColorConvert(Mat mat) {
        byte[] pixel = new byte[mat.channels()];
        int width = mat.width();
        int height = mat.height();

        for (int i = 0; i < width; i++) {
            for (int j = 0; j<height; j++) {
                mat.get(j,i,pixel);

                if ((pixel[0] & 0XFF) > 150) {
                    pixel[0] = (byte)255;
                }
                else {
                    pixel[0] = (byte)0;
                }

                mat.put(j, i, pixel);
            }
        }
    }

    /**
     * 获取第一个有黑色像素的col
     */
    public static int getBlackColorColumn(Mat mat) {
        byte[] pixel = new byte[mat.channels()];
        int width = mat.width();
        int height = mat.height();

        int targetColumn = 0;
        int blackColorColumnCount = 0;

        for (int i = 0; i < width; i++) {
            boolean hasBlackColorInColumn = false;
            for (int j = 0; j<height; j++) {
                mat.get(j,i,pixel);
                if ((pixel[0] & 0XFF) == 0) {
                    hasBlackColorInColumn = true;
                    break;
                }
            }
            if (hasBlackColorInColumn) {
                blackColorColumnCount++;
                targetColumn = i;
                break;
            }
        }
        return targetColumn;
    }

    /**
     * 获取第一个有黑色像素的col,从最右列向左扫描到中间
     */
    public static int getLastBlackColorColumn(Mat mat) {
        byte[] pixel = new byte[mat.channels()];
        int width = mat.width();
        int height = mat.height();

        int targetColumn = 0;
        int blackColorColumnCount = 0;

        for (int i = width - 1; i > width / 2; i--) {
            boolean hasBlackColorInColumn = false;
            for (int j = 0; j< height; j++) {
                mat.get(j,i,pixel);
                if ((pixel[0] & 0XFF)  == 0) {
                    hasBlackColorInColumn = true;
                    break;
                }
            }
            if (hasBlackColorInColumn) {
                blackColorColumnCount++;
                targetColumn = i;
                break;
            }
        }
        return targetColumn;
    }

    /**
     * Returns the first column with no 0 value that comes after at least one column containing a
     * 0. For example, if columns 0-2 are all nonzero, columns 3-5 each hold a 0 and column 6 does
     * not, the result is 6. It returns 0 if no such column exists.
     */
    public static int getWhitColorColumn(Mat mat) {
        byte[] pixel = new byte[mat.channels()];
        int width = mat.width();
        int height = mat.height();

        int targetColumn = 0;
        int blackColorColumnCount = 0;

        for (int i = 0; i < width; i++) {
            boolean hasBlackColorInColumn = false;
            for (int j = 0; j<height; j++) {
                mat.get(j,i,pixel);
                if ((pixel[0] & 0XFF)  == 0) {
                    hasBlackColorInColumn = true;
                    break;
                }
            }
            if (hasBlackColorInColumn) {
                blackColorColumnCount++;
            }
            else {
                if (blackColorColumnCount > 0) { // 说明已经经过黑色了,已经进入到黑色后面的白色了
                    targetColumn = i;
                    break;
                }
            }
        }
        return targetColumn;
    }


}
