/*
 * Declares the callbacks that a Bluetooth parser reports to a listener. They cover configuration
 * sync results, drawing and hiding an on-screen mouse cursor at given coordinates, and icon names
 * for normal, function and mouse keys. They also carry touch command strings and a set of mode
 * switches. The interface holds no state.
 */
package com.pelriren.geekgamerbluetoothnative.Interface;

public interface IBLEParserEvent {

    public  void SynConfigSuccess();
    public  void drawmouse(int x,int y);
    public  void hideMouse() ;
    public  void quiryB7() ;
    public  void start_writeConfig();
    public  void retry_writeConfig();
    public  void start_writeSynConfig();
    public  void retrywriteC0();
    public  void DownLoadServerConfig();
    public  void ConfigRotateResult();
    public  void initLoadBlueToothkeyboard();
    public  void Normalkey(short D, String iconname);
    public  void Funkey(short D, String iconname) ;
    public  void Mousekey(short D, String iconname) ;
    public  void Roller();
    public  void MouseWeight();
    public  void HandlerKeyIconName(int keycode,String iconname);
    public  void MiniTouchCmd(String cmd);
    public  void BT_AN_MODE();
    public  void BT_AN_MT_MODE();
    public  void MCU_MT_MODE();
    public  void BT_IOS_MT_MODE();
}
