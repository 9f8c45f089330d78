/*
 * Holds one game configuration entry and converts it to and from JSON object text with the keys
 * configname, packagename, configid and isusing.
 */
package com.prirario.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameConfigProperties {

    public String configname = "";
    public String packagename = "";
    /**
     * -1 marks an entry whose id has not been set yet; ParserGameList sets it from the parsed id
     * string.
     */
    public int configid = -1;                 //ID
    public boolean isusing = false;
    public int device_type = -1;
    public String define_introduction = "";

    public GameConfigProperties() {

    }

    /**
     * The argument is parsed as JSON object text, not used as a name; keys are read in order, so a
     * missing key stops parsing there and the fields before it keep their values.
     */
    public GameConfigProperties(String configname) {
        JSONObject obj;
        try {
            obj = new JSONObject(configname);
            this.configname = obj.getString("configname");
            this.packagename = obj.getString("packagename");
            this.configid = obj.getInt("configid");
            this.isusing = obj.getBoolean("isusing");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        // device_type and define_introduction are not written, so a round trip through the string
        // constructor keeps only these four keys.
        JSONObject obj = new JSONObject();
        try {
            obj.put("configname", this.configname);
            obj.put("packagename", this.packagename);
            obj.put("configid", this.configid);
            obj.put("isusing", this.isusing);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
