/*
 * Callback contract that hands a KeyboradButton to its implementer through ClickKBtn.
 */
package com.pelriren.ralrevan.Interface;

import com.prirario.utils.KeyboradButton;

public interface IFloatViewKeyBoardEvent {
    void ClickKBtn(KeyboradButton kbtn);
}
