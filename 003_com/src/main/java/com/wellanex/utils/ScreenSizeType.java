/*
 * Classifies a screen by its height-to-width ratio into one of eight enum types and maps those
 * types back to ratio values. getScreenSizeType first fills the shared screensizes table and then
 * matches against it. getSize reads that same table, so it returns meaningful values only after at
 * least one call to getScreenSizeType.
 */
package com.wellanex.utils;

public class ScreenSizeType {

    public enum ScreenType {
        thirteen_six,
        sixteen_nine,
        eighteen_nine,
        sixteen_ten,
        nineteen_nine,
        twenty_nine,
        twentytwo_ten,
        thirtyseven_eighteen,
    }

    /**
     * Holds zeros until getScreenSizeType fills it; before that, getSize returns 0 for every type.
     */
    private static float[] screensizes = new float[8];

    public static ScreenType getScreenSizeType(int Width, int Height) {
        // Float division does not throw on a zero Width; it gives Infinity or NaN, which then
        // matches nothing and returns null.
        float size = (float) Height / Width * 1.00f;
        screensizes[0] = 13.0f / 6.0f;
        screensizes[1] = 16.0f / 9.0f;
        screensizes[2] = 2.0f;
        screensizes[3] = 1.6f;
        screensizes[4] = 19.0f / 9.0f;
        screensizes[5] = 20.0f / 9.0f;
        screensizes[6] = 2.2f;
        screensizes[7] = 37.0f / 18.0f;

        // Acts both as the largest distance accepted and as the best distance found so far.
        float pricision = 1;
        if (size == screensizes[0]) {
            return getType(0);
        } else if (size == screensizes[1]) {
            return getType(1);
        } else if (size == screensizes[2]) {
            return getType(2);
        } else if (size == screensizes[3]) {
            return getType(3);
        } else if (size == screensizes[4]) {
            return getType(4);
        } else if (size == screensizes[5]) {
            return getType(5);
        } else if (size == screensizes[6]) {
            return getType(6);
        } else if (size == screensizes[7]) {
            return getType(7);
        } else {
            // No exact match: pick the closest ratio within a difference of 1
            int index = -1;
            boolean isexist = false;
            for (int i = 0; i < screensizes.length; i++) {
                // A strict less-than keeps the earlier index on ties. For example, 1000x2100 gives
                // 2.1, and the nearest value is 19/9 (distance 0.011), so the result is
                // nineteen_nine. A landscape 1920x1080 gives 0.5625, which is at least 1 from
                // every entry, so the result is null.
                if (Math.abs(size - screensizes[i]) < pricision) {
                    pricision = Math.abs(size - screensizes[i]);
                    index = i;
                    isexist = true;
                }
            }
            if (isexist) {
                return getType(index);
            } else
                return null;
        }
    }

    public static float getSize(ScreenType type) {
        float size = 0;
        // A null type makes this switch throw NullPointerException.
        switch (type) {
            case thirteen_six:
                size = screensizes[0];
                break;
            case sixteen_nine:
                size = screensizes[1];
                break;
            case eighteen_nine:
                size = screensizes[2];
                break;
            case sixteen_ten:
                size = screensizes[3];
                break;
            case nineteen_nine:
                size = screensizes[4];
                break;
            case twenty_nine:
                size = screensizes[5];
                break;
            case twentytwo_ten:
                size = screensizes[6];
                break;
            case thirtyseven_eighteen:
                size = screensizes[7];
                break;
        }
        return size;
    }

    /**
     * Indices follow enum declaration order; any index outside 0 to 7 returns null.
     */
    private static ScreenType getType(int index) {
        ScreenType type = null;
        switch (index) {
            case 0:
                type = ScreenType.thirteen_six;
                break;
            case 1:
                type = ScreenType.sixteen_nine;
                break;
            case 2:
                type = ScreenType.eighteen_nine;
                break;
            case 3:
                type = ScreenType.sixteen_ten;
                break;
            case 4:
                type = ScreenType.nineteen_nine;
                break;
            case 5:
                type = ScreenType.twenty_nine;
                break;
            case 6:
                type = ScreenType.twentytwo_ten;
                break;
            case 7:
                type = ScreenType.thirtyseven_eighteen;
                break;
        }
        return type;
    }


}
