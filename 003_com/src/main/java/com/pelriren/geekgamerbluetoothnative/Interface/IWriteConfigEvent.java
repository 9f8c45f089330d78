/*
 * Callbacks received while a configuration is written: each parsed button, the encoded bytes with
 * a CRC and file path, a success flag with message, and the too-many-buttons and missing-file
 * outcomes.
 */
package com.pelriren.geekgamerbluetoothnative.Interface;

import com.prirario.utils.GameConfigProperties;
import com.prirario.utils.KeyboradButton;

public interface IWriteConfigEvent {
    public void ParserConfigKBtn(KeyboradButton kbtn);
    public void WriteConfig(byte[] c0_vlua, GameConfigProperties gcp, String keyboarview_configfilepath, int tcrc);
    public void WriteConfigState(boolean b,String mgs);
    public void ShowKeyboradView(String keyboarview_configfilepath);
    public void ConfigBtnMorethan();
    public void ConfigFileNoExists();
}
