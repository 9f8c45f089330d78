/*
 * Turns a game list in JSON into GameConfigProperties entries, one per config id, and marks each
 * one as in use from a stored preference. filterbyPkn then narrows such a list in place to the
 * entries whose package name matches VariableData.USE_PACKAGENAME. outputfile writes a byte array
 * to a file through IOUtils.
 */
package com.prirario.utils;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserGameList {

    /**
     * Opening the output stream empties any existing file; os is closed before release so the
     * buffered data reaches the file.
     */
    private static void outputfile(byte[] bytes, String fpath, String fname) throws IOException {
        IOUtils mIOUtils = new IOUtils(fpath, fname);
        OutputStream os = mIOUtils.getOstream();
        mIOUtils.write(os, bytes, bytes.length);
        os.close();
        mIOUtils.release();
    }


    public static Vector<GameConfigProperties> parser(Context c, JSONObject jsonobj, String idskey, String namekey) {
        String configNameStr, configIdMarkStr;

        Vector<GameConfigProperties> mGames = new Vector<GameConfigProperties>();
        if (jsonobj == null)
            return mGames;

        JSONObject item = null;
        try {

            // Any JSONException in this block, such as a missing packagename or a missing key for
            // an id, ends the whole loop and returns the entries collected so far.
            JSONArray obj = jsonobj.getJSONArray("games_config");
            for (int i = 0; i < obj.length(); i++) {
                item = obj.getJSONObject(i);
                try {
                    configNameStr = item.getString(namekey);
                } catch (JSONException e) {
                    e.printStackTrace();
                    configNameStr = null;
                }
                try {
                    configIdMarkStr = item.getString(idskey);
                } catch (JSONException e) {
                    e.printStackTrace();
                    configIdMarkStr = null;
                }
                // An item is skipped only when both keys are missing; with either one present it
                // is processed.
                if (configNameStr == null && configIdMarkStr == null) {
                    continue;
                }
                String package_name = item.getString("packagename");
                // The id list comes from idskey when present, else from the namekey value; e.g.
                // "3_7" splits into the ids 3 and 7 and gives two entries.
                String[] idarray = configIdMarkStr == null ?
                        configNameStr.split("_") : configIdMarkStr.split("_");
                for (int k = 0; k < idarray.length; k++) {
                    String configID_STR = idarray[k];
                    GameConfigProperties g = new GameConfigProperties();
                    // Each id piece is both a key in the item, whose value becomes the config
                    // name, and a decimal number that becomes configid.
                    g.configname = item.getString(configID_STR);
                    g.packagename = package_name;

                    g.configid = Integer.parseInt(configID_STR);
                    SPUtils sp = SPUtils.getInstance(FinalData.ini, c);
                    // The flag key joins package and id, e.g. package com.example.game with id 3
                    // reads com.example.game_configid:3.
                    g.isusing = sp.getBoolean(g.packagename + "_configid:" + g.configid);

                    mGames.add(g);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mGames;
    }

    public static void filterbyPkn(Vector<GameConfigProperties> mConfigs) {
        Vector<GameConfigProperties> arr = new Vector<GameConfigProperties>();
        for (GameConfigProperties g : mConfigs) {
            // The test is substring containment in USE_PACKAGENAME plus a dot, so an exact package
            // name passes and so does any prefix of it, e.g. a.b when USE_PACKAGENAME is a.b.c.
            if (!(VariableData.USE_PACKAGENAME + ".").contains(g.packagename)) {
                arr.add(g);
            }
        }
        // Removing after the loop avoids changing mConfigs while it is being iterated.
        mConfigs.removeAll(arr);
        arr.clear();
    }


}
