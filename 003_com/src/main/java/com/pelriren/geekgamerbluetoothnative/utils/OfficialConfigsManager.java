/*
 * Reads the official game configuration list for a country and language from gamelist.json in the
 * app data directory, retrying with US/en when the localized list is absent.
 * getOfficialConfigsInfo hands the parsed JSON to ParserGameList, while getOfficialDefineInfos
 * builds one entry per id in each game's define_ids itself. Both then drop entries whose per-entry
 * JSON file is missing from the config or define_config folder. writeConfig builds the same config
 * file path the official filter checks and passes it to ConfigJNIParser.
 */
package com.pelriren.geekgamerbluetoothnative.utils;

import android.content.Context;

import com.cutils.utils.CUtils;
import com.pelriren.geekgamerbluetoothnative.Interface.IConfigCommunication;
import com.pelriren.geekgamerbluetoothnative.Interface.IWriteConfigEvent;
import com.prirario.utils.FinalData;
import com.prirario.utils.GameConfigProperties;
import com.prirario.utils.IOUtils;
import com.prirario.utils.ParserGameList;
import com.prirario.utils.VariableData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialConfigsManager implements IConfigCommunication{
    public OfficialConfigsManager(){

    }

    public Vector<GameConfigProperties> getOfficialConfigsInfo(Context context, String country, String lang, boolean isFilterExit){
        // The recursive retry below passes US and en, so isfromall must be true for that pair or
        // the fallback would never stop.
        boolean isfromall = CUtils.strcmp(lang,"en") && CUtils.strcmp(country,"US");
        String appConfigRoot = FinalData.getDataPath(context) + "/android_official_config_v2/" + country +"/" + lang;
        File gamelistpath = new File(appConfigRoot,"gamelist.json");
        // The device type is cast to int before concatenation, so a DEVICE_TYPE of 3 gives
        // "default_3".
        String configid = "default_"+(int) VariableData.DEVICE_TYPE;
        Vector<GameConfigProperties> configProperties = new Vector<>();
        if(gamelistpath.exists()){
            IOUtils ioUtils = new IOUtils(gamelistpath);
            InputStream istream = ioUtils.getIstream();
            try {
                byte[] gamelists =  ioUtils.readIO(istream);
                JSONObject game_config= null;
                try {
                    game_config = new JSONObject(new String(gamelists));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                configProperties.addAll(ParserGameList.parser(context,game_config, VariableData.ModelName,configid));
                //filter
                filterDontExitOfficial(context,configProperties);
                if(isFilterExit){
                    ParserGameList.filterbyPkn(configProperties);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The stream is closed after the read even when readIO threw, and ioUtils is released
            // only after that close.
            try {
                istream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ioUtils.release();
        }else if(!isfromall){
            // fall back to the US/en list when the localized one is missing
            return getOfficialConfigsInfo(context,"US","en",isFilterExit);
        }
        return configProperties;
    }

    public Vector<GameConfigProperties> getOfficialDefineInfos(Context context, String country, String lang){
        boolean isfromall = CUtils.strcmp(lang,"en") && CUtils.strcmp(country,"US");
        String appConfigRoot = FinalData.getDataPath(context) + "/android_official_config_v2/" + country +"/" + lang;
        File gamelistpath = new File(appConfigRoot,"gamelist.json");
        Vector<GameConfigProperties> configProperties = new Vector<>();
        if(gamelistpath.exists()){
            IOUtils ioUtils = new IOUtils(gamelistpath);
            InputStream istream = ioUtils.getIstream();
            try {
                byte[] gamelists =  ioUtils.readIO(istream);
                JSONObject game_config= null;
                try {
                    game_config = new JSONObject(new String(gamelists));
                    JSONArray games_config = game_config.getJSONArray("games_config");
                    for(int i = 0;i < games_config.length();i++){
                        JSONObject game_config_info = games_config.getJSONObject(i);
                        String pkgn = game_config_info.getString("packagename");
                        // Keeps a game only if its package name is a substring of USE_PACKAGENAME
                        // plus a dot, so "com.x.y" matches when USE_PACKAGENAME is "com.x.y", and
                        // so does a shorter prefix such as "com.x".
                        if(!(VariableData.USE_PACKAGENAME + ".").contains(pkgn)){
                            continue;
                        }
                        // A missing key or a non-numeric id throws here and skips the remaining
                        // ids of this game only; entries already added for it stay in the list.
                        try{
                            String defines_id = game_config_info.getString("define_ids");
                            // define_ids such as "3_7" yields ids 3 and 7, and each id reads its
                            // name and introduction from keys such as "define_id:3,name" and
                            // "define_id:3,introduction".
                            String[] id = defines_id.split("_");
                            for(int j = 0; j < id.length;j++){
                                GameConfigProperties gameConfigProperties = new GameConfigProperties();
                                gameConfigProperties.packagename = pkgn;
                                gameConfigProperties.configid = Integer.parseInt(id[j]);
                                gameConfigProperties.configname = game_config_info.getString("define_id:" + id[j] +",name");
                                gameConfigProperties.define_introduction = game_config_info.getString("define_id:" + id[j] +",introduction");
                                configProperties.add(gameConfigProperties);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    filterDontExitDefineConfig(context,configProperties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                istream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ioUtils.release();
        }else if(!isfromall){
            // fall back to the US/en list when the localized one is missing
            return getOfficialDefineInfos(context,"US","en");
        }
        return configProperties;
    }

    private void filterDontExitOfficial(Context context, Vector<GameConfigProperties> configProperties){
        String appConfigRoot = FinalData.getDataPath(context) + "/android_official_config_v2/config";
        Vector<GameConfigProperties> waiteforRemove = new Vector<>();
        for(GameConfigProperties gameConfigProperties : configProperties){
            //获取配置文件
            File configFile = new File(appConfigRoot,gameConfigProperties.packagename +"_" + gameConfigProperties.configid + VariableData.scareen_symbol+ ".json");
            if(!configFile.exists()){
                waiteforRemove.add(gameConfigProperties);
            }
        }
        // Entries are gathered first and removed after the loop, since removing from the Vector
        // inside the for-each loop would throw ConcurrentModificationException.
        configProperties.removeAll(waiteforRemove);
        waiteforRemove.clear();
        System.gc();
    }

    private void filterDontExitDefineConfig(Context context, Vector<GameConfigProperties> configProperties){
        String appConfigRoot = FinalData.getDataPath(context) + "/android_official_config_v2/define_config";
        Vector<GameConfigProperties> waiteforRemove = new Vector<>();
        for(GameConfigProperties gameConfigProperties : configProperties){
            //获取配置文件
            File configFile = new File(appConfigRoot,gameConfigProperties.packagename +"_" + gameConfigProperties.configid + VariableData.scareen_symbol+ ".json");
            if(!configFile.exists()){
                waiteforRemove.add(gameConfigProperties);
            }
        }
        configProperties.removeAll(waiteforRemove);
        waiteforRemove.clear();
        System.gc();
    }

    @Override
    public void writeConfig(final GameConfigProperties gameConfigProperties, Context context, IWriteConfigEvent iWriteConfigEvent, int origin) {
        String appConfigRoot = FinalData.getDataPath(context) + "/android_official_config_v2";
        String config_root = appConfigRoot + "/config";
        // This path is built exactly as in filterDontExitOfficial, so an entry returned by
        // getOfficialConfigsInfo points at a file that existed when the list was built.
        String config_file = config_root + "/" + gameConfigProperties.packagename + "_" + gameConfigProperties.configid + VariableData.scareen_symbol + ".json";

        // The write event listener and origin are passed on to ConfigJNIParser, which receives the
        // config file path and is started by the call below.
        ConfigJNIParser configParser = new ConfigJNIParser(gameConfigProperties,config_file,iWriteConfigEvent, origin);
        configParser.parserConfig();
    }

    @Override
    public void delete(GameConfigProperties gameConfigProperties, Context context) {

    }
}
