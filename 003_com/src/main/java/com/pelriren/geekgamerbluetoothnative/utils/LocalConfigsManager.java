/*
 * Manages user-made game configurations stored as files under
 * my_configs/<package>/<country>/<language> in the app data path. Each file is named "<configname>
 * <configid> <devicetype>", and the parts are split on spaces, so a config name must not contain a
 * space. The listing methods rebuild GameConfigProperties from these names and read the in-use
 * flag from "ini" preferences under "<package>_configid:<id>". writeConfig builds the same path
 * and hands the work to ConfigJNIParser, which reports through IWriteConfigEvent. delete removes
 * the file and its preference entries.
 */
package com.pelriren.geekgamerbluetoothnative.utils;

import android.content.Context;

import com.cutils.utils.CUtils;
import com.pelriren.geekgamerbluetoothnative.Interface.IConfigCommunication;
import com.pelriren.geekgamerbluetoothnative.Interface.IWriteConfigEvent;
import com.prirario.utils.FinalData;
import com.prirario.utils.GameConfigProperties;
import com.prirario.utils.LanguageEnvironment;
import com.prirario.utils.SPUtils;
import com.prirario.utils.VariableData;

import java.io.File;
import java.util.Vector;

public class LocalConfigsManager implements IConfigCommunication {



    public  LocalConfigsManager(){



    }

    /**
     * Lists only the running package's configurations for the current country, language and device
     * type; e.g. with DEVICE_TYPE 3, file "Race 12 3" gives name Race and id 12, while "Race 12 2"
     * is skipped.
     */
    public  Vector<GameConfigProperties> getRuningAppLocalConfigsInfo(Context con){
        //游戏配置存储根据包名划分目录存储
       String packagename= VariableData.USE_PACKAGENAME;
        String country=LanguageEnvironment.getCountry();
        String language=LanguageEnvironment.getLanguage();
        String configsPath = FinalData.getDataPath(con)
                + "/my_configs"+ "/"+packagename+ "/"+country+ "/"+language;
        File configsdir = new File(configsPath);
        Vector<GameConfigProperties> useridGCPs = new Vector<GameConfigProperties>();
        // A missing or non-directory path yields an empty vector rather than null, so callers can
        // addAll the result directly.
        if (!configsdir.exists()) return useridGCPs;
        if (!configsdir.isDirectory()) return useridGCPs;
        File[] configfiles = configsdir.listFiles();
        if (configfiles.length > 0) {
            for (int i = 0; i < configfiles.length; i++) {
                String[] names = configfiles[i].getName().split(" ");
                // Names with fewer than three parts are deleted from disk as a side effect of
                // listing; extra parts beyond three are ignored.
                if(names.length<3) {
                    configfiles[i].setExecutable(true);
                    configfiles[i].delete();
                    continue;
                }
                // A non-numeric device-type or id part throws NumberFormatException and stops the
                // listing.
                if(Integer.parseInt(names[2])!=VariableData.DEVICE_TYPE) continue;

                GameConfigProperties useridgcp = new GameConfigProperties();
                useridgcp.packagename=packagename;
                useridgcp.configname = names[0];
                useridgcp.configid = Integer.parseInt(names[1]);

                SPUtils sp = SPUtils.getInstance("ini", con);
                String key = useridgcp.packagename + "_configid:" + useridgcp.configid;
                useridgcp.isusing=  sp.getBoolean(key);
                useridGCPs.add(useridgcp);
            }
        }
        return useridGCPs;
    }



    @Override
    public void writeConfig(GameConfigProperties gcp, Context con, IWriteConfigEvent event, int Write_type) {
        String configsPath = FinalData.getDataPath(con)+ "/my_configs";


        String packagenamePath=configsPath+"/"+gcp.packagename;
        String countryPath=packagenamePath+"/"+LanguageEnvironment.getCountry();
        String languagePath=countryPath+"/"+LanguageEnvironment.getLanguage();
        // The file name uses gcp.packagename and the current device type, matching the format the
        // listing methods parse; Write_type is passed on unchanged.
        String configfilepath=languagePath+ "/"+gcp.configname + " "+gcp.configid+" "+VariableData.DEVICE_TYPE;

        ConfigJNIParser writer = new ConfigJNIParser(gcp, configfilepath,event,Write_type);
        writer.parserConfig();

    }





