/*
 * Callbacks from a floating view: one carries the SlotConfig of the key being defined, one signals
 * that defining is done.
 */
package com.pelriren.ralrevan.Interface;

import app.gameconfig.SlotConfig;

public interface IFloatViewDefineEvent {

    /**
     *  点击定义某个按键的事件
     * @param mKeyBean  按键数据
     */
    void OnClickDefineKbtn(SlotConfig mKeyBean);

    /**
     * 点击完成的操作
     */
    void OnClickOver();
}
