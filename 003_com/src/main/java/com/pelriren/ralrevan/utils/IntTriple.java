package com.pelriren.ralrevan.utils;

/**
 * 封装三个整型的类.
 */
public class IntTriple {
    /**
     * 值一.
     */
    public int valueOne;

    /**
     * 值二.
     */
    public int valueTwo;

    /**
     * 值三.
     */
    public int valueThree;

}
