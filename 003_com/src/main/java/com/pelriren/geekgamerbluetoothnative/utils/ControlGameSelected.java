/*
 * Marks every known game configuration as not in use. It gathers the official configurations for
 * the current country and language plus the running app's local configurations. For each one it
 * writes false to the "ini" preference keyed by package and config id, then drops the package's
 * device-type key.
 */
package com.pelriren.geekgamerbluetoothnative.utils;

import android.content.Context;

import com.prirario.utils.GameConfigProperties;
import com.prirario.utils.LanguageEnvironment;
import com.prirario.utils.SPUtils;
import com.prirario.utils.VariableData;

import java.util.Vector;

public class ControlGameSelected {

    /**
     * 设置游戏配置文件为未选择
     */
    public static void setGameConfigFileNoSelected(Context con){
        SPUtils sp=SPUtils.getInstance("ini",con);

        OfficialConfigsManager offcm=new OfficialConfigsManager();
        Vector<GameConfigProperties> gamecfg=offcm.getOfficialConfigsInfo(con, LanguageEnvironment.getCountry(),LanguageEnvironment.getLanguage(),true);

        LocalConfigsManager uscm=new LocalConfigsManager();
        Vector<GameConfigProperties> usergamecfg=uscm.getRuningAppLocalConfigsInfo(con);

        // Mutates the official list in place; an id appearing in both lists is simply cleared
        // twice.
        gamecfg.addAll(usergamecfg);
        for(GameConfigProperties gcp:gamecfg)
        {
            String key=gcp.packagename+"_configid:"+gcp.configid;
            String key1=gcp.packagename+"_VariableData.DEVICE_TYPE:"+VariableData.DEVICE_TYPE;
            sp.remove(key1);
            System.out.println("key:"+key);
            // This is the same key that LocalConfigsManager reads into isusing, so later listings
            // report these configurations as not in use.
            sp.put(key,false);


        }

    }


}