    @Override
    public void delete(GameConfigProperties gcp, Context con) {
        String configsPath = FinalData.getDataPath(con)+ "/my_configs";


        // The path is built from VariableData.USE_PACKAGENAME, not from gcp.packagename, although
        // the preference keys below use gcp.packagename.
        String packagenamePath=configsPath+"/"+VariableData.USE_PACKAGENAME;
        String countryPath=packagenamePath+"/"+LanguageEnvironment.getCountry();
        String languagePath=countryPath+"/"+LanguageEnvironment.getLanguage();
        String configfilepath=languagePath+ "/"+gcp.configname + " "+gcp.configid+" "+VariableData.DEVICE_TYPE;

        File file=new File(configfilepath);
        file.delete();

        SPUtils sp = SPUtils.getInstance("ini", con);

        String userconfigkey = gcp.packagename + "_userconfig";
        sp.remove(gcp.packagename+"_VariableData.DEVICE_TYPE:"+ VariableData.DEVICE_TYPE);
        sp.remove(gcp.packagename+"_configid:"+gcp.configid);
        String userconfigsstr = (String) sp.getString(userconfigkey);
        // The "_userconfig" value is a bracketed list such as "[3, 7, 12]"; deleting 7 gives parts
        // "3", " 7", " 12", keeps "3" and " 12", and saves "[3,  12]". The doubled space is
        // trimmed on the next pass.
        String[] userconfigs = userconfigsstr.
                replace('[', ' ').replace(']', ' ').trim().split(",");
        Vector<String> newuserconfig = new Vector<>();
        for (String str : userconfigs) {

            if (CUtils.strcmp(""+gcp.configid, str.trim())) continue;
            newuserconfig.add(str);
        }
        sp.put(userconfigkey, newuserconfig.toString());
        // The macro key is scoped only by config id, not by package.
        String markokey="configid:"+gcp.configid+"_marcoid";
        sp.remove(markokey);
    }
    //获取本地配置信息
    public Vector<GameConfigProperties> getLocalConfigsInfo(Context con,boolean runing)
    {

        // Walks every package, country and language directory; when runing is true, only
        // USE_PACKAGENAME is visited. Unlike the method above, it neither filters by device type
        // nor deletes malformed names.
        String configsPath = FinalData.getDataPath(con)+ "/my_configs";
        File configsdir=new File(configsPath);
        Vector<GameConfigProperties> userposvc= new Vector<GameConfigProperties>();
        if(!configsdir.exists()) return userposvc;
        if(!configsdir.isDirectory())return userposvc;

        File[] packagenames=configsdir.listFiles();
        for(int i=0;i<packagenames.length;i++)
        {

            File packagename=packagenames[i];
            if(runing&&!CUtils.strcmp(packagename.getName(),VariableData.USE_PACKAGENAME)) continue;
            File[] relianceofcountries=packagename.listFiles();
            for(int m=0;m<relianceofcountries.length;m++)
            {
                File relianceofcountry=relianceofcountries[m];
                File[] relianceoflanguages=relianceofcountry.listFiles();
                for(int n=0;n<relianceoflanguages.length;n++)
                {

                    File relianceoflanguage=relianceoflanguages[n];
                    File[] configfiles=relianceoflanguage.listFiles();
                    // If a language entry cannot be listed, the whole walk ends and returns only
                    // what was collected so far.
                    if(configfiles==null)return userposvc;
                    for(int j=0;j<configfiles.length;j++)
                    {
                        File configfile=configfiles[j];

                        GameConfigProperties userpos = new GameConfigProperties();
                        userpos.packagename=packagename.getName();
                        String[] names=configfile.getName().split(" ");
                        if(names.length<3) continue;
                        userpos.configname=names[0];
                        userpos.configid= Integer.parseInt(names[1]);
                        SPUtils sp = SPUtils.getInstance("ini", con);
                        String key = userpos.packagename + "_configid:" + userpos.configid;
                        userpos.isusing= sp.getBoolean(key);
                        userposvc.add(userpos);
                    }
                }

            }



        }
        return userposvc;
    }

}
