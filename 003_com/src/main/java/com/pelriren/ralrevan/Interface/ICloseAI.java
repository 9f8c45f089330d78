/*
 * A single callback that asks the listener to close the software.
 */
package com.pelriren.ralrevan.Interface;

/**
 * 关闭软件监听器
 */
public interface ICloseAI {
    void closeAI();
}
