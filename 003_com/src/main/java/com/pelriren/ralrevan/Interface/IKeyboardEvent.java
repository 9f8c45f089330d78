package com.pelriren.ralrevan.Interface;

import app.gameconfig.KeyboardBtnBean;

/**
 * 键盘事件监听
 */
public interface IKeyboardEvent {
    /**
     * KeyboardBtnBean属性 触发更新
     */
    void propertyEdit(KeyboardBtnBean mbean);
}
