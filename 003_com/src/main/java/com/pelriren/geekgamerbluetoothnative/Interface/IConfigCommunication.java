/*
 * Contract for saving and deleting one game configuration; the two constants are the values
 * expected in writeConfig's Write_type argument.
 */
package com.pelriren.geekgamerbluetoothnative.Interface;

import android.content.Context;

import com.prirario.utils.GameConfigProperties;

public interface IConfigCommunication {

    public final     static  int  auto_write=0;

    public final     static  int  user_write=1;

    public void writeConfig(GameConfigProperties gcp, Context con, IWriteConfigEvent event,int Write_type);
    public void delete(GameConfigProperties gcp, Context con);
}
