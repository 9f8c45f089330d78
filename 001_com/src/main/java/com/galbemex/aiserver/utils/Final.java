/*
 * Holds one shared constant, SUPPORT_MIN_SDK_INT, whose value is 23.
 */
package com.galbemex.aiserver.utils;

public class Final {
    public static final int SUPPORT_MIN_SDK_INT = 23;
}
