package com.pelriren.ralrevan.Interface;

/**
 * DelRectData takes both X bounds before both Y bounds, not x,y,x,y.
 */
public interface IFloatViewChangeConfigEvent {

    /**
     * 添加可移动键盘按键
     */
    void AddKeyBoradButton(float X, float Y);

    /**
     * 删除某个按键,只要位置在按键d数据中，就完全可以删除掉相应按键
     * @param StartPosX   按键开始位置X
     * @param EndPosX     按键结束位置X
     * @param StartPosY     按键开始位置Y
     * @param EndPosY     按键结束位置Y
     */
    void DelRectData(int StartPosX, int EndPosX, int StartPosY, int EndPosY);
}
