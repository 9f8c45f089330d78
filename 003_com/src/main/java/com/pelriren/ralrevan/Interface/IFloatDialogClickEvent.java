/*
 * A single callback fired when an item in a floating dialog is clicked.
 */
package com.pelriren.ralrevan.Interface;

public interface IFloatDialogClickEvent {
    /**
     * 点击对话框的时候触发的事件
     */
    void DialogItemClick();
}
