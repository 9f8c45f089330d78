/*
 * Menu callbacks to hide or show keyboard buttons, select or edit a config, open a test view and
 * exit, plus quiryAapp, which returns a boolean.
 */
package com.pelriren.ralrevan.Interface;

public interface IFloatViewMenuEvent {

    void onClickHideKeyboardButton();

    void onClickShowKeyboardButton();

    void onClickSelectConfigButton();

    void onClickEditCfgBtn();

    void onClickTestViewButton();

    void onClickExitAppclication();

    boolean quiryAapp();
}
