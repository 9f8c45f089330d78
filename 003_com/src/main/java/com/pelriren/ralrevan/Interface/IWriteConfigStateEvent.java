/*
 * Callback contract reporting a boolean state together with a profile name string.
 */
package com.pelriren.ralrevan.Interface;

public  interface IWriteConfigStateEvent {
    void WriteConfigState(boolean bState,String nProfileName);
}
