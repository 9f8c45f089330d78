package com.pelriren.ralrevan.Interface;

import app.gameconfig.SlotConfig;

/**
 * 键盘事件监听
 */
public interface IKeyboardEvent {
    /**
     * SlotConfig属性 触发更新
     */
    void propertyEdit(SlotConfig mbean);
}
