/*
 * Saves a set of keyboard buttons as a new named config file for the package in
 * VariableData.USE_PACKAGENAME, in a per-country and per-language folder. The public entry first
 * rejects a name already used in that folder. It then picks a package name from the official and
 * local config lists, allocates a fresh numeric config id kept in the "ini" shared preferences,
 * and points VariableData.useGcp and VariableData.ConfigPath at the new config. Finally
 * createKBtnData turns the buttons into a UTF-8 JSON document, which is written through IOUtils;
 * the helper closes the stream and the caller releases the IOUtils.
 */
package com.pelriren.ralrevan.utils;

import android.content.Context;

import com.cutils.utils.CUtils;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;
import com.pelriren.geekgamerbluetoothnative.utils.LocalConfigsManager;
import com.pelriren.geekgamerbluetoothnative.utils.OfficialConfigsManager;
import com.prirario.utils.FinalData;
import com.prirario.utils.GameConfigProperties;
import com.prirario.utils.IOUtils;
import com.prirario.utils.KeyboradButton;
import com.prirario.utils.LanguageEnvironment;
import com.prirario.utils.SPUtils;
import com.prirario.utils.VariableData;

import java.io.File;
import java.io.OutputStream;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigFileManager
{
    /**
     * Result codes of outputConfigFile(Set, Context, String); other failures leave that method as
     * exceptions.
     */
    public static final int ConfigName_is_exit=2;
    public static final int Configid_was_Morethan=1;
    public static final int Output_success=3;
    /**
     * The new id is saved to preferences and the global state is changed before the file is
     * written, so a write that throws leaves both already set.
     */
    public static int outputConfigFile(Set<KeyboradButton> set, Context activity,String fileName) throws Exception
    {
        String configpath = FinalData.getDataPath(activity)+"/my_configs";
        String gamedirs = configpath+"/"+VariableData.USE_PACKAGENAME;
        String dir = gamedirs+"/"+ LanguageEnvironment.getCountry();
        String languageDir = (dir+"/"+ LanguageEnvironment.getLanguage());
        File languageDirFile = new File(languageDir);
        // list() gives null when the folder does not exist, and then the duplicate check is
        // skipped; otherwise only the text before the first space of each entry, the name part of
        // "name id type", is compared.
        String[] configNames = languageDirFile.list();
        boolean isExist=false;
        if(configNames!=null) {
            for (String i : configNames) {
                String iname = i.split(" ")[0];
                if (CUtils.strcmp(iname, fileName)) {
                    isExist = true;
                    break;
                }
            }
            if(isExist)
            {
                return ConfigName_is_exit;//配置名已存在
            }
        }
        GameConfigProperties gcp = null;
        OfficialConfigsManager officialConfigsManager = new OfficialConfigsManager();
        LocalConfigsManager localConfigsManager = new LocalConfigsManager();
        // Official configs are added first, so an official entry wins over a local one with a
        // matching package name.
        Vector<GameConfigProperties> gcps =  officialConfigsManager.getOfficialConfigsInfo(activity, LanguageEnvironment.getCountry(), LanguageEnvironment.getLanguage(), true);;
        gcps.addAll(localConfigsManager.getLocalConfigsInfo(activity, true));
        for (GameConfigProperties gcp_ : gcps)
        {
            // Matches when the config's package name is a substring of the current package name
            // with a dot appended; the first match is used, and with none a blank config holding
            // only the current package name is used instead.
            if((VariableData.USE_PACKAGENAME+".").contains(gcp_.packagename))
            {
                gcp = gcp_;
                break;
            }
        }
        if(gcp==null)
        {
            gcp = new GameConfigProperties();
            gcp.packagename=VariableData.USE_PACKAGENAME;
        }
        SPUtils sharedPreferencesDatas = SPUtils.getInstance("ini", activity);
        // Used ids are stored as a list's toString form, e.g. "[1073741824, 1073741825]"; an empty
        // list "[]" becomes the empty string here, so it counts as no ids.
        String configidstr_key = VariableData.USE_PACKAGENAME+"_userconfig";
        String configidstr = sharedPreferencesDatas.getString(configidstr_key, "").replace("[]","").trim();
        int newConfigid = 0;
        Vector<String> olds = new Vector<>();
        if(!configidstr.equals(""))
        {
            // After the brackets are stripped, splitting on commas leaves some ids with leading
            // spaces, hence the trims before parsing; olds keeps them as read so the list can be
            // written back with the new id added.
            configidstr = configidstr.replace('[',' ').replace(']',' ').trim();
            String[] configids =  configidstr.split(",");
            for(String str:configids)
            {
                olds.add(str);
            }
            // Each stored id is tried in order: first id+1 if it is not present, otherwise id-1 if
            // that is above 1073741823 and not present; presence is a substring test on the joined
            // text. Example: with "1073741824, 1073741825", the first id gives 1073741825
            // (present) and then 1073741823 (too low), so it is skipped; the second gives
            // 1073741826, which is chosen.
            for(String configid:configids)
            {
                int candidate_configid = Integer.parseInt(configid.trim())+1;
                if((candidate_configid>=Integer.MAX_VALUE)||(configidstr.contains(""+candidate_configid)))
                {
                    candidate_configid = Integer.parseInt(configid.trim());
                    candidate_configid--;
                    if((candidate_configid<=1073741823)||(configidstr.contains(""+candidate_configid)))
                    {
                        continue;
                    }else
                    {
                        newConfigid = candidate_configid;
                        break;
                    }
                }else
                {
                    newConfigid = candidate_configid;
                    break;
                }
            }
        }
        else
        {
            // With no ids stored yet, the first id is 1073741824.
            newConfigid = 1073741824;
        }
        // Zero here means every stored id was skipped.
        if(newConfigid==0)
        {
            return Configid_was_Morethan;//查不到可用的configid,返回错误
        }
        olds.add(""+newConfigid);
        sharedPreferencesDatas.put(configidstr_key, olds.toString());
        VariableData.useGcp = new GameConfigProperties();
        VariableData.useGcp.configid = newConfigid;
        // Ids at or below 1073741823 take the package name matched above; higher ids use the
        // current package name.
        if(newConfigid<=1073741823)
        {
            VariableData.useGcp.packagename = gcp.packagename;
        }else
        {
            VariableData.useGcp.packagename = VariableData.USE_PACKAGENAME;
        }
        VariableData.useGcp.isusing = true;
        VariableData.useGcp.configname = fileName;
        // The file name is the config name, the id and the device type as an int, joined by single
        // spaces, which is the form the duplicate check splits on.
        IOUtils ioUtils =new IOUtils(languageDir,VariableData.useGcp.configname+" "+newConfigid+" "+(int)VariableData.DEVICE_TYPE);
        VariableData.ConfigPath = languageDir+"/"+VariableData.useGcp.configname+" "+newConfigid+" "+(int)VariableData.DEVICE_TYPE;
        // release runs even when writing throws, and the exception still reaches the caller.
        try {
            outputConfigFile(set,ioUtils);//输出配置文件
        } finally {
            ioUtils.release();
        }
        return Output_success;//配置输出成功
    }
    /**
     * Writes the JSON bytes of the buttons through the given IOUtils and closes its output stream;
     * releasing the IOUtils is left to the caller.
     */
    public static void outputConfigFile(Set<KeyboradButton> set,IOUtils ioutils) throws  Exception
    {
        byte[] data = createKBtnData(set);
        OutputStream ostream = ioutils.getOstream();
        ioutils.write(ostream,data,data.length);
        ostream.close();
    }
    /*
    创建键盘按键数据包
     */
    public static byte[] createKBtnData(Set<KeyboradButton> set)  throws Exception
    {
        // Output shape is {"keyarray":[...],"data_count":n}, and each entry holds keyname_icon, P,
        // M, X, Y, R, D and pageindex.
        JSONObject root = new JSONObject();
        JSONArray keyarray = new JSONArray();
        // Counts top-level buttons plus the children written for them; e.g. three buttons, one of
        // them with two children, give 5.
        int data_count=0;
        for(KeyboradButton kbtn:set)
        {
            data_count++;
            JSONObject kbtnData = new JSONObject();
            kbtnData.put("keyname_icon",kbtn.keyname_icon);
            kbtnData.put("P",kbtn.P);
            kbtnData.put("M",kbtn.M);
            kbtnData.put("X",kbtn.X);
            kbtnData.put("Y",kbtn.Y);
            kbtnData.put("R",kbtn.R);
            kbtnData.put("D",kbtn.D);
            kbtnData.put("pageindex",kbtn.pageindex);
            // Only buttons whose M equals MDEFINE or MVISUAL get their childKbtns written, under
            // "define" or "lkmouse"; other buttons' children are not written, nor is any level
            // below the first.
            if(kbtn.M==ConfigJNIParser.MDEFINE()) {
                JSONArray child = new JSONArray();
                for(KeyboradButton childkbtn:kbtn.childKbtns)
                {
                    data_count++;
                    JSONObject childkbtnData = new JSONObject();
                    childkbtnData.put("keyname_icon",childkbtn.keyname_icon);
                    childkbtnData.put("P",childkbtn.P);
                    childkbtnData.put("M",childkbtn.M);
                    childkbtnData.put("X",childkbtn.X);
                    childkbtnData.put("Y",childkbtn.Y);
                    childkbtnData.put("R",childkbtn.R);
                    childkbtnData.put("D",childkbtn.D);
                    childkbtnData.put("pageindex",childkbtn.pageindex);
                    child.put(childkbtnData);
                }
                kbtnData.put("define",child);
            }
            else if(kbtn.M==ConfigJNIParser.MVISUAL())
            {
                JSONArray child = new JSONArray();
                for(KeyboradButton childkbtn:kbtn.childKbtns)
                {
                    data_count++;
                    JSONObject childkbtnData = new JSONObject();
                    childkbtnData.put("keyname_icon",childkbtn.keyname_icon);
                    childkbtnData.put("P",childkbtn.P);
                    childkbtnData.put("M",childkbtn.M);
                    childkbtnData.put("X",childkbtn.X);
                    childkbtnData.put("Y",childkbtn.Y);
                    childkbtnData.put("R",childkbtn.R);
                    childkbtnData.put("D",childkbtn.D);
                    childkbtnData.put("pageindex",childkbtn.pageindex);
                    child.put(childkbtnData);
                }
                kbtnData.put("lkmouse",child);
            }
            keyarray.put(kbtnData);
        }
        root.put("keyarray",keyarray);
        root.put("data_count",data_count);
        // Encoded as UTF-8 so the bytes do not depend on the platform's default charset.
        return root.toString().getBytes("utf-8");
    }
}
