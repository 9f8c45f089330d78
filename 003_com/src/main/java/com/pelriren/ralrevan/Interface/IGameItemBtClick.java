package com.pelriren.ralrevan.Interface;

/**
 * 游戏列表选项按钮点击事件
 */
public interface IGameItemBtClick {
    /**
     * @param postion item位置 点击运行游戏
     */
    void onGameItemBtClick(int postion);
}
